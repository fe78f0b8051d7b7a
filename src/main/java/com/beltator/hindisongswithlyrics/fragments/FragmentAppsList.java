/*
 * Builds a scrolling grid of other apps from activity.zcList, three tiles per row, and appends it
 * in blocks as the user scrolls. onCreateView runs the setup steps in order: storeContext reads
 * the activity and computes tile sizes, storeUIHandles finds the views, formatUI hands
 * scrollHandler to the scroll view, and loadLocal places the first block. Each later message to
 * scrollHandler calls loadBlock with START, the shared cursor that every placed tile advances,
 * until START reaches RECORD_SIZE. A tile's icon comes from a file cached under
 * Globals.STORAGE_PATH, or else from DownloadImageTaskZC, which finds the tile's ImageView by id,
 * sets the bitmap and writes the cache file.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.ui.ZCScrollView;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;
import com.beltator.hindisongswithlyrics.util.ZonConApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fields below are filled by storeContext and storeUIHandles, so loadBlock may only run after both
 * have run.
 */
public class FragmentAppsList extends Fragment implements ZCActivityLifecycle {
    public static String NAME = "apps_list";

    public String lastTitle = "";
    public String idStream;

    // Loads the next block when the scroll view reaches its end
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // RECORD_SIZE is refreshed by every loadBlock call. Further blocks load while some
            // app is not placed yet.
            if (START < RECORD_SIZE) {
                MLog.log("Begin : " + START + ", Size : " + RECORD_SIZE);
                loadBlock(START);
            }
        }
    };

    /**
     * Index in activity.zcList of the next app to place; loadLocal resets it to 0 and loadBlock
     * adds one per tile, so it also counts the tiles already shown.
     */
    public int START = 0;
    /**
     * Bounds row starts, not tiles: rows begin at start, start+3, and so on while below start+10,
     * so rows start at offsets 0, 3, 6 and 9 and a full block places 12 apps.
     */
    public int BLOCK_SIZE = 10;
    /**
     * Copied from activity.zcList.size() at the start of each block; scrollHandler compares START
     * with it to decide whether more apps remain.
     */
    public int RECORD_SIZE;
    LinearLayout llContainer, llTextContainer;
    View v;
    ZCScrollView sv;
    MainActivity activity;
    public static int IMG_PREFIX = 3000;
    /**
     * Pixel sizes computed once in storeContext; cellWidth sizes the square icon, and cellHeight
     * plus txtHeight the icon container.
     */
    int factor, ivSpace, cellWidth, cellHeight, txtHeight;
    /**
     * Offset added to an app's list index to form its ImageView id, e.g. index 5 gets id 4005,
     * which DownloadImageTaskZC later looks up in v.
     */
    public static int ZC_IMG_PREFIX = 4000;

    public FragmentAppsList() {
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_apps_list, container, false);
        MLog.log("inlist");
        // Order matters: storeContext sets activity, which every later step uses, storeUIHandles
        // needs v from the inflate above, and formatUI needs sv before loadLocal fills the list.
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        loadLocal();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundColor(activity.bgColor);
        } else {
            v.setBackgroundColor(activity.bgColor);
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // On leaving, restores the activity's navigation title: mode 0 with the app name when
        // lastTitle is empty, otherwise mode 1 with lastTitle.
        if (lastTitle.equals("")) {
            activity.setNav(0, getResources().getString(R.string.app_display_name));
        } else {
            activity.setNav(1, lastTitle);
        }
    }

    /**
     * Appends rows for apps from start onward and ends with a 30dp spacer, sending loading message
     * 1 before building and 0 after. Trace with 25 apps: loadBlock(0) places apps 0-11 (START 12),
     * loadBlock(12) places 12-23 (START 24), loadBlock(24) places only 24 (START 25), after which
     * START equals RECORD_SIZE and scrollHandler stops calling it.
     */
    public void loadBlock(int start) {
        if(start != 0) {
            // Remove the bottom spacer added by the previous block
            View vo = llContainer.getChildAt(llContainer.getChildCount()-1);
            if(vo != null) {
                llContainer.removeView(vo);
            }
        }
        activity.handlerLoading.sendEmptyMessage(1);
        activity.setNav(0, "More Apps");
        RECORD_SIZE = activity.zcList.size();
        View view = new View(activity.context);
        LinearLayout.LayoutParams paramsV = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                2);
        view.setBackgroundColor(getResources().getColor(R.color.tv_text_color));
        view.setLayoutParams(paramsV);
        // The condition checks only the row start, so the last row of a block may reach past
        // start+BLOCK_SIZE; the inner loop's bound on zcList.size() keeps a short final row from
        // reading past the list.
        for (int i = start; i < activity.zcList.size() && i < (start + BLOCK_SIZE); ) {
            LinearLayout ll = new LinearLayout(activity.context);
            ll.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            llContainer.addView(ll);
            for (int j = i; j <= i + 2 && j < activity.zcList.size(); j++) {
                // START moves with every placed tile, not every row, so the next call resumes
                // right after the last app shown.
                START++;
                final int z = j;
                int w = Globals.SCREEN_WIDTH / factor;
                int margin = activity.dpToPixels(Globals.MARGIN);
                ivSpace = 2;
                final int image_id = ZC_IMG_PREFIX + z;
                final ZonConApp zc = activity.zcList.get(j);
                MLog.log("ZC List Size " + activity.zcList.size());
                LinearLayout mainLL = new LinearLayout(activity.context);
                LinearLayout.LayoutParams mainLP = new LinearLayout.LayoutParams(
                        Globals.SCREEN_WIDTH / 3,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                mainLL.setLayoutParams(mainLP);
                mainLL.setOrientation(LinearLayout.VERTICAL);

                // activity.zc.IS_CLICKED lets only one tap open a URL; it stays set after a
                // launch, and in this class it is cleared by loadLocal and when startActivity
                // throws IllegalStateException.
                mainLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (!activity.zc.IS_CLICKED) {
                                activity.zc.IS_CLICKED = true;
                                Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(zc.urlDownload));
                                startActivity(newActivity);
                            }
                        } catch (IllegalStateException ise) {
                            activity.zc.IS_CLICKED = false;
                        }
                    }
                });

                ll.addView(mainLL);

                RelativeLayout rlIconContainer = new RelativeLayout(activity.context);
                // One third of the screen minus two margins wide, and tall enough for the icon
                // plus the caption below it.
                LinearLayout.LayoutParams rlIconContainerParams = new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH / 3 - activity.dpToPixels(Globals.MARGIN) * 2,
                        cellHeight + txtHeight);

                // Even indexes get a full left and half right margin; odd indexes get the reverse.
                if (j % 2 == 0) {
                    rlIconContainerParams.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN / 2), 0);
                } else {
                    rlIconContainerParams.setMargins(activity.dpToPixels(Globals.MARGIN) / 2, activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0);
                }

                rlIconContainer.setLayoutParams(rlIconContainerParams);

                mainLL.addView(rlIconContainer);

                final ImageView iv = new ImageView(activity.context);
                // The icon is square and bottom-aligned, and its txtHeight bottom margin lifts it
                // above the caption, which is bottom-aligned in the same container.
                RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(cellWidth - ivSpace, cellWidth - ivSpace);
                ivParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                ivParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                ivParams.setMargins(0, 0, 0, txtHeight);

                iv.setLayoutParams(ivParams);
                iv.setId(image_id);
                iv.setBackground(getResources().getDrawable(activity.imgBgDrawable));
                iv.setPadding(ivSpace, ivSpace, ivSpace, ivSpace);
                iv.setCropToPadding(true);

                rlIconContainer.addView(iv);


                TextView tv = new TextView(activity.context);
                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, txtHeight);
                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                tv.setLayoutParams(tvParams);
                tv.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
                tv.setTextColor(activity.tvColor);
                tv.setText(zc.name);
                // Captions longer than three lines are cut with an ellipsis at the end.
                tv.setLines(3);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setPadding(0, 0, 0, 0);
                tv.setGravity(Gravity.CENTER);
                rlIconContainer.addView(tv);

                String iconUrl = zc.urlIcon;

                // The cache file is named by the last path segment of the icon URL, e.g. a URL
                // ending in /icons/app.png maps to STORAGE_PATH + "app.png"; icon URLs ending in
                // the same name map to the same file.
                String[] urlComps = iconUrl.split("/");
                String filePath = Globals.STORAGE_PATH + urlComps[urlComps.length-1];

                // The order { url, id, path } is what DownloadImageTaskZC.doInBackground reads by
                // position.
                final String[] img = { iconUrl, "" + image_id, filePath};
                MLog.log("File path " + filePath);
                // An OutOfMemoryError while decoding is swallowed, leaving this tile without an
                // icon while the loop goes on.
                try {
                    File file = new File(filePath);

                    if (file.exists()) {
                        MLog.log("File path exists");
                        // A cached file of 10 bytes or less is deleted and downloaded again; a
                        // larger one that fails to decode is only deleted, so the tile stays blank
                        // until it is built again and the missing file triggers a download.
                        if(file.length() > 10) {
                            Bitmap bmp = null;
                            ImageProcessingFunctions ipf = new ImageProcessingFunctions();
                            bmp = ipf.decodeSampledBitmapFromFile(filePath,
                                    Globals.IMG_TH_MAX_SIZE,
                                    Globals.IMG_TH_MAX_SIZE);

                            if(bmp == null) {
                                file.delete();
                            } else {
                                // Both orientations get the same 12dp rounded drawable with
                                // FIT_CENTER.
                                if (bmp.getHeight() > bmp.getWidth()) {
                                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), bmp);
                                    dr.setCornerRadius(activity.dpToPixels(12));
                                    dr.setAntiAlias(true);
                                    iv.setImageDrawable(dr);
                                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        iv.setCropToPadding(true);
                                    }
                                } else {
                                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), bmp);
                                    dr.setCornerRadius(activity.dpToPixels(12));
                                    dr.setAntiAlias(true);
                                    iv.setImageDrawable(dr);
                                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        iv.setCropToPadding(true);
                                    }
                                }
                            }
                        } else {
                            file.delete();
                            new DownloadImageTaskZC().execute(img);
                        }
                    } else {
                        new DownloadImageTaskZC().execute(img);
                    }
                } catch (OutOfMemoryError oome) {

                }
            }
            // Rows advance three apps at a time, matching the inner loop's bound of j <= i + 2.
            i += 3;
        }
        View vBottomSpacer = new View(activity.context);
        vBottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                activity.dpToPixels(30)));
        // This spacer is the last child, which the next loadBlock removes before appending, so the
        // padding stays only at the bottom.
        llContainer.addView(vBottomSpacer);
        activity.handlerLoading.sendEmptyMessage(0);
    }

    void loadLocal() {
        // Clears the tap guard and restarts from the first app; llContainer is not cleared here,
        // and onCreateView calls this on a freshly inflated, empty view.
        activity.zc.IS_CLICKED = false;
        START = 0;
        loadBlock(START);
    }

    @Override
    public void storeContext() {
        // getActivity() must be a MainActivity, or the cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        factor = 7;
        ivSpace = 2;
        // Integer pixel arithmetic: with a 1080px screen and a 10px margin, cellWidth = 360 - 60 =
        // 300, cellHeight = 300 * 5 / 4 = 375 and txtHeight = 375 * 2 / 3 = 250, so icon
        // containers are 625px tall.
        cellWidth = (Globals.SCREEN_WIDTH / 3) - activity.dpToPixels(Globals.MARGIN) * 6;
        cellHeight = (Globals.SCREEN_WIDTH / 3) - activity.dpToPixels(Globals.MARGIN) * 6;
        cellHeight = cellHeight * 5 / 4;
        txtHeight = cellHeight * 2 / 3;
        ivSpace = 2;
    }

    @Override
    public void storeUIHandles() {
        llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
        llTextContainer = (LinearLayout) v.findViewById(R.id.llTextContainer);
        sv = (ZCScrollView) v.findViewById(R.id.sv);
    }

    @Override
    public void assignUIListeners() {
    }

    @Override
    public void formatUI() {
        // Without this call nothing but loadLocal calls loadBlock, so no block after the first
        // would be requested.
        sv.updateHandler(scrollHandler);
    }

    /**
     * Fetches one icon off the UI thread, then on the UI thread puts it into its tile and caches
     * it as a PNG.
     */
    class DownloadImageTaskZC extends AsyncTask<String, String, Bitmap> {

        String url;
        int id;
        String filename;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Expects { icon url, image view id, local file path }
        @Override
        protected Bitmap doInBackground(String... urls) {
            // A null array or any count other than three yields a null result, which onPostExecute
            // ignores.
            if (urls == null) {
                return null;
            }

            if (urls.length != 3) {
                return null;
            }
            url = urls[0];
            filename = urls[2];
            // id and filename are kept in fields because onPostExecute receives only the bitmap; a
            // non-numeric id string throws NumberFormatException here.
            id = Integer.parseInt(urls[1]);
            MLog.log("Background Params : " + urls.toString() );

            Bitmap bitmap = null;
            try {
                ImageProcessingFunctions ipf = new ImageProcessingFunctions();
                // Running out of memory yields null, so nothing is shown or written.
                bitmap = ipf.decodeSampledBitmapFromStream(urls[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
            } catch (OutOfMemoryError oome) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            // If no view with this id is found in v, the icon is not shown, but the file below is
            // still written.
            ImageView iv = (ImageView) v.findViewById(id);
            if(iv != null) {
                try {
                if (result.getHeight() > result.getWidth()) {
                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), result);
                    dr.setCornerRadius(activity.dpToPixels(12));
                    dr.setAntiAlias(true);

                    iv.setImageDrawable(dr);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        iv.setCropToPadding(true);
                    }
                } else {
                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), result);
                    dr.setCornerRadius(activity.dpToPixels(12));
                    dr.setAntiAlias(true);
                    iv.setImageDrawable(dr);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        iv.setCropToPadding(true);
                    }
                }
            } catch(IllegalStateException ise) {
                ise.printStackTrace();
            }

            }
            // Cache the downloaded icon locally
            MLog.log("Writing to file path "+ filename);
            FileOutputStream out = null;

            try {
                // This write runs on the UI thread, as onPostExecute does; PNG is lossless, so the
                // quality value 100 has no effect, and finally closes the stream whether or not
                // compress succeeds.
                out = new FileOutputStream(filename);
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try{
                    if (out != null) {
                        out.close();
                    }
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
}
