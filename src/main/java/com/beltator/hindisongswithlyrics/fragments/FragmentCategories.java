package com.beltator.hindisongswithlyrics.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.beltator.hindisongswithlyrics.ArtistModel;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCRunnable;
import com.beltator.hindisongswithlyrics.ui.MultiScrollVew;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

// Category screen: its constants and state fields, and the handlers that fill in
// the trending strip, the view counts and the RSS section.
public class FragmentCategories extends Fragment implements ZCActivityLifecycle, ZCRunnable {
    LinearLayout llFilter, llContainer, llMegoAdContainer, llAdContainer, llGridView, llAllSongs;
    LinearLayout llRssFeeds;
    ImageView filter_artist, search_songs, lyrics, videos, ivVideoMute;
    VideoView videoMegoAd;
    TextView filterText;
    ArrayList<String> arrTrendingTitle, arrTendingSubtitle, arrTrendingPicture, arrTrendingSrvStreamId, arrTrendingSrvIdItem, arrTrendingAuthor, arrTrendingIdStream;
    ArrayList<String> arrViews, arrRssTitles, arrRssDesc;
    ImageView ivMegoAd;
    ImageView copy_share;
    TextView tvRss, tvTrending, tvRecentlyViewed, newAdditions, tvNot, tvMegoAdHead, tvMegoAdBody;
    List<String> selectedFilterList;
    RelativeLayout rlVideoContainer;
    LinearLayout llContainerList;
    UnifiedNativeAdView unifiedAdView;
    int txtHeight, txtHeightRecent, txtHeightTrending;
    int cellWidth, cellHeight, ivSpace, cellWidthTrending, cellHeightTrending, ivSpaceTrending, cellWidthRecent, cellHeightRecent, ivSpaceRecent;
    View v;
    String catagory;
    Boolean RUN_FLAG = false;
    Thread thMain;
    public static String NAME = "categories";
    MainActivity activity;
    /**
     * Id ranges for views built in code, one base per kind. Ids stay distinct only while a kind
     * has fewer items than the gap to the next base, for example fewer than 500 trending images
     * before 3000.
     */
    public static int TXT_PREFIX = 2000;
    public static int IMG_TRENDING_PREFIX = 2500;
    public static int IMG_PREFIX = 3000;
    public static int TXT_COUNT_PREFIX = 4000;
    public static int IMG_RECENTLY_PREFIX = 5000;
    public static int IMG_RECENTLY_ADDED_PREFIX = 6000;
    public static int IMG_FILTER_PREFIX = 7000;
    public static int IMG_FILTER_SELECTED = 8000;
    public static int IMG_PREFIX_RSS = 10000;
    GridView gridview;
    ArtistAdapter adapter;
    int idTvCountCombined;
    Timer timer;
    MultiScrollVew svMulti;
    String idStreamYoutube, idStreamWallpaper;

    @SuppressLint("HandlerLeak")
    public Handler countHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the count and arg2 the id of the TextView to update; a zero count shows
            // blank text rather than "0". An id not found under v is ignored.
            int ct = msg.arg1;
            int idTv = msg.arg2;
            try {
                TextView tv = v.findViewById(idTv);
                if (tv != null) {
                    MLog.log("Getting ID: " + idTv + " , Count: " + ct);
                    if (ct == 0) tv.setText("");
                    else
                        tv.setText(String.valueOf(ct));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    };


    ArrayList<ArtistModel> artistModelArrayList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    Handler trendingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (arrTrendingSrvStreamId != null) {
                    if (arrTrendingSrvStreamId.size() > 0) {
                        tvTrending.setVisibility(View.VISIBLE);
                        // Old cells are removed first so a repeated message does not stack a
                        // second copy of the strip.
                        svMulti.llTrending.removeAllViews();
                        final ArrayList<HashMap<String, String>> selectedRecords = new ArrayList<>();
                        ArrayList<HashMap<String, String>> records;
                        HashMap<String, String> item = new HashMap<>();
                        // The same map is reused for every item; all three keys are overwritten
                        // before each query, so no value carries over from the previous item.
                        for (int ii = 0; ii < arrTrendingSrvStreamId.size(); ii++) {
                            item.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
                            item.put(Globals.DB_COL_SRV_ID, arrTrendingSrvIdItem.get(ii));
                            item.put(Globals.DB_COL_EXTRA_6, arrTrendingSrvStreamId.get(ii));
                            // With no open database, records stays null and the item gets no cell
                            // at all, only a log line.
                            if (activity.dbC != null) {
                                if (activity.dbC.isOpen()) {
                                    activity.dbC.isAvailale();
                                    records = activity.dbC.retrieveRecords(item);
                                } else records = null;
                            } else records = null;
                            // Only the first matching record of each item goes into the shared
                            // list; items with no record are left out, so the list can be shorter
                            // than the trending arrays.
                            if (records != null && records.size() > 0)
                                selectedRecords.add(records.get(0));

                            if (records == null) {
                                MLog.log("Trending Item Record null");
                            } else {
                                final String streamId = arrTrendingIdStream.get(ii);
                                final String idSrvItem = arrTrendingSrvIdItem.get(ii);

                                HashMap<String, String> data = new HashMap<>();
                                data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
                                data.put(Globals.DB_COL_SRV_ID, idSrvItem);
                                String views = "";
                                String ratingAvg = "";
                                String ratingCount = "";
                                if (activity.objViews != null) {
                                    views = "";
                                    // Scans every stream and item without stopping early, so if
                                    // several entries match, the last one wins. With no objViews,
                                    // views stays empty.
                                    for (int i = 0; i < activity.objViews.arrStrViews.size(); i++) {
                                        if (activity.objViews.arrStrViews.get(i).idStream.equals(arrTrendingSrvStreamId.get(ii))) {
                                            for (int j = 0; j < activity.objViews.arrStrViews.get(i).arrItemViews.size(); j++) {
                                                if (activity.objViews.arrStrViews.get(i).arrItemViews.get(j).idItem.equals(idSrvItem)) {
                                                    views = activity.objViews.arrStrViews.get(i).arrItemViews.get(j).views;
                                                    ratingAvg = activity.objViews.arrStrViews.get(i).arrItemViews.get(j).ratingAvg;
                                                    ratingCount = activity.objViews.arrStrViews.get(i).arrItemViews.get(j).ratingCount;
                                                }
                                            }
                                        }
                                    }
                                }


                                final String title = arrTrendingTitle.get(ii);
                                String subTitle = arrTendingSubtitle.get(ii);
                                String pictureWallpaper = arrTrendingPicture.get(ii);
                                final String srvStreamId = arrTrendingSrvStreamId.get(ii);

                                LinearLayout ll = new LinearLayout(activity.context);

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidthTrending, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // The first cell gets a full left margin and the last a full right
                                // margin. Inner edges get half a margin each, so two neighbours
                                // are one full MARGIN apart. A single item takes the first branch.
                                if (ii == 0)
                                    params.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN) / 2, 0);
                                else if (ii == arrTrendingSrvStreamId.size() - 1)
                                    params.setMargins(activity.dpToPixels(Globals.MARGIN) / 2, activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN), 0);
                                else
                                    params.setMargins(activity.dpToPixels(Globals.MARGIN) / 2, activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN) / 2, 0);
                                ll.setPadding(0, 0, 0, 0);
                                ll.setLayoutParams(params);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                ll.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        try {
                                            // The flag is set before the transaction and cleared
                                            // again if it fails. Committing after the activity
                                            // state is saved throws IllegalStateException, which
                                            // ends up here.
                                            activity.zc.IS_CLICKED = true;
                                            FragmentTransaction ft = activity.fragMgr.beginTransaction();
                                            FragmentDetails fd = new FragmentDetails();
                                            fd.idStream = streamId;
                                            fd.idItem = idSrvItem;
                                            fd.serverStreamId = srvStreamId;
                                            fd.lastTitle = getString(R.string.app_display_name);
                                            fd.parentTitle = "Trending";
                                            fd.enableAll = false;
                                            // Every cell shares this one list. It is read only
                                            // when the cell is clicked, so it then holds the first
                                            // matching record of every trending item found,
                                            // including items added after this cell.
                                            fd.selectedRecords = selectedRecords;
                                            // add() keeps this fragment underneath, and
                                            // addToBackStack lets Back return to it.
                                            ft.add(R.id.flMain, fd, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();
                                            MLog.log("iditem:::::::::" + idSrvItem+"-----"+streamId+"----"+srvStreamId);
                                            Bundle params = new Bundle();
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.TRENDING);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                                        } 
catch (IllegalStateException e) {
                                            activity.zc.IS_CLICKED = false;
                                        }
                                    }
                                });

                                RelativeLayout rlLayout = new RelativeLayout(activity.context);
                                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellWidthTrending);
                                l.setMargins(0, 0, 0, 0);
                                rlLayout.setBackgroundColor(activity.getResources().getColor(R.color.black));
                                rlLayout.setLayoutParams(l);
                                ll.addView(rlLayout);

                                // The heading colour is set again on every pass, and the last pass
                                // decides it.
                                if (activity.isDay)
                                    tvTrending.setTextColor(getResources().getColor(R.color.black));
                                else
                                    tvTrending.setTextColor(getResources().getColor(R.color.white));
                                tvTrending.setTypeface(null, Typeface.BOLD);

                                ImageView iv = new ImageView(activity.context);
                                // Both sides are cellWidthTrending, so the image is square and
                                // fills the square frame built above.
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cellWidthTrending, cellWidthTrending);
                                lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                lp.setMargins(0, 0, 0, 0);
                                iv.setLayoutParams(lp);
                                // The id encodes the item position (for example 2500 + 3 = 2503).
                                // The download task gets it as text in mes[1] so it can find this
                                // view again later.
                                iv.setId(IMG_TRENDING_PREFIX + ii);
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                if (Build.VERSION.SDK_INT > 16) {
                                    iv.setCropToPadding(true);
                                }

                                rlLayout.addView(iv);

                                TextView tv = new TextView(activity.context);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(0, ivSpaceTrending, ivSpaceTrending, 0);
                                tv.setLayoutParams(layoutParams);
                                if (activity.isDay)
                                    tv.setTextColor(getResources().getColor(R.color.title_text));
                                else
                                    tv.setTextColor(getResources().getColor(R.color.white));

                                // The English display shows the title; every other setting shows
                                // the subtitle.
                                if (activity.title.equals("English"))
                                    tv.setText(title);
                                else
                                    tv.setText(subTitle);
                                tv.setLines(1);
                                tv.setTextSize(13);
                                tv.setMaxWidth(10);
                                tv.setEllipsize(TextUtils.TruncateAt.END);
                                tv.setPadding(activity.dpToPixels(Globals.MARGIN / 2), activity.dpToPixels(Globals.MARGIN / 2), activity.dpToPixels(Globals.MARGIN / 2), 0);

                                ll.addView(tv);

                                TextView tvViewsCount = new TextView(activity.context);
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                                layoutParams2.setMargins(0, ivSpaceTrending, ivSpaceTrending, activity.dpToPixels(3));
                                tvViewsCount.setLayoutParams(layoutParams2);
                                if (activity.isDay)
                                    tvViewsCount.setTextColor(getResources().getColor(R.color.gray));
                                else
                                    tvViewsCount.setTextColor(getResources().getColor(R.color.gray));
                                tvViewsCount.setTypeface(activity.tfIcomoon3);
                                // An empty views means no stats entry was found, and the raw
                                // arrViews text is shown as is. Otherwise the arrViews value is
                                // parsed as an int, and a non-numeric value throws
                                // NumberFormatException, which the IllegalStateException catch
                                // below does not handle.
                                if (views.equals(""))
                                    tvViewsCount.setText(Globals.FONT_CHAR_VIEWS + " " + arrViews.get(ii));
                                else
                                    tvViewsCount.setText(Globals.FONT_CHAR_VIEWS + " " + activity.processViews(Integer.parseInt(arrViews.get(ii))));
                                tvViewsCount.setLines(1);
                                tvViewsCount.setTextSize(10);
                                tvViewsCount.setEllipsize(TextUtils.TruncateAt.END);
                                tvViewsCount.setPadding(activity.dpToPixels(Globals.MARGIN / 2), ivSpaceTrending, activity.dpToPixels(Globals.MARGIN / 2), 0);
                                ll.addView(tvViewsCount);


                                svMulti.AddChildToLinearLayout(svMulti.llTrending, ll);

                                if (ii == 2) {
                                    int center = Globals.SCREEN_WIDTH / 2;
                                    int half = cellWidthTrending / 2;
                                }
                                if (!pictureWallpaper.equals("")) {
                                    MLog.log("trending picture   " + pictureWallpaper);
                                    String filePath = Globals.STORAGE_PATH + pictureWallpaper;
                                    // Task arguments in order: the thumbnail URL, the target view
                                    // id as a string, and the cache file name.
                                    String mes[] = {Globals.YOUTUBE_TH_PREFIX + pictureWallpaper + Globals.YOUTUBE_TH_POSTFIX_LARGE, "" + (IMG_TRENDING_PREFIX + ii), pictureWallpaper};
                                    MLog.log("File path " + filePath);
                                    try {
                                        File f = new File(filePath);
                                        if (f.exists()) {
                                            MLog.log("File path exists");
                                            // A cached file of 10 bytes or less counts as broken.
                                            // It is deleted and fetched again.
                                            if (f.length() > 10) {
                                                ImageProcessingFunctions functions = new ImageProcessingFunctions();
                                                Bitmap bitmap = functions.decodeSampledBitmapFromFile(filePath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                                                // A file that exists but cannot be decoded is
                                                // deleted without a new download, so the image stays
                                                // empty until this handler runs again.
                                                if (bitmap == null) {
                                                    f.delete();
                                                } else {
                                                    iv.setImageBitmap(bitmap);
                                                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    if (Build.VERSION.SDK_INT >= 16) {
                                                        iv.setCropToPadding(true);
                                                    }
                                                }
                                            } else {
                                                f.delete();
                                                new DownloadImageTask().execute(mes);
                                            }
                                        } else {
                                            new DownloadImageTask().execute(mes);
                                        }
                                    } catch (OutOfMemoryError e) {

                                    }
                                }
                            }
                        }
                    } else {
                        tvTrending.setVisibility(View.GONE);
                    }
                } else
                    tvTrending.setVisibility(View.GONE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    };
    Handler rssGoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // what == 0 hides the RSS heading and list; any other value shows both.
            if (what == 0) {
                llRssFeeds.setVisibility(View.GONE);
                tvRss.setVisibility(View.GONE);
            } else {
                llRssFeeds.setVisibility(View.VISIBLE);
                tvRss.setVisibility(View.VISIBLE);
            }
        }
    };
}
