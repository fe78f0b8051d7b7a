/*
 * Shows a scrolling gallery of pictures for one stream. The pictures are read from the activity's
 * local record database and built view by view into llContainer. onCreateView stores the activity
 * and view handles, then loadLocal calls loadBlock. loadBlock finds the stream record by idStream,
 * its item records, each item's picture records and an optional link record, and lays the pictures
 * out three to a row. Thumbnails come from files under Globals.STORAGE_PATH when present;
 * otherwise DownloadImageTask fetches them off the main thread, puts each into the ImageView with
 * the matching id and saves it there as a PNG for the next load. The SELECTED flag switches
 * between browse mode, where a tap opens ZoomImageActivity, and compose mode, where a tap, a
 * camera shot or a gallery pick leads to FragmentPictureMessageCompose; every change of it must be
 * followed by formatUI and loadBlock.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.activities.ZoomImageActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.MemeObject;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FragmentGallery extends Fragment implements ZCActivityLifecycle {

    public static String NAME="gallery";
    /**
     * Multiplier for thumbnail view ids: the picture at index j of item iter gets id IMG_ID_BUCKET
     * * iter + j, so item 2, picture 4 becomes 204, and DownloadImageTask finds its target view by
     * that id.
     */
    public static int IMG_ID_BUCKET=100;
    public static int IMG_PREFIX = 3000;
    public static int ZC_IMG_PREFIX = 4000;
    View v;
    MainActivity activity;
    LinearLayout llContainer,llTextContainer;
    /**
     * Server id of the stream to show; loadBlock matches it against DB_COL_SRV_ID, so it must be
     * set before the view is created, and with no matching record the list stays empty.
     */
    public String idStream;
    ScrollView sv;
    String zoomableStr="";

    /**
     * True while in compose mode: the header reads "Cancel", a camera and gallery row is shown,
     * titles and links are hidden, and thumbnail taps open the compose screen instead of the zoom
     * screen.
     */
    public Boolean SELECTED = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The call order below matters: storeContext must come first because every later step
        // reads activity, and storeUIHandles must run before loadLocal because loadBlock writes
        // into llContainer.
        v = inflater.inflate(R.layout.fragment_list, container,false);

        MLog.log("inlist");

        // mkdir creates only the last path element, so this succeeds only when the parent of
        // STORAGE_PATH already exists; thumbnails are read from and saved to this folder.
        File globalsdir = new File(Globals.STORAGE_PATH);
        if(!globalsdir.exists())
            globalsdir.mkdir();
        MLog.log("Globals Storage Path : "+Globals.STORAGE_PATH);
        MLog.log("Globals Storage Path Exists : "+globalsdir.exists());

        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        loadLocal();
        printPictures();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            v.setBackgroundColor(activity.bgColor);
        else
            v.setBackgroundColor(activity.bgColor);

        // From Android 6.0 on, write access to external storage is a runtime permission, so it is
        // requested through the activity with request code 0 when not yet granted; on older
        // versions the manifest grant is enough.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                MLog.log("Permission is granted");
            } else {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs; the outcome of the request does not change what the gallery loads or shows.
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            MLog.log("Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }

    @Override
    public void onDetach() {
        // Leaving the gallery puts the navigation title back to the app's display name and sends
        // message 0 so a loading indicator left running by loadBlock is stopped.
        super.onDetach();

        if(activity!=null) {
            activity.setNav(0, activity.getResources().getString(R.string.app_display_name));
            activity.handlerLoading.sendEmptyMessage(0);
        }
    }

    public void printPictures(){
        // Queries every picture record of any item and logs the count and each original path; if
        // the database is null or closed the list stays empty and the count logged is 0.
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PICTURE);
        ArrayList<HashMap<String, String>> allPictures = new ArrayList<HashMap<String, String>>();
        if(activity.dbC==null || !activity.dbC.isOpen())
        {}
        else {
            activity.dbC.isAvailale();
            allPictures = activity.dbC.retrieveRecords(queryParams);
            activity.dbC.printRecordsCount();
        }

        MLog.log("Total Pictures : "+allPictures.size());

        for(int i=0;i<allPictures.size();i++){
            MLog.log(allPictures.get(i).get(Globals.DB_COL_PATH_ORIG));
        }
    }

    public void loadBlock(){
        // Every call rebuilds the whole list from scratch, which is what lets the header toggle
        // just flip SELECTED and call this again.
        llContainer.removeAllViews();

        MLog.log("Loading Bloack: "+SELECTED);
        // Message 1 starts the loading indicator; message 0 ends it on each way out below.
        activity.handlerLoading.sendEmptyMessage(1);

        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
        queryParams.put(Globals.DB_COL_SRV_ID,idStream);

        ArrayList<HashMap<String, String>> allCategoryRecords = null;

        if(activity.dbC==null || !activity.dbC.isOpen())
        {}
        else {
            activity.dbC.isAvailale();
            allCategoryRecords = activity.dbC.retrieveRecords(queryParams);
        }

        if(allCategoryRecords == null){activity.handlerLoading.sendEmptyMessage(0);return;}
        if(allCategoryRecords.size()<1){activity.handlerLoading.sendEmptyMessage(0);return;}

        // Only the first matching stream record is used; its local DB_COL_ID, not the server id,
        // is what item records point to through DB_COL_FOREIGN_KEY.
        HashMap<String, String> categoryRecord = allCategoryRecords.get(0);

        String streamName = categoryRecord.get(Globals.DB_COL_NAME);
        String streamId = categoryRecord.get(Globals.DB_COL_ID);

        // Keeps the text after the first underscore: "12_Songs" becomes "Songs", and "a_b_c"
        // becomes "b_c".
        if(streamName.contains("_"))
            streamName = streamName.substring(streamName.indexOf("_") + 1);

        HashMap<String, String> queryParamsItems = new HashMap<String, String>();
        queryParamsItems.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
        queryParamsItems.put(Globals.DB_COL_FOREIGN_KEY, streamId);

        ArrayList<HashMap<String, String>> allItems = null;
        if(activity.dbC==null || !activity.dbC.isOpen())
        {}
        else {
            activity.dbC.isAvailale();
            allItems = activity.dbC.retrieveRecords(queryParamsItems);
        }

        if(allItems == null){
            activity.handlerLoading.sendEmptyMessage(0);
            MLog.log("Wallpapers Null");
            return;
        }
        if(allItems.size()<1){
            activity.handlerLoading.sendEmptyMessage(0);
            MLog.log("Wallpapers 0");
            return;
        }

        // Header button that toggles between browse and compose mode; it is added in both modes,
        // above everything else.
        TextView tvMas = new TextView(activity.context);
        // This margins object is also reused by llPick below, so both rows share the same
        // Globals.MARGIN spacing.
        LinearLayout.LayoutParams llpMas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llpMas.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN));
        tvMas.setLayoutParams(llpMas);
        if(SELECTED)
            tvMas.setText("Cancel");
        else
            tvMas.setText("Compose Picture Message");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            tvMas.setTextAppearance(activity.textAppearance);
        else
            tvMas.setTextAppearance(activity.context,activity.textAppearance);
        tvMas.setTypeface(activity.tfNormal);
        tvMas.setTextColor(activity.getResources().getColor(R.color.white));
        tvMas.setBackgroundColor(getResources().getColor(R.color.title_text));
        tvMas.setGravity(Gravity.CENTER);
        tvMas.setPadding(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN));

        llContainer.addView(tvMas);

        tvMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mode, then formatUI changes the navigation title and loadBlock clears
                // and rebuilds all views for the new mode.
                if(SELECTED)
                    SELECTED=false;
                else
                    SELECTED=true;
                formatUI();
                loadBlock();
            }
        });

        if(SELECTED){
            // Compose mode starts from a fresh MemeObject; onActivityResult later stores the
            // camera or gallery bitmap in its bmp field before opening the compose screen.
            activity.memeObj=null;
            activity.memeObj = new MemeObject();
            // Besides the pictures below, a photo from the camera or the phone's gallery.
            LinearLayout llPick = new LinearLayout(activity.context);
            llPick.setLayoutParams(llpMas);
            // Builds two equal-width buttons with weight 1 each; the request code captured by each
            // click decides whether the camera or the picker is started, and the same code comes
            // back in onActivityResult.
            for (final int request : new int[]{Globals.REQUEST_CODE_CAMERA, Globals.REQUEST_CODE_GALLERY}) {
                TextView tvPick = new TextView(activity.context);
                tvPick.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                tvPick.setText(request == Globals.REQUEST_CODE_CAMERA ? "Take Photo" : "Pick from Gallery");
                tvPick.setTextColor(activity.tvColor);
                tvPick.setGravity(Gravity.CENTER);
                tvPick.setPadding(0, activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN));
                tvPick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (request == Globals.REQUEST_CODE_CAMERA)
                            takePicture(request);
                        else
                            selectPicture(request);
                    }
                });
                llPick.addView(tvPick);
            }
            llContainer.addView(llPick);
        }

        // Cell size for a three-column grid: with SCREEN_WIDTH 1080 and a shadowSpacing of 15 px,
        // width is 1080 / 3 - 15 = 345, height is 345 * 13 / 9 = 498 (integer division) and the
        // title row is 345 / 3 = 115 px tall.
        int totalCols = 3;
        int shadowSpacing = activity.dpToPixels(5);
        int width = Globals.SCREEN_WIDTH / totalCols - shadowSpacing;
        int height = (width * 13) / 9;
        int titleHeight = width / 3;

        for(int iter=0;iter<allItems.size();iter++) {

            HashMap<String, String> record = allItems.get(iter);

            String itemSrvId = record.get(Globals.DB_COL_SRV_ID);
            String ti = record.get(Globals.DB_COL_TITLE);
            String id = record.get(Globals.DB_COL_ID);
            // Base id for this item's thumbnails; see IMG_ID_BUCKET for how the picture index is
            // added.
            final int idValue = IMG_ID_BUCKET * iter;

////////////////////////// LOAD WALLPAPERS //////////////////////////

            HashMap<String, String> queryParamsPictures = new HashMap<String, String>();
            queryParamsPictures.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PICTURE);
            queryParamsPictures.put(Globals.DB_COL_FOREIGN_KEY, id);

            ArrayList<HashMap<String, String>> allPictures = null;
            if(activity.dbC==null || !activity.dbC.isOpen())
            {}
            else {
                activity.dbC.isAvailale();
                allPictures = activity.dbC.retrieveRecords(queryParamsPictures);
            }

            // Items without any picture records get no title, grid, link or spacer at all.
            if(allPictures == null || allPictures.size()==0){continue;}

            LinearLayout llTitle = new LinearLayout(activity.context);
            LinearLayout.LayoutParams llpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, titleHeight);
            llTitle.setLayoutParams(llpTitle);
            llTitle.setOrientation(LinearLayout.HORIZONTAL);
            // In compose mode the title row is built but not attached, so only the pictures show.
            if(!SELECTED)
            llContainer.addView(llTitle);

            TextView tvTitle = new TextView(activity.context);
            LinearLayout.LayoutParams llpTvTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            tvTitle.setLayoutParams(llpTvTitle);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                tvTitle.setTextAppearance(activity.textAppearance);
            else
                tvTitle.setTextAppearance(activity.context,activity.textAppearance);
            tvTitle.setTypeface(activity.tfNormal);
            tvTitle.setTextColor(activity.tvColor);
            tvTitle.setText(ti);
            tvTitle.setSingleLine(true);
            tvTitle.setPadding(shadowSpacing * 2, 0, 0, 0);
            tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            llTitle.addView(tvTitle);

            // Steps through the pictures three at a time, one horizontal row per step; with 7
            // pictures rows start at 0, 3 and 6, and the last row holds a single cell.
            for (int i = 0; i < allPictures.size(); i=i+totalCols) {

                MLog.log("Title = " + ti);

                LinearLayout llOrig = new LinearLayout(activity.context);
                LinearLayout.LayoutParams llpOrig = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height + shadowSpacing / 2);
                llOrig.setLayoutParams(llpOrig);
                llOrig.setOrientation(LinearLayout.HORIZONTAL);
                llOrig.setGravity(Gravity.CENTER_VERTICAL);
                llContainer.addView(llOrig);

                // Fills the row with at most totalCols cells and stops early at the end of the
                // list.
                for (int j = i; j < i + totalCols && j < allPictures.size(); j++) {

                    int imageId = idValue + j;

                    RelativeLayout rl = new RelativeLayout(activity.context);
                    LinearLayout.LayoutParams llpRl = new LinearLayout.LayoutParams(width, height);
                    // The left cell gets a full outer margin and half an inner one, and the right
                    // cell the mirror image; the middle cell keeps zero margins, so with 15 px
                    // spacing the left cell gets 15, 3, 7, 3 (left, top, right, bottom).
                    if (j - i == 0)
                        llpRl.setMargins(shadowSpacing, shadowSpacing / 4, shadowSpacing / 2, shadowSpacing / 4);
                    else if (j - i == 2)
                        llpRl.setMargins(shadowSpacing / 2, shadowSpacing / 4, shadowSpacing, shadowSpacing / 4);
                    rl.setLayoutParams(llpRl);
                    llOrig.addView(rl);

                    ImageView ivThumb = new ImageView(activity.context);
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, height);
                    ivThumb.setLayoutParams(rllp);

                    // Every cell starts with the placeholder image; it stays if the path is empty,
                    // decoding fails or the download returns nothing.
                    Drawable noThumbnail = activity.getResources().getDrawable(R.mipmap.no_thumbnail);
                    ivThumb.setImageDrawable(noThumbnail);
                    ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivThumb.setPadding(2, 2, 2, 2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        ivThumb.setCropToPadding(true);
                    // This id is what DownloadImageTask looks up after its download, so it must be
                    // set before the task is started below.
                    ivThumb.setId(imageId);
                    rl.addView(ivThumb);

                    HashMap<String, String> recordPicture = allPictures.get(j);

                    String pi = recordPicture.get(Globals.DB_COL_PATH_ORIG);
                    final String piFinal = recordPicture.get(Globals.DB_COL_PATH_ORIG);

                    // The listener is chosen now, so a mode change only takes effect through the
                    // rebuild that loadBlock does after the header toggle.
                    if(SELECTED) {
                        ivThumb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle logBundle=new Bundle();
                                logBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_picture_clicked");
                                logBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "");
                                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, logBundle);

                                FragmentTransaction fT = activity.fragMgr.beginTransaction();
                                FragmentPictureMessageCompose fS = new FragmentPictureMessageCompose();
                                // The compose screen receives the picture's stored path, not a
                                // bitmap; it is added over flMain and kept on the back stack so
                                // Back returns here.
                                fS.pictureUrl = piFinal;
                                fT.add(R.id.flMain, fS, FragmentPictureMessageCompose.NAME)
                                        .addToBackStack(FragmentPictureMessageCompose.NAME).commit();
                            }
                        });
                    }
                    else {
                        final String itemSrvIdFinal = itemSrvId;
                        final String streamNameFinal = streamName;
                        ivThumb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                // Logs the tap with the stream id and the item's server id joined
                                // by a hyphen, under the stream name with its underscore prefix
                                // removed.
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, idStream + "-" + itemSrvIdFinal);
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Wallpaper");
                                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, streamNameFinal);
                                bundle.putString(FirebaseAnalytics.Param.QUANTITY,"1");
                                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART,bundle);

                                Intent zoomIntent = new Intent(activity, ZoomImageActivity.class);
                                zoomIntent.putExtra(ZoomImageActivity.IMAGE_INTENT_KEY, piFinal);
                                zoomIntent.putExtra(ZoomImageActivity.IMAGE_INTENT_TRYOUT, false);
                                zoomIntent.putExtra(ZoomImageActivity.IMAGE_INTENT_ZOOMABLE, zoomableStr);
                                startActivity(zoomIntent);

                            }
                        });
                    }

                    // Caches thumbnails under STORAGE_PATH + path. A file over 10 bytes is decoded
                    // and shown; if decoding returns null it is deleted without a new download, so
                    // the next load fetches it again. A file of 10 bytes or less is deleted and
                    // fetched now, and a missing file is fetched as well.
                    if (pi.length() > 0) {
                        String filePath = Globals.STORAGE_PATH + pi;
                        // DownloadImageTask expects exactly this order, remote path under
                        // Globals.UPLOADS, then view id as text, then the local file name, and
                        // returns nothing for any other length.
                        String[] uploadsParams = new String[3];
                        uploadsParams[0] = Globals.UPLOADS + "/" + pi;
                        uploadsParams[1] = "" + imageId;
                        uploadsParams[2] = pi;

                        MLog.log("File path " + filePath);
                        try {
                            File f = new File(filePath);
                            if (f.exists()) {
                                long length = f.length();
                                MLog.log("File path exists");
                                if (length > 10) {
                                    ImageProcessingFunctions imageProcessingFunctions = new ImageProcessingFunctions();
                                    // Decodes a reduced-size bitmap bounded by IMG_TH_MAX_SIZE in
                                    // both directions instead of the full image, which keeps
                                    // memory use per thumbnail low.
                                    Bitmap bmp = imageProcessingFunctions.decodeSampledBitmapFromFile(filePath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                                    if (bmp == null)
                                        f.delete();
                                    else {
                                        ivThumb.setImageBitmap(bmp);
                                        ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                            ivThumb.setCropToPadding(true);
                                    }
                                } else {
                                    f.delete();
                                    new DownloadImageTask().execute(uploadsParams);
                                }
                            } else
                                new DownloadImageTask().execute(uploadsParams);
                        } catch (OutOfMemoryError e) {
                        }
                    }
                }
            }

            //caption

            HashMap<String, String> queryParamsCaption = new HashMap<String, String>();
            queryParamsCaption.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_URL);
            queryParamsCaption.put(Globals.DB_COL_FOREIGN_KEY, id);

            ArrayList<HashMap<String, String>> allCaptions = null;
            if(activity.dbC==null || !activity.dbC.isOpen()){}
            else {
                activity.dbC.isAvailale();
                allCaptions = activity.dbC.retrieveRecords(queryParamsCaption);
            }
            if(allCaptions.size()>0) {
                HashMap<String, String> recordUrl = allCaptions.get(0);
                String urlStr = recordUrl.get(Globals.DB_COL_URL);
                if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://"))
                    urlStr = "http://" + urlStr;
                final String str = urlStr;

                LinearLayout shape = new LinearLayout(activity.context);
                shape.setOrientation(LinearLayout.HORIZONTAL);
                shape.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams llpShape = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llpShape.setMargins(Globals.SPACING, Globals.SPACING, Globals.SPACING, Globals.SPACING);

                shape.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dark_shadow_background));

                shape.setLayoutParams(llpShape);
                shape.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent vi = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                        startActivity(vi);
                    }
                });

                //Left
                TextView tvIcomoon = new TextView(activity.context);
                // The icon column and the caption column split the bar's width 1 to 7 by weight.
                LinearLayout.LayoutParams llpTv1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                llpTv1.weight = 1;
                tvIcomoon.setLayoutParams(llpTv1);
                tvIcomoon.setPadding(Globals.SPACING, Globals.SPACING, Globals.SPACING, Globals.SPACING);
                tvIcomoon.setTextColor(activity.getResources().getColor(R.color.title_text));
                tvIcomoon.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                tvIcomoon.setText(Character.toString(Globals.FONT_CHAR_RIGHT));
                tvIcomoon.setTypeface(activity.tfIcomoon);
                tvIcomoon.setGravity(Gravity.CENTER);
                shape.addView(tvIcomoon);

                TextView tvCaption = new TextView(activity.context);
                LinearLayout.LayoutParams llpTv2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                llpTv2.weight = 7;
                tvCaption.setLayoutParams(llpTv2);
                tvCaption.setPadding(Globals.SPACING, Globals.SPACING, Globals.SPACING, Globals.SPACING);
                tvCaption.setTextColor(activity.getResources().getColor(R.color.title_text));
                tvCaption.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                // An empty caption falls back to a fixed prompt; the caption is shown on two
                // lines.
                if(recordUrl.get(Globals.DB_COL_CAPTION).length()>0)
                    tvCaption.setText(recordUrl.get(Globals.DB_COL_CAPTION));
                else
                    tvCaption.setText("click here to view the video");
                tvCaption.setGravity(Gravity.CENTER);
                tvCaption.setLines(2);
                shape.addView(tvCaption);

                // As with the title, the link bar is built in both modes but attached only in
                // browse mode.
                if(!SELECTED)
                llContainer.addView(shape);
            }

            //caption

            View line = new View(activity.context);
            // A 10 dp gap after each item that has pictures, added in both modes.
            LinearLayout.LayoutParams llpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, activity.dpToPixels(10));
            line.setLayoutParams(llpLine);

            llContainer.addView(line);
        }

        // A 30 dp gap after the last item so the final row can be scrolled clear of the bottom
        // edge.
        View line = new View(activity.context);
        LinearLayout.LayoutParams llpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, activity.dpToPixels(30));
        line.setLayoutParams(llpLine);

        llContainer.addView(line);

        // Reaching here means the list was built, so the indicator started at the top of this
        // method is stopped.
        activity.handlerLoading.sendEmptyMessage(0);
    }

    void loadLocal(){
        // Clears IS_CLICKED before the first build; this runs only from onCreateView, while the
        // header toggle calls loadBlock directly.
        activity.zc.IS_CLICKED = false;
        loadBlock();
    }



    public void storeContext() {
        // getActivity is cast to MainActivity, so this fragment can only be attached to that
        // activity; the cast fails with any other host.
        activity = (MainActivity) getActivity();
    }

    public void storeUIHandles() {
        // These ids must exist in R.layout.fragment_list; llContainer is the only one loadBlock
        // writes into.
        llContainer = (LinearLayout)v.findViewById(R.id.llContainer);
        llTextContainer = (LinearLayout)v.findViewById(R.id.llTextContainer);
        sv = (ScrollView)v.findViewById(R.id.sv);
    }

    public void formatUI() {
        // Shows the compose step title in compose mode and the gallery title otherwise; called on
        // creation and after every toggle.
        if(SELECTED)
            activity.setNav(0, "(1/5) Choose Picture");
        else
            activity.setNav(0, "Wallpapers");
    }

    public void assignUIListeners() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MLog.log("Result Code: "+resultCode);

        // The camera result is read from mCurrentPhotoPath, the file passed as EXTRA_OUTPUT in
        // takePicture, because the camera writes the full image there rather than into the
        // returned intent.
        if(requestCode==Globals.REQUEST_CODE_CAMERA && resultCode==Globals.RESULT_CODE_CAMERA_GALLERY) {
            Uri imgUri = Uri.fromFile(new File(mCurrentPhotoPath));
            Bitmap bmp = null;
            try {
                bmp = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imgUri);
                // Scales to a width of 1024 and keeps the aspect ratio: a 4000 x 3000 photo gives
                // 1024 / (4000 / 3000) = 768, and a 3000 x 4000 one gives 1365 after truncation.
                float newWidthForEdit = 1024;
                int newHeightForEdit = (int) (newWidthForEdit / ((float) bmp.getWidth() / (float) bmp.getHeight()));
                // memeObj is the one created when compose mode was built in loadBlock; the compose
                // screen is then pushed on the back stack with no pictureUrl set.
                activity.memeObj.bmp =
                        Bitmap.createScaledBitmap(
                                bmp, (int) newWidthForEdit,
                                newHeightForEdit, false);
                FragmentTransaction fT = activity.fragMgr.beginTransaction();
                FragmentPictureMessageCompose fS = new FragmentPictureMessageCompose();
                fT.add(R.id.flMain, fS, FragmentPictureMessageCompose.NAME)
                        .addToBackStack(FragmentPictureMessageCompose.NAME).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        else if(requestCode==Globals.REQUEST_CODE_GALLERY && resultCode==Globals.RESULT_CODE_CAMERA_GALLERY) {
            // For a gallery pick the chosen image comes back as a content Uri in the result
            // intent, and it is then scaled and handed on exactly like a camera photo.
            Uri imgUri = data.getData();
            Bitmap bmp = null;
            try {
                bmp = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imgUri);
                float newWidthForEdit = 1024;
                int newHeightForEdit = (int) (newWidthForEdit / ((float) bmp.getWidth() / (float) bmp.getHeight()));
                activity.memeObj.bmp =
                        Bitmap.createScaledBitmap(
                                bmp, (int) newWidthForEdit,
                                newHeightForEdit, false);
                FragmentTransaction fT = activity.fragMgr.beginTransaction();
                FragmentPictureMessageCompose fS = new FragmentPictureMessageCompose();
                fT.add(R.id.flMain, fS, FragmentPictureMessageCompose.NAME)
                        .addToBackStack(FragmentPictureMessageCompose.NAME).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one thumbnail on a background thread, shows it in the view with the requested id,
     * then saves it as a PNG under STORAGE_PATH so the next loadBlock can read it from disk.
     */
    class DownloadImageTask extends AsyncTask<String, String, Bitmap> {

        /**
         * Filled from params in doInBackground and read again in onPostExecute, so each task
         * instance serves exactly one thumbnail.
         */
        int id;
        String filename,url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // A null or wrong-sized argument array returns null, and onPostExecute then does
            // nothing.
            if(params == null){
                return null;
            }
            else if(params.length!=3){
                return null;
            }
            url = params[0];
            filename = params[2];
            // The id arrives as text because AsyncTask params are all Strings; loadBlock builds it
            // from an int, so it parses back to that same view id.
            id = Integer.parseInt(params[1]);

            MLog.log("Background Params : "+params[0]+" "+params[1]+" "+params[2]);

            Bitmap bmp = null;

            try {
                ImageProcessingFunctions imageProcessingFunctions = new ImageProcessingFunctions();
                // Reads the image from the given URL with the same size bound as the local decode,
                // so downloaded and cached thumbnails come out alike.
                bmp = imageProcessingFunctions.decodeSampledBitmapFromStream(params[0],Globals.IMG_TH_MAX_SIZE,Globals.IMG_TH_MAX_SIZE);
            }
            catch(OutOfMemoryError e){
                //catching this in case of outofmemoryerror scenario.
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (null == result)
                return;


            // If the rows were rebuilt or the view is gone, no view with this id may be found; the
            // bitmap is then only saved, not shown.
            ImageView iv = (ImageView) v.findViewById(id);
            if (iv != null) {
                iv.setImageBitmap(result);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    iv.setCropToPadding(true);
            }

            File globalsdir = new File(Globals.STORAGE_PATH);

            MLog.log("Globals Storage Path : "+Globals.STORAGE_PATH);
            MLog.log("Globals Storage Path Exists : "+globalsdir.exists());

            // The saved file's name is the picture's stored path under STORAGE_PATH, exactly the
            // path loadBlock checks first on the next load.
            filename=Globals.STORAGE_PATH+filename;

            MLog.log("Writing to file path "+filename);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filename);
                // Saved as lossless PNG at quality 100; any write error is printed and the stream
                // is closed in finally whether or not the write succeeded.
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try{
                    if (out != null) {
                        out.close();
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void selectPicture(int requestCode){
        // Opens the system image picker on external storage; the chosen image comes back in
        // onActivityResult with the same request code.
        Intent selectIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(selectIntent, requestCode);
    }

    public void takePicture(int requestCode){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens if no camera app can handle the intent or the temporary file cannot be
        // created; the user gets no message in either case.
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {photoFile = createImageFile();} catch (IOException ex) {}
            if (photoFile != null) {
                // The file is shared through a FileProvider content Uri under the package name
                // plus .fileprovider, which must match the authority a FileProvider declares for
                // this package.
                Uri photoURI = FileProvider.getUriForFile(activity.context,
                        activity.getApplication().getPackageName() + ".fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, requestCode);
            }
        }
    }

    /**
     * Absolute path of the last file made for a camera shot, set by createImageFile and read in
     * onActivityResult.
     */
    private String mCurrentPhotoPath;
    private File createImageFile() throws IOException {
        // File.createTempFile adds a unique part after the prefix, so names take the form JPEG_
        // then the yyyyMMdd_HHmmss time, an underscore, generated characters and .jpg, in the
        // app's own external Pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
}
