/*
 * Shows the user's liked songs as a vertical list of rows, with a native ad above them.
 * onCreateView inflates the layout and calls storeContext, storeUIHandles, assignUIListeners and
 * formatUI in that order, then loadLocal, then starts the ad load. loadLocalCatagory picks the
 * stream record named "songs::static", or the first stream record if none has that name. It then
 * queries that stream's item records marked liked and builds one row per item: thumbnail, one or
 * two text lines and a like toggle. Thumbnails come from a file cache under the storage path; when
 * no usable file exists, DownloadImageTask fetches the image off the main thread, puts it into the
 * image view found by its numeric id and writes it to the cache. Tapping a row opens
 * FragmentDetails, and toggling a like rewrites the record and rebuilds the whole list.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.ui.ZCScrollView;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A Fragment that also implements the ZCActivityLifecycle hooks; it keeps its view handles and
 * sizes in fields shared by the list builder, the row listeners and the download task.
 */
public class FragmentFavourites extends Fragment implements ZCActivityLifecycle {

    /**
     * Number of equal slices the screen width is divided into for cell sizes. storeContext sets it
     * to 7, and it is used as a divisor, so storeContext must run before any list build.
     */
    int factor;
    /**
     * Host activity, cached in storeContext; it supplies the database handle, the loading handler,
     * colours, fonts, analytics and the fragment manager.
     */
    MainActivity activity;
    /**
     * Root view of this fragment; DownloadImageTask looks thumbnails up in it by their numeric id.
     */
    View v;
    ScrollView sv;
    LinearLayout llContainer, llAdContainer;

    /**
     * Upper bound for the side of the square cropped from each thumbnail bitmap. With a screen
     * width of 1080 px and a 16 px margin, 1080 / 7 - 16 = 138.
     */
    int cellWidth, cellHeight;
    /**
     * Padding in pixels around each thumbnail inside its background drawable.
     */
    int ivSpace;

    /**
     * Base for thumbnail view ids: the row at index 5 gets id 3005, which is passed to
     * DownloadImageTask as the string "3005" and parsed back to find the view.
     */
    public static int IMG_PREFIX = 3000;
    public static int ZC_IMG_PREFIX = 4000;
    /**
     * Screen name sent with every custom analytics event from this fragment.
     */
    public static String NAME = "favourites";

    /**
     * Native ad view inflated in formatUI and placed in llAdContainer; the ad callbacks either
     * fill it or hide it.
     */
    UnifiedNativeAdView unifiedAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        v = inflater.inflate(R.layout.fragment_favourites, container, false);
        MLog.log("inlist");

        // Order matters: storeContext sets activity and factor, storeUIHandles finds
        // llAdContainer, and formatUI needs both to add the ad view. All of this must happen
        // before loadLocal builds rows.
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();

        // Builds every row on the main thread before the view is returned; only missing thumbnails
        // are fetched asynchronously.
        loadLocal();
        // Switches the activity's navigation to state 1 with the "Favourites" title; onDetach
        // switches back to state 0.
        activity.setNav(1, "Favourites");

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            v.setBackgroundColor(activity.bgColor);
        } else {
            v.setBackgroundColor(activity.bgColor);
        }

        // Ad media height is one third of the screen width less a margin, scaled by 5/4 in integer
        // arithmetic. For example, with width 1080 and margin 16 px: (360 - 16) * 5 / 4 = 430.
        int trendingHeight = ((Globals.SCREEN_WIDTH / 3) - activity.dpToPixels(Globals.MARGIN)) * 5 / 4;

        // The loader is built with the activity's context and the native ad unit, and asks for
        // several images, AdChoices in the bottom-right corner and landscape media.
        AdLoader adLoader = new AdLoader.Builder(activity.context, Globals.NATIVE_AD_UNIT)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Show the ad.
                        MLog.log("Unified Native Ad: " + unifiedNativeAd.getHeadline());
                        // Width passed is the screen width minus eight margins. The cast applies
                        // to the dimension before the multiply, so a 16.5 px margin becomes 16 * 8
                        // = 128.
                        activity.populateUnifiedNativeAdView(unifiedNativeAd, unifiedAdView, Globals.SCREEN_WIDTH - (int) activity.getResources().getDimension(R.dimen.margin) * 8, trendingHeight);

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // GONE rather than INVISIBLE, so a failed ad leaves no empty space above
                        // the list.
                        unifiedAdView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setRequestMultipleImages(true)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .build())
                .build();
        // Kept on the activity so the loader is reachable from there after this method returns.
        activity.adLoader = adLoader;
        adLoader.loadAd(new AdRequest.Builder().build());

        return v;
    }

    /**
     * Rebuilds the list from scratch. It sends message 1 to the loading handler at the start and
     * message 0 on each return path. Reading from the database needs activity.dbC to be open; a
     * null or closed handle is treated like an empty result.
     */
    public void loadLocalCatagory() {
        activity.handlerLoading.sendEmptyMessage(1);
        // Clearing first stops a rebuild after a like toggle from stacking a second copy of every
        // row.
        llContainer.removeAllViews();
        HashMap<String, String> hashSelections = new HashMap<>();
        hashSelections.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);

        ArrayList<HashMap<String, String>> records = null;
        if (activity.dbC == null || !activity.dbC.isOpen()) {
            records = null;
        } else {
            // isAvailale is called before each query in this fragment, always straight after the
            // open check.
            activity.dbC.isAvailale();
            records = activity.dbC.retrieveRecords(hashSelections);
        }
        if (records == null) {
            activity.handlerLoading.sendEmptyMessage(0);
            return;
        }
        if (records.size() < 1) {
            activity.handlerLoading.sendEmptyMessage(0);
            return;
        }
        // Stays 0 when no record name equals "songs::static" ignoring case, so the first stream
        // record is then used.
        int SONGS_STATIC_INDEX = 0;
        for (int cnt = 0; cnt < records.size(); cnt++) {
            if (records.get(cnt).get(Globals.DB_COL_NAME).equalsIgnoreCase("songs::static")) {
                SONGS_STATIC_INDEX = cnt;
                break;
            }
        }
        HashMap<String, String> hashRecord = records.get(SONGS_STATIC_INDEX);

        final String streamNameFinal = hashRecord.get(Globals.DB_COL_NAME);
        final String idStream = hashRecord.get(Globals.DB_COL_SRV_ID);
        final String recordId = hashRecord.get(Globals.DB_COL_ID);

        String streamName = streamNameFinal;

        // For a stream name such as "abc_12", the split gives prefix "abc" and id "12"; without
        // "_" both stay empty.
        String serverPrefix = "", serverStreamId = "";
        if (streamName.contains("_")) {
            serverPrefix = streamName.split("_")[0];
            serverStreamId = streamName.split("_")[1];
        }

        // Selects item records that belong to the chosen stream and whose extra-4 column is "_".
        // That value is the liked marker the toggle below writes, so only liked items are listed.
        HashMap<String, String> records_Hash = new HashMap<>();
        records_Hash.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
        records_Hash.put(Globals.DB_COL_FOREIGN_KEY, recordId);
        records_Hash.put(Globals.DB_COL_EXTRA_4, "_");
        ArrayList<HashMap<String, String>> records_item = null;
        if (activity.dbC == null || !activity.dbC.isOpen()) {
            records_item = null;
        } else {
            activity.dbC.isAvailale();
            records_item = activity.dbC.retrieveRecords(records_Hash);
        }
        MLog.log("Records::::::::::::::::::::" + records_item);
        int prefix = IMG_PREFIX;
        int zc_prefix = ZC_IMG_PREFIX;
        // A null or empty item result shows a single centred "No favourites selected!" line
        // instead of rows.
        if (records_item == null) {
            activity.handlerLoading.sendEmptyMessage(0);
            llContainer.removeAllViews();
            TextView tvEmpty = new TextView(activity.context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) activity.getResources().getDimension(R.dimen.margin), 0, (int) activity.getResources().getDimension(R.dimen.margin), 0);
            tvEmpty.setLayoutParams(lp);
            tvEmpty.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
            tvEmpty.setTextColor(activity.tvColor);
            tvEmpty.setText("No favourites selected!");
            tvEmpty.setGravity(Gravity.CENTER_HORIZONTAL);
            llContainer.addView(tvEmpty);
            return;
        }
        if (records_item.size() < 1) {
            activity.handlerLoading.sendEmptyMessage(0);
            llContainer.removeAllViews();
            TextView tvEmpty = new TextView(activity.context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) activity.getResources().getDimension(R.dimen.margin), 0, (int) activity.getResources().getDimension(R.dimen.margin), 0);
            tvEmpty.setLayoutParams(lp);
            tvEmpty.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
            tvEmpty.setTextColor(activity.tvColor);
            tvEmpty.setText("No favourites selected!");
            tvEmpty.setGravity(Gravity.CENTER_HORIZONTAL);
            llContainer.addView(tvEmpty);
            return;
        }

        // The full item list is captured by every row's click listener and handed to
        // FragmentDetails as selectedRecords.
        final ArrayList<HashMap<String, String>> finalRecordsItems = records_item;

        MLog.log("Favourites Items Size : " + records_item.size());
        for (int cnt_item = 0; cnt_item < records_item.size(); cnt_item++) {
            // Thumbnail side, equal to cellWidth: for example 1080 / 7 - 16 = 138 px, used for
            // both width and height.
            int width = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
            int height = width;
            ivSpace = 2;
            int ivPadding = ivSpace;

            HashMap<String, String> hashItem = records_item.get(cnt_item);

            String title = hashItem.get(Globals.DB_COL_TITLE);
            final String videoLink = hashItem.get(Globals.DB_COL_EXTRA_1);
            final String recordItemId = hashItem.get(Globals.DB_COL_ID);
            final String idItem = hashItem.get(Globals.DB_COL_SRV_ID);

            // The extra-2 column is read twice. As libraryStatus, the value "1" removes the top
            // margin of the first text line; as url_pic it is the image source.
            String libraryStatus = hashItem.get(Globals.DB_COL_EXTRA_2);
            final String subTitle = hashItem.get(Globals.DB_COL_SUB);

            // The liked marker; a value containing "_" selects the filled heart glyph.
            final String like = hashItem.get(Globals.DB_COL_EXTRA_4);
            String url_pic = hashItem.get(Globals.DB_COL_EXTRA_2);
            final String serverId = hashItem.get(Globals.DB_COL_EXTRA_6);

            MLog.log("Title = " + title);

            // Looks up the item's first picture record. Its thumbnail path is used only when
            // url_pic is empty, and pathTh stays "" when no picture record exists.
            String pathTh = "";
            HashMap<String, String> hashPic = null;
            HashMap<String, String> hash = new HashMap<>();
            hash.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PICTURE);
            hash.put(Globals.DB_COL_FOREIGN_KEY, recordItemId);
            ArrayList<HashMap<String, String>> records_pic = null;
            if (activity.dbC == null || !activity.dbC.isOpen()) {
                records_pic = null;
            } else {
                activity.dbC.isAvailale();
                records_pic = activity.dbC.retrieveRecords(hash);
            }
            if (records_pic != null) {
                if (records_pic.size() > 0) {
                    hashPic = records_pic.get(0);
                    pathTh = records_pic.get(0).get(Globals.DB_COL_PATH_TH);
                }
            }

            // A YouTube link is reduced to its video id, which names the cached thumbnail
            if (url_pic.contains("v=") && url_pic.toLowerCase().contains("youtube")) {
                // For a link ending in watch?v=abc123&t=5, the text after "v=" is "abc123&t=5" and
                // the cut at "&" leaves "abc123". "#" is checked only when no "&" is present, and
                // an empty id leaves url_pic unchanged.
                String requiredString = url_pic.substring(url_pic.indexOf("v=") + 2);
                if (requiredString.contains("&")) {
                    requiredString = requiredString.substring(0, requiredString.indexOf("&"));
                } else if (requiredString.contains("#")) {
                    requiredString = requiredString.substring(0, requiredString.indexOf("#"));
                }
                MLog.log("ID Video requiredString : " + requiredString);
                if (!requiredString.equals("")) {
                    url_pic = requiredString;
                }
            }

            // Each row is horizontal with three cells: thumbnail (weight 1), text column (weight
            // 7) and like icon (weight 1). A 2 px separator follows each row.
            LinearLayout llRow1 = new LinearLayout(activity.context);
            LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llRow1.setLayoutParams(lpRow);
            llRow1.setOrientation(LinearLayout.HORIZONTAL);
            final String finalTitle = title;
            final String idStream1 = idStream;
            // Opens the details screen for this item. activity.zc.IS_CLICKED blocks a second tap
            // from opening it twice. The flag is not cleared on success; loadLocal clears it when
            // this fragment's view is created again.
            llRow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (!activity.zc.IS_CLICKED) {
                            activity.zc.IS_CLICKED = true;

                            FragmentTransaction fragmentTransaction = activity.fragMgr.beginTransaction();
                            FragmentDetails frag = new FragmentDetails();
                            frag.idStream = idStream1;
                            frag.idItem = idItem;
                            frag.serverStreamId = serverId;
                            frag.lastTitle = activity.tvTitle.getText().toString();
                            frag.parentTitle = "Favourites";
                            frag.selectedRecords = finalRecordsItems;
                            // add rather than replace keeps this list underneath, and the back
                            // stack entry lets Back remove the details screen.
                            fragmentTransaction.add(R.id.flMain, frag, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();
                            Bundle params = new Bundle();
                            params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                            params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.FAVOURITE_ITEM);
                            params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, finalTitle);
                            params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                        }
                    } catch (IllegalStateException e) { activity.zc.IS_CLICKED = false; }
                }
            });
            llContainer.addView(llRow1);

            final LinearLayout llCell1 = new LinearLayout(activity.context);
            // Fixed width of one screen slice; weight 1 shares any leftover row width with the
            // other cells.
            LinearLayout.LayoutParams lpCell = new LinearLayout.LayoutParams(
                    Globals.SCREEN_WIDTH / factor, LayoutParams.WRAP_CONTENT);
            lpCell.weight = 1;
            llCell1.setLayoutParams(lpCell);
            llCell1.setOrientation(LinearLayout.VERTICAL);
            llRow1.addView(llCell1);

            ImageView ivItem1 = new ImageView(activity.context);
            LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
                    width, height);
            lpIv.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0, 0);
            ivItem1.setLayoutParams(lpIv);
            // This id ties the view to its async download: the same number goes to
            // DownloadImageTask as a string.
            ivItem1.setId((prefix + cnt_item));
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                ivItem1.setBackground(activity.getResources().getDrawable(activity.imgBgDrawable));
            } else {
                ivItem1.setBackgroundDrawable(activity.getResources().getDrawable(activity.imgBgDrawable));
            }
            ivItem1.setPadding(ivPadding, ivPadding, ivPadding, ivPadding);
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                ivItem1.setCropToPadding(true);
            }

            // Placeholder is the launcher icon cropped to a square of side min(icon width,
            // cellWidth), starting at x 0 and centred vertically. A 192x192 icon with cellWidth
            // 138 gives side 138 at y (192 - 138) / 2 = 27.
            Bitmap bit = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Bitmap placeholderBitmap = Bitmap.createBitmap(bit, 0, (bit.getHeight() - Math.min(bit.getWidth(), cellWidth)) / 2, Math.min(bit.getWidth(), cellWidth), Math.min(bit.getWidth(), cellWidth));
            MLog.log("Bitmap Width : "+placeholderBitmap.getWidth() +" Bitmap Height : "+placeholderBitmap.getHeight());
            RoundedBitmapDrawable placeholderDrawable =
                    RoundedBitmapDrawableFactory.create(getResources(), placeholderBitmap);
            // 4 dp rounded corners, matching the downloaded and cached thumbnails.
            placeholderDrawable.setCornerRadius(activity.dpToPixels(4));
            placeholderDrawable.setAntiAlias(true);
            ivItem1.setImageDrawable(placeholderDrawable);
            ivItem1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            llCell1.addView(ivItem1);


            LinearLayout llCell2 = new LinearLayout(activity.context);
            LinearLayout.LayoutParams lpCell2 = new LinearLayout.LayoutParams(
                    Globals.SCREEN_WIDTH - ((Globals.SCREEN_WIDTH / factor) * 2), LayoutParams.WRAP_CONTENT);
            lpCell2.weight = 7;
            llCell2.setLayoutParams(lpCell2);
            llCell2.setOrientation(LinearLayout.VERTICAL);
            // Keeps the text column at least as tall as the thumbnail plus spacing, so rows line
            // up even with one short line.
            llCell2.setMinimumHeight(height + activity.dpToPixels(Globals.SPACING));

            llRow1.addView(llCell2);

            // With two text lines each gets half the thumbnail height. When the subtitle is null
            // or empty only the second line is added, and it gets the full height.
            int minHeight = height / 2;
            if (subTitle == null) {
                minHeight = height;
            } else if (subTitle.equals("")) {
                minHeight = height;
            }

            TextView tvItem1 = new TextView(activity.context);
            LinearLayout.LayoutParams lpPm = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // First line has no top margin when extra-2 is "1", and a MARGIN top margin otherwise.
            if (libraryStatus.trim().equals("1")) {
                lpPm.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
            } else {
                lpPm.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0);
            }
            tvItem1.setLayoutParams(lpPm);
            tvItem1.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
            tvItem1.setTextColor(activity.tvColor);
            // In "English" mode the title goes on the first line and the subtitle on the second;
            // otherwise the two swap.
            if (activity.title.equals("English")) {
                tvItem1.setText(title);
            } else {
                tvItem1.setText(subTitle);
            }
            tvItem1.setMaxLines(1);
            tvItem1.setMinHeight(minHeight);
            tvItem1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // The first line is added only when a subtitle exists; otherwise the row shows just
            // tvItem2.
            if (!(subTitle == null) && !(subTitle.equals(""))) {
                llCell2.addView(tvItem1);
            }

            TextView tvItem2 = new TextView(activity.context);
            LinearLayout.LayoutParams lpPm2 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (libraryStatus.trim().equals("1")) {
                lpPm2.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
            } else {
                lpPm2.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
            }
            tvItem2.setLayoutParams(lpPm2);
            // A lone line (null or empty subtitle) uses the medium text size; under a first line
            // it uses small.
            if (!(subTitle == null)) {
                if (subTitle.equals("")) {
                    tvItem2.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                } else {
                    tvItem2.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
                }
            } else {
                tvItem2.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
            }
            tvItem2.setTextColor(activity.tvColor);
            if (activity.title.equals("English")) {
                tvItem2.setText(subTitle);
            } else {
                tvItem2.setText(title);
            }
            tvItem2.setMaxLines(1);
            tvItem2.setMinHeight(minHeight);
            tvItem2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            llCell2.addView(tvItem2);

            LinearLayout llCell3 = new LinearLayout(activity.context);
            LinearLayout.LayoutParams lpCell3 = new LinearLayout.LayoutParams(
                    Globals.SCREEN_WIDTH / factor, LayoutParams.MATCH_PARENT);
            lpCell3.weight = 1;
            llCell3.setLayoutParams(lpCell3);
            llCell3.setOrientation(LinearLayout.VERTICAL);
            llRow1.addView(llCell3);

            // Heart icon drawn with the icon font; its current glyph is also the toggle's state,
            // read back on each tap.
            final TextView tvFav = new TextView(activity.context);
            LinearLayout.LayoutParams lpLike = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lpLike.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN / 2), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN / 2));
            tvFav.setLayoutParams(lpLike);
            tvFav.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
            tvFav.setTextColor(activity.tvColor);
            tvFav.setTypeface(activity.tfIcomoon);
            if (like.contains("_")) {
                tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKED));
            } else {
                tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKE));
            }
            tvFav.setMaxLines(1);
            tvFav.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            llCell3.addView(tvFav);
            final String finalTitle1 = title;
            // Tapping flips the liked marker: extra-4 becomes "" to unlike or "_" to like. The
            // glyph updates, a toast shows and the whole list is rebuilt, so an unliked item drops
            // out at once. With no open database nothing is written or rebuilt, but the custom
            // event after the block is still logged.
            tvFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean like = false;
                    if (tvFav.getText().toString().equals(Character.toString(Globals.FONT_CHAR_LIKED))) {
                        like = true;
                    }
                    HashMap<String, String> hashWhere = new HashMap<>();
                    hashWhere.put(Globals.DB_COL_ID, recordItemId);
                    HashMap<String, String> hashToUpdate = new HashMap<>();
                    if (like) {
                        hashToUpdate.put(Globals.DB_COL_EXTRA_4, "");
                    } else {
                        hashToUpdate.put(Globals.DB_COL_EXTRA_4, "_");
                    }
                    if (activity.dbC == null || !activity.dbC.isOpen()) {
                    } else {
                        activity.dbC.isAvailale();
                        activity.dbC.updateRecord(hashToUpdate, hashWhere);
                        if (like) {
                            tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKE));
                            Toast.makeText(activity, "Removed from Favourites", Toast.LENGTH_SHORT).show();
                            loadLocalCatagory();
                        } else {
                            // Item id for the wishlist event joins stream and item server ids, for
                            // example "12" and "345" give "12-345".
                            String itemId = idStream + "-" + idItem;
                            String itemName = finalTitle1;
                            String stream = streamNameFinal;
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, stream);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
                            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);

                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);

                            Toast.makeText(activity, "Added to Favourites", Toast.LENGTH_SHORT).show();
                            tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKED));
                            loadLocalCatagory();
                        }

                    }

                    Bundle params = new Bundle();
                    params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.REMOVE_FROM_FAV);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                    activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                }
            });


            // Thumbnail source. A non-empty url_pic, reduced to a YouTube id above, maps to a
            // thumbnail URL made from the YouTube prefix, id and postfix, cached at STORAGE_PATH
            // plus that id. Otherwise a picture record's processed path is fetched under UPLOADS.
            // With neither, the placeholder stays.
            if (url_pic.length() > 0) {
                String pathToVideo = url_pic;
                String file = Globals.STORAGE_PATH + pathToVideo;
                String param1 = Globals.YOUTUBE_TH_PREFIX + pathToVideo + Globals.YOUTUBE_TH_POSTFIX;
                String param2 = "" + (prefix + cnt_item);
                String param3 = pathToVideo;
                MLog.log("File path " + file);
                try {
                    File fileAtPath = new File(file);
                    // A cached file over 10 bytes is decoded in place. A smaller one is deleted
                    // and fetched again. One that fails to decode is deleted and the loop
                    // continues, which also skips this row's separator line.
                    if (fileAtPath.exists()) {
                        MLog.log("File path exists");
                        if (fileAtPath.length() > 10) {
                            Bitmap bitmap = new ImageProcessingFunctions().decodeSampledBitmapFromFile(file, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                            if (bitmap == null) {
                                fileAtPath.delete();
                                continue;
                            }
                            // Portrait bitmaps are cropped to a square of side min(width,
                            // cellWidth) centred vertically at x 0. Others use side min(height,
                            // cellHeight) centred horizontally: a 480x360 bitmap with cellHeight
                            // 138 gives side 138 at x (480 - 138) / 2 = 171.
                            if (bitmap.getHeight() > bitmap.getWidth()) {
                                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - Math.min(bitmap.getWidth(), cellWidth)) / 2, Math.min(bitmap.getWidth(), cellWidth), Math.min(bitmap.getWidth(), cellWidth));
                                MLog.log("Downloaded Bitmap Width : "+croppedBitmap.getWidth() +" Bitmap Height : "+croppedBitmap.getHeight());
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                circularBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
                                circularBitmapDrawable.setAntiAlias(true);
                                ivItem1.setImageDrawable(circularBitmapDrawable);
                                ivItem1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                if (android.os.Build.VERSION.SDK_INT >= 16) {
                                    ivItem1.setCropToPadding(true);
                                }
                            } else {
                                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - Math.min(bitmap.getHeight(), cellHeight)) / 2, 0, Math.min(bitmap.getHeight(), cellHeight), Math.min(bitmap.getHeight(), cellHeight));
                                MLog.log("Downloaded Bitmap Width : "+croppedBitmap.getWidth() +" Bitmap Height : "+croppedBitmap.getHeight());
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                circularBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
                                circularBitmapDrawable.setAntiAlias(true);
                                ivItem1.setImageDrawable(circularBitmapDrawable);
                                ivItem1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                if (android.os.Build.VERSION.SDK_INT >= 16) {
                                    ivItem1.setCropToPadding(true);
                                }
                            }
                        } else {
                            fileAtPath.delete();
                            // Task parameters are ordered: image URL, view id as a string, cache
                            // file name.
                            new FragmentFavourites.DownloadImageTask().execute(param1, param2, param3);
                        }
                    } else {
                        new FragmentFavourites.DownloadImageTask().execute(param1, param2, param3);
                    }

                } catch (OutOfMemoryError e) {
                }
            } else {
                if (pathTh.length() > 0) {
                    // hashPic is set whenever pathTh is non-empty, since both come from the same
                    // first picture record.
                    String pathToImage = hashPic.get(Globals.DB_COL_PATH_PROC);
                    String file = Globals.STORAGE_PATH + pathToImage;
                    // The download uses the processed image path, not the thumbnail path tested
                    // above, and caches under that same processed path.
                    String param1 = Globals.UPLOADS + "/" + pathToImage;
                    String param2 = "" + (prefix + cnt_item);
                    String param3 = pathToImage;
                    MLog.log("File path " + file);
                    try {
                        File fileAtPath = new File(file);
                        if (fileAtPath.exists()) {
                            MLog.log("File path exists");
                            if (fileAtPath.length() > 10) {
                                Bitmap bitmap = new ImageProcessingFunctions().decodeSampledBitmapFromFile(file, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                                if (bitmap == null) {
                                    fileAtPath.delete();
                                    continue;
                                }
                                if (bitmap.getHeight() > bitmap.getWidth()) {
                                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - Math.min(bitmap.getWidth(), cellWidth)) / 2, Math.min(bitmap.getWidth(), cellWidth), Math.min(bitmap.getWidth(), cellWidth));
                                    MLog.log("Downloaded Bitmap Width : "+croppedBitmap.getWidth() +" Bitmap Height : "+croppedBitmap.getHeight());
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                    circularBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
                                    circularBitmapDrawable.setAntiAlias(true);
                                    ivItem1.setImageDrawable(circularBitmapDrawable);
                                    ivItem1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                                        ivItem1.setCropToPadding(true);
                                    }
                                } else {
                                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - Math.min(bitmap.getHeight(), cellHeight)) / 2, 0, Math.min(bitmap.getHeight(), cellHeight), Math.min(bitmap.getHeight(), cellHeight));
                                    MLog.log("Downloaded Bitmap Width : "+croppedBitmap.getWidth() +" Bitmap Height : "+croppedBitmap.getHeight());
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                    circularBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
                                    circularBitmapDrawable.setAntiAlias(true);
                                    ivItem1.setImageDrawable(circularBitmapDrawable);
                                    ivItem1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                                        ivItem1.setCropToPadding(true);
                                    }
                                }
                            } else {
                                fileAtPath.delete();
                                new FragmentFavourites.DownloadImageTask().execute(param1, param2, param3);
                            }
                        } else {
                            new FragmentFavourites.DownloadImageTask().execute(param1, param2, param3);
                        }

                    } catch (OutOfMemoryError e) {
                    }
                }
            }

            // 2 px separator drawn below each row that reaches the end of the loop body.
            View v1 = new View(activity.context);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 2);
            v1.setBackgroundColor(getResources().getColor(R.color.tv_text_seperator));
            v1.setLayoutParams(lp1);
            llContainer.addView(v1);
        }
        // 30 dp blank footer so the last row is not flush with the bottom edge.
        View emptyFutterView = new View(activity.context);
        LinearLayout.LayoutParams lpEmptyView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, activity.dpToPixels(30));
        emptyFutterView.setLayoutParams(lpEmptyView);
        llContainer.addView(emptyFutterView);
        activity.handlerLoading.sendEmptyMessage(0);
    }

    /**
     * Restores navigation state 0 with the app's display name, then logs a HARD_BACK custom event.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity.setNav(0, getResources().getString(R.string.app_display_name));

        Bundle params = new Bundle();
        params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
        params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.HARD_BACK);
        params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
        params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
    }

    /**
     * Fetches one thumbnail on a background thread, then on the main thread crops it into the view
     * with the given id and saves it as PNG to STORAGE_PATH plus the given name. The next list
     * build then finds the file in the cache.
     */
    class DownloadImageTask extends AsyncTask<String, String, Bitmap> {

        String url;
        String filename;
        int id;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Needs exactly three parameters, and the second must parse as an int such as "3005";
         * fewer or more return null and nothing is shown or saved.
         */
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            if (params == null)
                return null;
            if (params.length != 3)
                return null;
            url = params[0];
            filename = params[2];
            id = Integer.parseInt(params[1]);
            MLog.log("Background Params : " + params);
            try {
                // Decoding is sampled to at most IMG_TH_MAX_SIZE on each side; running out of
                // memory yields null.
                bitmap = new ImageProcessingFunctions().decodeSampledBitmapFromStream(params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
            } catch (OutOfMemoryError e) {
                bitmap = null;
            }
            return bitmap;
        }


        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result skips both the image update and the cache write, so the next build
            // tries the download again.
            if (result == null)
                return;
            // The view is looked up in the current root. If its row is gone, the lookup returns
            // null and only the file is written.
            ImageView imageView = v.findViewById(id);
            if (imageView != null) {
                try {
                    // Same square crop and 4 dp corners as cached thumbnails: portrait bitmaps are
                    // centred vertically, others horizontally.
                    if (result.getHeight() > result.getWidth()) {
                        Bitmap croppedBitmap = Bitmap.createBitmap(result, 0, (result.getHeight() - Math.min(result.getWidth(), cellWidth)) / 2, Math.min(result.getWidth(), cellWidth), Math.min(result.getWidth(), cellWidth));
                        MLog.log("Bitmap Width : "+croppedBitmap.getWidth() +" Bitmap Height : "+croppedBitmap.getHeight());
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                        circularBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
                        circularBitmapDrawable.setAntiAlias(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
                            imageView.setCropToPadding(true);
                        }
                    } else {
                        Bitmap croppedBitmap = Bitmap.createBitmap(result, (result.getWidth() - Math.min(result.getHeight(), cellHeight)) / 2, 0, Math.min(result.getHeight(), cellHeight), Math.min(result.getHeight(), cellHeight));
                        MLog.log("Bitmap Width : "+croppedBitmap.getWidth() +" Bitmap Height : "+croppedBitmap.getHeight());
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                        circularBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
                        circularBitmapDrawable.setAntiAlias(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
                            imageView.setCropToPadding(true);
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // Writes to the path the list builder checks. For YouTube items that is the video id,
            // for uploads the processed image path.
            String file = Globals.STORAGE_PATH + filename;
            MLog.log("Writing to file path " + file);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is a lossless format, the compression factor (100) is ignored
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Orders maps by the String value under one key in natural String order; both maps must hold a
     * non-null value for the key, or compareTo fails.
     */
    class MapComparator implements Comparator<Map<String, String>> {
        private final String key;

        public MapComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(Map<String, String> first,
                           Map<String, String> second) {
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            return firstValue.compareTo(secondValue);
        }
    }

    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();
        factor = 7;
        ivSpace = 2;
        cellWidth = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
        cellHeight = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
    }

    @Override
    public void storeUIHandles() {
        llContainer = v.findViewById(R.id.llContainer);
        llAdContainer = v.findViewById(R.id.llAdContainer);
        // The scroll view in the layout is a ZCScrollView; the field keeps it as a plain
        // ScrollView.
        sv = (ZCScrollView) v.findViewById(R.id.sv);
    }

    @Override
    public void formatUI() {
        // The ad layout is inflated with a null parent, so its layout parameters come from
        // llAdContainer when it is added there.
        LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        unifiedAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.unified_ad_view, null);
        llAdContainer.addView(unifiedAdView);
    }

    @Override
    public void assignUIListeners() {

    }


    /**
     * Entry point for a build. It clears the row click guard so a row can open details again, then
     * shows the loading state before the rebuild.
     */
    void loadLocal() {
        activity.zc.IS_CLICKED = false; //to avoid double clicks
        activity.handlerLoading.sendEmptyMessage(1);
        loadLocalCatagory();
    }
}
