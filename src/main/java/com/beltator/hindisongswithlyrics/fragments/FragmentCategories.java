/*
 * Builds the app's home screen as a Fragment. It has fixed tiles that open the player, lyrics,
 * copy-share, search and artist-filter screens. Below them are rows of trending, recently viewed
 * and newly added songs, a grid and tiles for the selected artist filters with their song counts,
 * a Mego ad and a native ad. onCreateView runs setup in a fixed order (context, view handles,
 * listeners, formatting) and then starts the loaders. Local rows are read from the database on the
 * UI thread, while network work runs on worker threads (FetchTrending, FetchMegoAdvThread,
 * FetchFilterHash, FetchCountTask, PostViewTask and the fragment's own run) that hand results to
 * Handlers created with the fragment. Views made in code get ids from static prefixes plus a
 * position; the download tasks find their target view by that id in the root view v and cache the
 * file under Globals.STORAGE_PATH, so later loads read it from disk.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.beltator.hindisongswithlyrics.ArtistModel;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.LaunchActivity;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCRunnable;
import com.beltator.hindisongswithlyrics.ui.MultiScrollVew;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;
import com.beltator.hindisongswithlyrics.util.ZonConApp;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Category screen: its constants and state fields, and the handlers that fill in
// the trending strip, the view counts and the RSS section.
/**
 * Categories screen. Besides its own lists, it shows a native ad and an ad picked at random from a
 * JSON list delivered to megoAdvhandler.
 * <p>
 * Home screen of tiles that open the player, lyrics, copy-share, search and artist filter screens.
 * As a ZCRunnable, it also fetches the project list, from which it builds app entries filtered by
 * customer, tags and date ranges.
 * <p>
 * Fragment that builds the New Additions thumbnail strip and the grid of selected artist filters,
 * then loads all songs.
 * <p>
 * Builds the category tiles inside llContainer. Each count view gets an id from the static
 * TXT_COUNT_PREFIX, so ids stay unique across calls and across instances of this fragment.
 */
public class FragmentCategories extends Fragment implements ZCActivityLifecycle, ZCRunnable {
    /**
     * Containers found in the inflated layout by storeUIHandles. llContainer holds the filter
     * tiles and the Entire Collection tile, and loadFilter empties it before rebuilding.
     * llAdContainer holds the native ad view that formatUI inflates into it.
     */
    LinearLayout llFilter, llContainer, llMegoAdContainer, llAdContainer, llGridView, llAllSongs;
    LinearLayout llRssFeeds;
    /**
     * Tile images whose click listeners assignUIListeners sets, plus ivVideoMute, the sound toggle
     * that appears over the Mego ad video once the player is prepared.
     */
    ImageView filter_artist, search_songs, lyrics, videos, ivVideoMute;
    VideoView videoMegoAd;
    TextView filterText;
    /**
     * Parallel lists with one trending entry per index. FetchTrending appends to these seven lists
     * and arrViews in the same step, so index ii means the same entry in each, and trendingHandler
     * reads them by that index. arrTrendingPicture holds the entry's video id. A fetch that
     * returns a non-empty array replaces the lists rather than clearing them, and they stay null
     * until the first such fetch.
     */
    ArrayList<String> arrTrendingTitle, arrTendingSubtitle, arrTrendingPicture, arrTrendingSrvStreamId, arrTrendingSrvIdItem, arrTrendingAuthor, arrTrendingIdStream;
    /**
     * arrViews is the eighth trending list and holds the server's raw view count text for each
     * entry. arrRssTitles and arrRssDesc are created empty in formatUI.
     */
    ArrayList<String> arrViews, arrRssTitles, arrRssDesc;
    ImageView ivMegoAd;
    ImageView copy_share;
    TextView tvRss, tvTrending, tvRecentlyViewed, newAdditions, tvNot, tvMegoAdHead, tvMegoAdBody;
    /**
     * Entries of the selected filters string, split on ", ". Only the part before the first colon
     * of an entry is used as the artist name. loadFilter sets this list and the delete handlers
     * shrink it. It runs parallel to artistModelArrayList, because both are filled in the same
     * loop.
     */
    List<String> selectedFilterList;
    RelativeLayout rlVideoContainer;
    LinearLayout llContainerList;
    UnifiedNativeAdView unifiedAdView;
    /**
     * Of these sizes, storeContext sets only cellWidthTrending, ivSpaceTrending and
     * txtHeightRecent, and every row card and filter tile is sized from those three.
     */
    int txtHeight, txtHeightRecent, txtHeightTrending;
    int cellWidth, cellHeight, ivSpace, cellWidthTrending, cellHeightTrending, ivSpaceTrending, cellWidthRecent, cellHeightRecent, ivSpaceRecent;
    /**
     * Root view inflated in onCreateView. Handlers and download tasks look up code-made views in
     * it by id, so an id must be unique within this tree for the intended view to be found.
     */
    View v;
    String catagory;
    /**
     * Set through setRunFlag, which this class provides for the ZCRunnable interface.
     */
    Boolean RUN_FLAG = false;
    /**
     * Worker thread that runs this fragment's run method. The name it is given decides which
     * branch run takes.
     */
    Thread thMain;
    /**
     * Evaluates to "categories"; used as the screen name in analytics events.
     * Also sent as the screen name in the ad click analytics event.
     */
    public static String NAME = "categories";
    /**
     * The hosting MainActivity, cast in storeContext. Nearly every method reads shared state from
     * it: the database helper dbC, the fragment manager, fonts, day or night colours and the
     * analytics instance. storeContext must therefore run before anything else.
     */
    MainActivity activity;
    /**
     * View id bases. Each row gives its code-made image views the base plus the item's position,
     * so the id tells a download task which view to fill. The third Recently Viewed card (index 2)
     * is 5002, and the first New Additions card is 6000. Neighbouring bases are at least 500
     * apart, so rows do not share ids while each holds fewer items than that gap.
     */
    public static int TXT_PREFIX = 2000;
    public static int IMG_TRENDING_PREFIX = 2500;
    public static int IMG_PREFIX = 3000;
    /**
     * Static and mutable: every tile builder takes TXT_COUNT_PREFIX + 1 as its count view id and
     * then increments it. Starting from 4000, the first tile gets 4001 and the second 4002.
     * Static, so it keeps growing across loadFilter calls and across instances, and each
     * FetchCountTask gets an id not handed out before in this process.
     */
    public static int TXT_COUNT_PREFIX = 4000;
    public static int IMG_RECENTLY_PREFIX = 5000;
    public static int IMG_RECENTLY_ADDED_PREFIX = 6000;
    public static int IMG_FILTER_PREFIX = 7000;
    /**
     * Base for grid images. ArtistAdapter adds the artist's index in activity.artistImages, not
     * the grid position, so an artist keeps the same id after other cells are removed.
     */
    public static int IMG_FILTER_SELECTED = 8000;
    public static int IMG_PREFIX_RSS = 10000;
    /**
     * Grid of the selected artists. loadFilter builds a new adapter over artistModelArrayList each
     * time it runs, and the close dialog edits that list by position before calling
     * notifyDataSetChanged.
     */
    GridView gridview;
    ArtistAdapter adapter;
    /**
     * Id of the count view on the Selected Combined tile. loadFilterScroll records it so the
     * delete handlers can refresh the combined count after a filter is removed. It keeps its
     * default of 0 until a combined tile is built.
     */
    int idTvCountCombined;
    /**
     * Created on the first video completion and reused for each later loop of the ad. onDetach
     * cancels it.
     */
    Timer timer;
    /**
     * Custom scroller. storeUIHandles assigns its three rows, and cards are added to them through
     * AddChildToLinearLayout.
     */
    MultiScrollVew svMulti;
    String idStreamYoutube, idStreamWallpaper;

    /**
     * Receives FetchCountTask results: arg1 is the count and arg2 the id of the TextView to fill.
     * A Handler made without a Looper argument runs on the thread that constructs the fragment, so
     * worker threads pass counts here instead of touching views themselves. An id with no matching
     * view under v is ignored, and a count of 0 clears the text instead of showing "0".
     */
    @SuppressLint("HandlerLeak")
    public Handler countHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int ct = msg.arg1;
            int idTv = msg.arg2;
            try {
                // The lookup covers only views under the fragment root, so a tile that has already
                // been removed is no longer found.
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

    /**
     * Builds the Trending row once FetchTrending has filled the parallel lists. The message
     * content is never read. A null or empty SrvStreamId list hides the header; otherwise the row
     * is cleared and a card is built for each entry.
     */
    @SuppressLint("HandlerLeak")
    Handler trendingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (arrTrendingSrvStreamId != null) {
                    if (arrTrendingSrvStreamId.size() > 0) {
                        tvTrending.setVisibility(View.VISIBLE);
                        svMulti.llTrending.removeAllViews();
                        // One list shared by every card's FragmentDetails, holding the local
                        // records of all trending entries found in the database. It is filled
                        // during the loop, so a card tapped later sees every record, and entries
                        // missing from the database are simply absent from it.
                        final ArrayList<HashMap<String, String>> selectedRecords = new ArrayList<>();
                        ArrayList<HashMap<String, String>> records;
                        // One map serves every lookup. Each pass overwrites the same three keys,
                        // so no value from an earlier entry carries over.
                        HashMap<String, String> item = new HashMap<>();
                        for (int ii = 0; ii < arrTrendingSrvStreamId.size(); ii++) {
                            item.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
                            item.put(Globals.DB_COL_SRV_ID, arrTrendingSrvIdItem.get(ii));
                            item.put(Globals.DB_COL_EXTRA_6, arrTrendingSrvStreamId.get(ii));
                            // The local item is matched by server item id and by the server stream
                            // id kept in EXTRA_6. A closed or missing database gives null, which
                            // skips the card. An empty result still builds the card but adds
                            // nothing to selectedRecords.
                            if (activity.dbC != null) {
                                if (activity.dbC.isOpen()) {
                                    activity.dbC.isAvailale();
                                    records = activity.dbC.retrieveRecords(item);
                                } else records = null;
                            } else records = null;
                            if (records != null && records.size() > 0)
                                selectedRecords.add(records.get(0));

                            if (records == null) {
                                MLog.log("Trending Item Record null");
                            } else {
                                // streamId is the parent stream's server id, which FetchTrending
                                // stores the same for every entry. srvStreamId below is the
                                // entry's own stream id from the trending reply. Both are passed
                                // on to FragmentDetails.
                                final String streamId = arrTrendingIdStream.get(ii);
                                final String idSrvItem = arrTrendingSrvIdItem.get(ii);

                                HashMap<String, String> data = new HashMap<>();
                                data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
                                data.put(Globals.DB_COL_SRV_ID, idSrvItem);
                                String views = "";
                                String ratingAvg = "";
                                String ratingCount = "";
                                // Counts from activity.objViews take precedence over the server
                                // text. The loop finds the stream whose idStream equals this
                                // entry's stream id, then the item with the same id, and keeps
                                // that item's views. When several match, the last one wins; with
                                // no objViews or no match, views stays empty.
                                if (activity.objViews != null) {
                                    views = "";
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

                                // Card: a vertical column one cell wide holding the square image,
                                // the title and the view count.
                                LinearLayout ll = new LinearLayout(activity.context);

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidthTrending, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // The outer cards get the full margin on the screen-edge side and
                                // half a margin inside, and middle cards get half on both sides,
                                // so neighbours end up one full margin apart. With a margin of 8
                                // dp, the first card has 8 on the left and 4 on the right, and the
                                // next has 4 on the left, giving 8 between them. A single entry
                                // takes the first branch.
                                if (ii == 0)
                                    params.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN) / 2, 0);
                                else if (ii == arrTrendingSrvStreamId.size() - 1)
                                    params.setMargins(activity.dpToPixels(Globals.MARGIN) / 2, activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN), 0);
                                else
                                    params.setMargins(activity.dpToPixels(Globals.MARGIN) / 2, activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN) / 2, 0);
                                ll.setPadding(0, 0, 0, 0);
                                ll.setLayoutParams(params);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                // Opens the details screen for this song, with navigation limited
                                // to the trending records (enableAll is false). IS_CLICKED is set
                                // first and cleared only if the transaction throws
                                // IllegalStateException, which a commit after the activity has
                                // saved its state does.
                                ll.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        try {
                                            activity.zc.IS_CLICKED = true;
                                            FragmentTransaction ft = activity.fragMgr.beginTransaction();
                                            FragmentDetails fd = new FragmentDetails();
                                            fd.idStream = streamId;
                                            fd.idItem = idSrvItem;
                                            fd.serverStreamId = srvStreamId;
                                            fd.lastTitle = getString(R.string.app_display_name);
                                            fd.parentTitle = "Trending";
                                            fd.enableAll = false;
                                            fd.selectedRecords = selectedRecords;
                                            ft.add(R.id.flMain, fd, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();
                                            MLog.log("iditem:::::::::" + idSrvItem+"-----"+streamId+"----"+srvStreamId);
                                            Bundle params = new Bundle();
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.TRENDING);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                                            // Logs the tap with this screen's NAME, the trending
                                            // location, the song title and the project id. Every
                                            // analytics bundle in this class carries these same
                                            // four keys.
                                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                                        } 
catch (IllegalStateException e) {
                                            activity.zc.IS_CLICKED = false;
                                        }
                                    }
                                });

                                // Black square frame, cellWidthTrending on each side, that keeps
                                // the card's shape while the thumbnail is still loading.
                                RelativeLayout rlLayout = new RelativeLayout(activity.context);
                                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellWidthTrending);
                                l.setMargins(0, 0, 0, 0);
                                rlLayout.setBackgroundColor(activity.getResources().getColor(R.color.black));
                                rlLayout.setLayoutParams(l);
                                ll.addView(rlLayout);

                                // The header colours are set inside the loop, once per card. Each
                                // pass gives the same result.
                                if (activity.isDay)
                                    tvTrending.setTextColor(getResources().getColor(R.color.black));
                                else
                                    tvTrending.setTextColor(getResources().getColor(R.color.white));
                                tvTrending.setTypeface(null, Typeface.BOLD);

                                ImageView iv = new ImageView(activity.context);
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cellWidthTrending, cellWidthTrending);
                                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                lp.setMargins(0, 0, 0, 0);
                                iv.setLayoutParams(lp);
                                // The id encodes the item position (for example 2500 + 3 = 2503).
                                // The download task gets it as text in downloadArgs[1] so it can find this
                                // view again later.
                                iv.setId(IMG_TRENDING_PREFIX + ii);
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                // setCropToPadding exists only from API 16 (JELLY_BEAN), which is
                                // why every call to it is wrapped in a version check.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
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

                                // Shows the title only when activity.title is exactly "English";
                                // any other value shows the subtitle.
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

                                // Second line of the card: the views glyph from the icon font
                                // tfIcomoon3, followed by the count.
                                TextView tvViewsCount = new TextView(activity.context);
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams2.setMargins(0, ivSpaceTrending, ivSpaceTrending, activity.dpToPixels(3));
                                tvViewsCount.setLayoutParams(layoutParams2);
                                if (activity.isDay)
                                    tvViewsCount.setTextColor(getResources().getColor(R.color.gray));
                                else
                                    tvViewsCount.setTextColor(getResources().getColor(R.color.gray));
                                tvViewsCount.setTypeface(activity.tfIcomoon3);
                                // An empty views means no stats entry was found, and the raw
                                // arrViews text is shown as is. Otherwise the stats entry's count
                                // is shown, shortened by processViews.
                                if (views.equals(""))
                                    tvViewsCount.setText(Globals.FONT_CHAR_VIEWS + " " + arrViews.get(ii));
                                else
                                    tvViewsCount.setText(Globals.FONT_CHAR_VIEWS + " " + activity.processViews(Integer.parseInt(views)));
                                tvViewsCount.setLines(1);
                                tvViewsCount.setTextSize(10);
                                tvViewsCount.setEllipsize(TextUtils.TruncateAt.END);
                                tvViewsCount.setPadding(activity.dpToPixels(Globals.MARGIN / 2), ivSpaceTrending, activity.dpToPixels(Globals.MARGIN / 2), 0);
                                ll.addView(tvViewsCount);


                                // Cards are appended in list order, so the row follows the
                                // server's order. Entries without a title were already dropped by
                                // FetchTrending.
                                svMulti.AddChildToLinearLayout(svMulti.llTrending, ll);

                                if (ii == 2) {
                                    int center = Globals.SCREEN_WIDTH / 2;
                                    int half = cellWidthTrending / 2;
                                }
                                // arrTrendingPicture holds the YouTube video id cut from the
                                // entry's link. It is empty when the link is not a YouTube watch
                                // URL, and the card then keeps its black frame. The id also serves
                                // as the cache file name under STORAGE_PATH.
                                if (!pictureWallpaper.equals("")) {
                                    MLog.log("trending picture   " + pictureWallpaper);
                                    String filePath = Globals.STORAGE_PATH + pictureWallpaper;
                                    // Arguments for DownloadImageTask: the thumbnail URL built
                                    // from the video id, the card image's view id as text, and the
                                    // file name to cache the image under.
                                    String downloadArgs[] = {Globals.YOUTUBE_TH_PREFIX + pictureWallpaper + Globals.YOUTUBE_TH_POSTFIX_LARGE, "" + (IMG_TRENDING_PREFIX + ii), pictureWallpaper};
                                    MLog.log("File path " + filePath);
                                    // An OutOfMemoryError while decoding leaves this card without
                                    // an image instead of ending the loop over entries.
                                    try {
                                        File f = new File(filePath);
                                        if (f.exists()) {
                                            MLog.log("File path exists");
                                            // A file of 10 bytes or less counts as broken; it is
                                            // deleted and downloaded again.
                                            if (f.length() > 10) {
                                                ImageProcessingFunctions functions = new ImageProcessingFunctions();
                                                Bitmap bitmap = functions.decodeSampledBitmapFromFile(filePath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                                                // A file that exists but cannot be decoded is
                                                // deleted and downloaded again.
                                                if (bitmap == null) {
                                                    f.delete();
                                                    new DownloadImageTask().execute(downloadArgs);
                                                } else {
                                                    iv.setImageBitmap(bitmap);
                                                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                        iv.setCropToPadding(true);
                                                    }
                                                }
                                            } else {
                                                f.delete();
                                                new DownloadImageTask().execute(downloadArgs);
                                            }
                                        } else {
                                            new DownloadImageTask().execute(downloadArgs);
                                        }
                                    } catch (OutOfMemoryError e) {

                                    }
                                }
                            }
                        }
                    } else {
                        // An empty list hides the header. This happens when no entry had a title
                        // or when the stream table was empty.
                        tvTrending.setVisibility(View.GONE);
                    }
                } else
                    tvTrending.setVisibility(View.GONE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Shows or hides the RSS header and list together: what 0 hides both, and any other value
     * shows both.
     */
    Handler rssGoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 0) {
                llRssFeeds.setVisibility(View.GONE);
                tvRss.setVisibility(View.GONE);
            } else {
                llRssFeeds.setVisibility(View.VISIBLE);
                tvRss.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Inflates the layout and runs setup in the order the later steps need. storeContext sets
     * activity and the cell sizes, storeUIHandles finds the views, and only then do listeners,
     * formatting and the loaders run. The method also starts the project-list thread and the
     * native ad request before returning the root view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the framework adds the returned view to container itself.
        v = inflater.inflate(R.layout.fragment_categories, container, false);
        MLog.log("incategories");
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        // loadLocal starts the Mego ad fetch on its own thread. The reply arrives later through
        // megoAdvhandler.
        loadLocal();
        activity.olderVersion();
        // Recently Viewed and New Additions read only the local database, so they run here on the
        // UI thread and are filled before the view is returned. Trending needs the network and is
        // started on a thread.
        loadRecentlyViewed();
        loadNewAdditions();
        loadTrending();
        // loadFilter builds views, so it runs on the UI thread once the view is attached: from a
        // worker thread it threw CalledFromWrongThreadException when the screen was laid out first.
        v.post(new Runnable() {
            @Override
            public void run() {
                loadFilter();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundColor(activity.bgColor);
        } else {
            v.setBackgroundColor(activity.bgColor);
        }
        // thMain runs this fragment's run method. The name set here is the one run checks before
        // it fetches the project list.
        thMain = new Thread(this);
        thMain.setName(Globals.TH_NAME_THREAD_MAIN);
        thMain.start();


        // A native ad is requested every time the view is created. When it loads, it is drawn into
        // unifiedAdView at one and a half cells square, the same size as the filter tiles. When it
        // fails, the ad view is hidden.
        activity.adLoader = new AdLoader.Builder(activity.context, Globals.NATIVE_AD_UNIT)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        MLog.log("Unified Native Ad: " + unifiedNativeAd.getHeadline());
                        MLog.log("unified ad view" + unifiedAdView);
                        // With cellWidthTrending at 336 px, the ad area is 336 * 3 / 2 = 504 px on
                        // each side.
                        activity.populateUnifiedNativeAdView(unifiedNativeAd, unifiedAdView, cellWidthTrending * 3 / 2, cellWidthTrending * 3 / 2);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        unifiedAdView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(true)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setMediaAspectRatio(4)
                        .build())
                .build();
        // A default AdRequest with no targeting. The result arrives in the listeners set above.
        activity.adLoader.loadAd(new AdRequest.Builder().build());

        return v;
    }

    /**
     * Opens the ad's link after PostViewTask has reported the view. msg.obj is the URL, which is
     * handed to whatever app handles ACTION_VIEW for it. The activity is started here rather than
     * on the worker thread that sent the message.
     */
    Handler postViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            startActivity(i);
        }
    };

    /**
     * Shows the Mego ad from the reply FetchMegoAdvThread sends. what 0 means the request failed
     * and hides the container; what 1 carries the reply body in obj. Only a reply whose result is
     * "success" and whose value is a non-empty JSON array gets shown. A JSON error or any other
     * case hides the container.
     */
    Handler megoAdvhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                llMegoAdContainer.setVisibility(View.GONE);
            } else {
                String data = (String) msg.obj;
                if (data != null) {
                    JSONObject jsonOB;
                    try {
                        jsonOB = new JSONObject(data);
                        if (jsonOB.getString("result").equals("success")) {
                            String resultStr = jsonOB.getString("value");
                            JSONArray jsonArr = new JSONArray(resultStr);
                            MLog.log("Mego Adv: Advertising JSONARR Stream Length : " + jsonArr.length());
                            if (jsonArr.length() > 0) {
                                // With one ad the index stays 0. With several, a Random seeded
                                // with the current time picks one, so each fetch can show a
                                // different ad; for a list of 3 the index is 0, 1 or 2.
                                int idx = 0;
                                if (jsonArr.length() > 1) {
                                    Random random = new Random(System.currentTimeMillis());
                                    idx = random.nextInt(jsonArr.length());     // Generate a random index and pick that advertisement.
                                }
                                MLog.log("Advertising Index: " + idx);

                                llMegoAdContainer.setVisibility(View.VISIBLE);

                                // The ad is the screen width less eight margins, and its media are
                                // 16:9 inside one more margin on each side. On a 1080 px screen
                                // with a 16 px margin, the width is 1080 - 128 = 952, the media
                                // width 952 - 32 = 920 and the media height 920 * 9 / 16 = 517 px,
                                // using integer division.
                                int cellWidth = Globals.SCREEN_WIDTH - (int) activity.getResources().getDimension(R.dimen.margin) * 8;
                                int height = cellWidth * 9 / 16;

                                // The container's existing LayoutParams are edited in place and
                                // set back, so the margins from the layout file are kept and only
                                // width and gravity change.
                                llMegoAdContainer.setBackgroundColor(activity.bgColorDark);
                                LinearLayout.LayoutParams lpAdContainer = (LinearLayout.LayoutParams) llMegoAdContainer.getLayoutParams();
                                lpAdContainer.width = cellWidth;
                                lpAdContainer.gravity = Gravity.CENTER_HORIZONTAL;
                                llMegoAdContainer.setLayoutParams(lpAdContainer);


                                // The picture, the video frame and the video view all get the same
                                // 16:9 size. The picture starts visible and the video frame
                                // hidden, and the attachment branch below swaps them when the ad
                                // carries a video.
                                LinearLayout.LayoutParams lpAd = (LinearLayout.LayoutParams) ivMegoAd.getLayoutParams();
                                lpAd.width = cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2;
                                lpAd.height = (cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2) * 9 / 16;
                                lpAd.setMargins((int) getResources().getDimension(R.dimen.margin), (int) getResources().getDimension(R.dimen.margin), (int) getResources().getDimension(R.dimen.margin), 0);
                                ivMegoAd.setLayoutParams(lpAd);
                                ivMegoAd.setVisibility(View.VISIBLE);


                                LinearLayout.LayoutParams lpRlAd = (LinearLayout.LayoutParams) rlVideoContainer.getLayoutParams();
                                lpRlAd.width = cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2;
                                lpRlAd.height = (cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2) * 9 / 16;
                                lpRlAd.setMargins((int) getResources().getDimension(R.dimen.margin), (int) getResources().getDimension(R.dimen.margin), (int) getResources().getDimension(R.dimen.margin), 0);
                                rlVideoContainer.setLayoutParams(lpRlAd);
                                rlVideoContainer.setVisibility(View.GONE);


                                LinearLayout.LayoutParams lpAdv = (LinearLayout.LayoutParams) videoMegoAd.getLayoutParams();
                                lpAdv.width = cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2;
                                lpAdv.height = (cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2) * 9 / 16;
                                lpAdv.setMargins(0, 0, 0, 0);
                                videoMegoAd.setLayoutParams(lpAdv);
                                // Stops any video from an earlier ad before this one is set up,
                                // because the handler runs again each time loadLocal is called.
                                videoMegoAd.stopPlayback();

                                LinearLayout.LayoutParams lpTvHead = (LinearLayout.LayoutParams) tvMegoAdHead.getLayoutParams();
                                lpTvHead.width = cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2;
                                tvMegoAdHead.setLayoutParams(lpTvHead);

                                LinearLayout.LayoutParams lpTvBody = (LinearLayout.LayoutParams) tvMegoAdBody.getLayoutParams();
                                lpTvBody.width = cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2;
                                tvMegoAdBody.setLayoutParams(lpTvBody);


                                // getJSONObject and getJSONArray throw when a key is missing. An
                                // ad lacking any of these six parts therefore ends in the
                                // JSONException catch, and the container is hidden.
                                JSONObject items = jsonArr.getJSONObject(idx).getJSONObject("items");
                                JSONArray pictures = jsonArr.getJSONObject(idx).getJSONArray("pictures");
                                JSONArray urls = jsonArr.getJSONObject(idx).getJSONArray("urls");
                                JSONArray locations = jsonArr.getJSONObject(idx).getJSONArray("locations");
                                JSONArray contacts = jsonArr.getJSONObject(idx).getJSONArray("contacts");
                                JSONArray attachments = jsonArr.getJSONObject(idx).getJSONArray("attachments");

                                // Every key read here must be present, including the ones that are
                                // never shown, or getString throws and the ad is hidden. Only the
                                // item id, title and content are used further on.
                                String idSrvProductitems = items.getString("idProductitems");
                                final String title = items.getString("title");
                                final String subtitle = items.getString("subtitle");
                                final String content = items.getString("content");
                                String timestampPublish = items.getString("timestampPublish");
                                String stockCurrent = items.getString("stockCurrent");
                                String size = items.getString("size");
                                String weight = items.getString("weight");
                                String sku = items.getString("sku");
                                String price = items.getString("price");
                                String extra1 = items.getString("extra1");
                                extra1 = extra1.replace("'", "''");
                                String extra2 = items.getString("extra2");
                                extra2 = extra2.replace("'", "''");
                                String extra3 = items.getString("extra3");
                                extra3 = extra3.replace("'", "''");
                                String extra4 = items.getString("extra4");
                                extra4 = extra4.replace("'", "''");
                                String extra5 = items.getString("extra7");
                                extra5 = extra5.replace("'", "''");
                                String extra6 = items.getString("extra8");
                                extra6 = extra6.replace("'", "''");
                                String extra7 = items.getString("extra9");
                                extra7 = extra7.replace("'", "''");
                                String extra8 = items.getString("extra10");
                                extra8 = extra8.replace("'", "''");
                                String bookingPrice = items.getString("bookingPrice");
                                String Discounts_idDiscounts = items.getString("Discounts_idDiscounts");

                                tvMegoAdHead.setTextColor(activity.tvColor);
                                tvMegoAdHead.setText(title);

                                tvMegoAdBody.setTextColor(activity.tvColor);
                                tvMegoAdBody.setText(content);
                                // Only the first picture is used. Its file name comes from
                                // pathOriginal: take the last path segment, then its last two
                                // dot-separated parts. "media/p/123/banner.v2.jpg" gives "v2.jpg",
                                // "x/ad.png" stays "ad.png", and a name without a dot is kept
                                // whole.
                                if (pictures.length() > 0) {
                                    JSONObject pic = pictures.getJSONObject(0);
                                    String pathOriginal = pic.getString("pathOriginal");
                                    String pathProcessed = pic.getString("pathProcessed");
                                    String pathThumbnail = pic.getString("pathThumbnail");

                                    String[] parts = pathOriginal.split("/");
                                    parts = pathProcessed.split("/");
                                    parts = pathThumbnail.split("/");
                                    parts = pathOriginal.split("/");

                                    String filename = parts[parts.length - 1];
                                    parts = filename.split("\\.");
                                    if (parts.length > 1) {
                                        filename = parts[parts.length - 2] + "." + parts[parts.length - 1];
                                    } else {
                                        filename = parts[parts.length - 1];
                                    }

                                    String fpath = Globals.STORAGE_PATH + filename;
                                    // The target id is R.id.ivRssCover, the picture view found in
                                    // storeUIHandles, so DownloadRssImageTask puts the downloaded
                                    // image straight into ivMegoAd.
                                    String[] downloadLink = {pathOriginal, String.valueOf(R.id.ivRssCover), filename};
                                    MLog.log("File path " + fpath);
                                    try {
                                        File fl = new File(fpath);
                                        if (fl.exists()) {
                                            MLog.log("File path exists");
                                            if (fl.length() > 10) {
                                                ImageProcessingFunctions ipf = new ImageProcessingFunctions();
                                                Bitmap bmpLocal = ipf.decodeSampledBitmapFromFile(fpath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                                                // An undecodable cache file is deleted and
                                                // downloaded again; until then the view shows no
                                                // image.
                                                if (bmpLocal == null) {
                                                    fl.delete();
                                                    new DownloadRssImageTask().execute(downloadLink);
                                                }
                                                // FIT_CENTER shows the whole cached ad picture. The
                                                // download task sets CENTER_CROP when it fills the
                                                // same view.
                                                ivMegoAd.setImageBitmap(bmpLocal);
                                                ivMegoAd.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                            } else {
                                                fl.delete();
                                                new DownloadRssImageTask().execute(downloadLink);
                                            }
                                        } else {
                                            new DownloadRssImageTask().execute(downloadLink);
                                        }
                                    } catch (OutOfMemoryError ome) {

                                    }
                                }

                                // Only the first URL is used. The whole container becomes
                                // clickable: a tap posts the view to the server, opens the link
                                // after that, and logs the tap.
                                if (urls.length() > 0) {
                                    final JSONObject url = urls.getJSONObject(0);
                                    String caption = url.getString("caption");
                                    final String urlValue = url.getString("value");

                                    llMegoAdContainer.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The link opens only after PostViewTask's request has
                                            // ended, whether it succeeded or not, because the task
                                            // always sends the URL to postViewHandler.
                                            new PostViewTask(idSrvProductitems, urlValue).start();
                                            Bundle params = new Bundle();
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.MEGO_AD);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);

                                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);

                                        }
                                    });
                                }
                                // An attachment is treated as a video. The video frame replaces
                                // the picture, and the mute toggle stays hidden until the player
                                // is prepared. Only the first attachment is used, and its file
                                // name follows the same rule as the picture's.
                                if (attachments.length() > 0) {

                                    JSONObject attachment = attachments.getJSONObject(0);

                                    String caption = attachment.getString("caption");
                                    String filelink = attachment.getString("path");

                                    rlVideoContainer.setVisibility(View.VISIBLE);
                                    ivVideoMute.setVisibility(View.GONE);
                                    ivMegoAd.setVisibility(View.GONE);

                                    MLog.log("Video File Link: " + filelink);
                                    String[] parts = filelink.split("/");
                                    String filename = parts[parts.length - 1];
                                    parts = filename.split("\\.");
                                    if (parts.length > 1) {
                                        filename = parts[parts.length - 2] + "." + parts[parts.length - 1];
                                    } else {
                                        filename = parts[parts.length - 1];
                                    }

                                    String fpath = Globals.STORAGE_PATH + filename;
                                    // R.id.videoAdvertiser is the id of videoMegoAd, so
                                    // DownloadVideoAdTask plays the downloaded file in that view.
                                    String[] downloadLink = {filelink, String.valueOf(R.id.videoAdvertiser), filename};


                                    // Each time the video is prepared, it starts muted, with the
                                    // mute icon and the tag "M". A tap switches between silence
                                    // and volume 0.7, and the view's tag records the state as "M"
                                    // or "U".
                                    videoMegoAd.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(final MediaPlayer mp) {
                                            mp.setVolume(0, 0);
                                            ivVideoMute.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_mute));
                                            ivVideoMute.setTag("M");
                                            ivVideoMute.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (ivVideoMute.getTag().equals("M")) {
                                                        mp.setVolume(0.7f, 0.7f);
                                                        ivVideoMute.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_unmute));
                                                        ivVideoMute.setTag("U");
                                                    } else {
                                                        mp.setVolume(0, 0);
                                                        ivVideoMute.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_mute));
                                                        ivVideoMute.setTag("M");
                                                    }
                                                }
                                            });
                                            ivVideoMute.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    videoMegoAd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            // Loops the ad: 2000 ms after each completion, the
                                            // fragment's one Timer (cancelled in onDetach) seeks to
                                            // the start and plays again from the timer's own thread.
                                            if (timer == null)
                                                timer = new Timer();
                                            timer.schedule(new TimerTask() {

                                                @Override
                                                public void run() {
                                                    videoMegoAd.seekTo(0);
                                                    videoMegoAd.start();
                                                }
                                            }, 2000);

                                        }
                                    });
                                    // A cached file over 10 bytes plays at once. A smaller file is
                                    // deleted and, like a missing file, downloaded by
                                    // DownloadVideoAdTask, which plays it when done.
                                    try {
                                        File fl = new File(fpath);
                                        if (fl.exists()) {
                                            MLog.log("Video File path exists");
                                            if (fl.length() > 10) {
                                                MLog.log("Video File Path: " + fpath);
                                                videoMegoAd.setVideoPath(fpath);
                                                videoMegoAd.start();
                                            } else {
                                                fl.delete();
                                                new DownloadVideoAdTask().execute(downloadLink);
                                            }
                                        } else {
                                            new DownloadVideoAdTask().execute(downloadLink);
                                        }
                                    } catch (OutOfMemoryError ome) {

                                    }
                                }


                            } else {
                                // A success reply with an empty array also hides the container.
                                llMegoAdContainer.setVisibility(View.GONE);
                            }
                        } else {
                            llMegoAdContainer.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        llMegoAdContainer.setVisibility(View.GONE);
                    }
                } else {
                    llMegoAdContainer.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Stores the hosting activity and derives the cell sizes. Take a 1080 px screen with a margin
     * of 24 px after dpToPixels: cellWidthTrending is 1080 / 3 - 24 = 336 px, and txtHeightRecent
     * is 336 / 7 = 48 px. txtHeightRecent is the bottom margin under Recently Viewed and New
     * Additions cards.
     */
    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();
        // Three square cells to a screen width, less the margin. The filter tiles and the native
        // ad are one and a half cells wide.
        cellWidthTrending = Globals.SCREEN_WIDTH / 3 - activity.dpToPixels(Globals.MARGIN);
        // Two pixels: the top and right margin of each card's title and view-count lines.
        ivSpaceTrending = 2;
        txtHeightRecent = cellWidthTrending / 7;
    }

    /**
     * Finds in the inflated v every view the other methods use. It must run after inflation and
     * before assignUIListeners and formatUI, which dereference these fields.
     */
    @Override
    public void storeUIHandles() {
        svMulti = (MultiScrollVew) v.findViewById(R.id.svMulti);
        // MultiScrollVew looks up none of its rows, so they are assigned here.
        svMulti.llTrending = (LinearLayout) v.findViewById(R.id.llTrending);
        svMulti.llRecentlyViewed = (LinearLayout) v.findViewById(R.id.llRecentlyViewed);
        svMulti.llRecentlyAdded = (LinearLayout) v.findViewById(R.id.llRecentlyAdded);
        tvNot = (TextView) v.findViewById(R.id.tvNot);
        videos = (ImageView) v.findViewById(R.id.videos);
        lyrics = (ImageView) v.findViewById(R.id.lyrics);
        copy_share = (ImageView) v.findViewById(R.id.copy_share);
        search_songs = (ImageView) v.findViewById(R.id.search_songs);
        filter_artist = (ImageView) v.findViewById(R.id.filter_artist);
        tvTrending = (TextView) v.findViewById(R.id.tvTrending);
        tvRecentlyViewed = (TextView) v.findViewById(R.id.tvRecentlyViewed);
        newAdditions = (TextView) v.findViewById(R.id.newAdditions);
        llMegoAdContainer = (LinearLayout) v.findViewById(R.id.llMegoAdContainer);
        // The house ad's image and video carry the ids its download tasks look up.
        ivMegoAd = (ImageView) v.findViewById(R.id.ivRssCover);
        rlVideoContainer = (RelativeLayout) v.findViewById(R.id.rlVideoContainer);
        videoMegoAd = (VideoView) v.findViewById(R.id.videoAdvertiser);
        ivVideoMute = (ImageView) v.findViewById(R.id.ivVideoMute);
        tvMegoAdHead = (TextView) v.findViewById(R.id.tvMegoAdHead);
        tvMegoAdBody = (TextView) v.findViewById(R.id.tvMegoAdBody);
        llAdContainer = (LinearLayout) v.findViewById(R.id.llAdContainer);
        filterText = (TextView) v.findViewById(R.id.filterText);
        llGridView = (LinearLayout) v.findViewById(R.id.llGridView);
        gridview = (GridView) v.findViewById(R.id.gridview);
        llFilter = (LinearLayout) v.findViewById(R.id.llFilter);
        llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
        tvRss = (TextView) v.findViewById(R.id.tvRss);
        llRssFeeds = (LinearLayout) v.findViewById(R.id.llRssFeeds);
    }

    /**
     * Wires the five fixed tiles and the tvNot link. Each tile adds its screen on top of flMain
     * with add rather than replace, so this fragment stays beneath it and shows again when the
     * back stack pops. Each tile also logs an analytics event naming it.
     */
    @Override
    public void assignUIListeners() {
        videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fmntMgr = activity.fragMgr;
                FragmentTransaction fmntTxn = fmntMgr.beginTransaction();
                FragmentPlayer fmntPlay = new FragmentPlayer();
                // The player opens on the fixed default stream and item from Globals, with
                // playback enabled.
                fmntPlay.idStream = Globals.ID_STREAM;
                fmntPlay.idItem = Globals.ID_ITEM;
                fmntPlay.serverStreamId = Globals.SERVERSTREAM_ID;
                fmntPlay.lastTitle = "Songs";
                fmntPlay.playEnabled = true;
                fmntTxn.add(R.id.flMain, fmntPlay, FragmentPlayer.NAME).addToBackStack(FragmentPlayer.NAME).commit();

                Bundle params = new Bundle();
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.VIDEO_PLAY_TILE);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                MLog.log("video tile clicked");
            }
        });

        lyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fmntMgr = activity.fragMgr;
                FragmentTransaction fmntTxn = fmntMgr.beginTransaction();
                FragmentDetails fmntDetails = new FragmentDetails();
                fmntDetails.idItem = Globals.ID_ITEM;
                fmntDetails.idStream = Globals.ID_STREAM;
                fmntDetails.serverStreamId = Globals.SERVERSTREAM_ID;
                fmntDetails.lastTitle = getString(R.string.app_display_name);
                fmntDetails.parentTitle = "Lyrics";
                // With no record list and enableAll true, the details screen is not limited to a
                // subset. The row cards instead pass their own list with enableAll false.
                fmntDetails.selectedRecords = null;
                fmntDetails.enableAll = true;
                fmntTxn.add(R.id.flMain, fmntDetails, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();

                Bundle params = new Bundle();
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.LYRICS_SHOW_TILE);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                MLog.log("lyrics tile clicked");
            }
        });
        copy_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fmntMgr = activity.fragMgr;
                FragmentTransaction fmntTxn = fmntMgr.beginTransaction();
                FragmentDetails fmntDetails = new FragmentDetails();
                fmntDetails.idItem = Globals.ID_ITEM;
                fmntDetails.idStream = Globals.ID_STREAM;
                fmntDetails.serverStreamId = Globals.SERVERSTREAM_ID;
                fmntDetails.lastTitle = getString(R.string.app_display_name);
                fmntDetails.parentTitle = "Video";
                fmntDetails.selectedRecords = null;
                fmntDetails.enableAll = true;
                // Same screen as the lyrics tile, opened in copy-and-share mode and titled
                // "Video".
                fmntDetails.isCopyShare = true;
                fmntTxn.add(R.id.flMain, fmntDetails, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();

                Bundle params = new Bundle();
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.COPY_SHARE_TILE);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                MLog.log("copy share tile clicked");
            }
        });
        search_songs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSearched fmntSearched = new FragmentSearched();
                activity.fragMgr.beginTransaction().add(R.id.flMain, fmntSearched, FragmentSearched.NAME).addToBackStack(FragmentSearched.NAME).commit();

                Bundle params = new Bundle();
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.SEARCH_SONGS_TILE);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                MLog.log("search songs tile clicked");
            }
        });
        filter_artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFilters fmntFilters = new FragmentFilters();
                activity.fragMgr.beginTransaction().add(R.id.flMain, fmntFilters, FragmentFilters.NAME).addToBackStack(FragmentFilters.NAME).commit();

                Bundle params = new Bundle();
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.FILTER_ARTIST_TILE);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                MLog.log("filter artist tile clicked");
            }
        });
        // Opens a manufacturer-specific autostart or startup-manager settings screen for the five
        // manufacturers that formatUI also checks. The analytics event is sent whether or not a
        // screen opened, and any exception is logged and swallowed.
        tvNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    String manufacturer = Build.MANUFACTURER;

                    if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                    } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                    } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                    } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                    }

                    // queryIntentActivities checks that an installed activity matches first, so a
                    // device without that screen does nothing instead of throwing
                    // ActivityNotFoundException.
                    List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() > 0) {
                        startActivity(intent);
                    }

                    Bundle params = new Bundle();
                    params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.NOTF_NOT_RECIEVED);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                    params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                    activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                } catch (Exception e) {
                    Log.e("exc", String.valueOf(e));
                }
            }
        });

    }

    /**
     * Shows tvNot only for the same five manufacturers that its click handler targets, creates the
     * empty RSS lists, and puts the native ad layout into llAdContainer, leaving the container
     * hidden. The ad view is inflated with a null parent, so llAdContainer's addView supplies its
     * layout params.
     */
    @Override
    public void formatUI() {
        try {
            tvNot.setVisibility(View.GONE);

            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;


            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                tvNot.setVisibility(View.VISIBLE);
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                tvNot.setVisibility(View.VISIBLE);
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                tvNot.setVisibility(View.VISIBLE);
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                tvNot.setVisibility(View.VISIBLE);
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                tvNot.setVisibility(View.VISIBLE);
            }
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("exc", String.valueOf(e));
        }

        arrRssTitles = new ArrayList<String>();
        arrRssDesc = new ArrayList<String>();
        LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        unifiedAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.unified_ad_view, null);
        llAdContainer.addView(unifiedAdView);
        llAdContainer.setVisibility(View.GONE);
    }

    /**
     * Trims one trailing ", " from the selected filters before storing them, so "A:1, B:2, "
     * becomes "A:1, B:2". A string without that ending is not written back at all. The method then
     * cancels the timer that loops the ad video, and purge drops its cancelled tasks.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (activity != null) {
            String selectedFilters = activity.getSelectedFilters();
            if (selectedFilters != null && selectedFilters.endsWith(", ")) {
                selectedFilters = selectedFilters.substring(0, selectedFilters.length() - 2);
                activity.modifySelectedFilterToDB(selectedFilters);
            }
        }
        if (timer != null){
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Posts a project-list request on thMain and turns the reply into activity.zcList. It looks at
     * each productstream whose name contains "all apps" in any case. It keeps items whose extra9
     * is part of Globals.CUSTOMER_NAME and whose extra10 tags share at least one tag with
     * Globals.TAGS. For each kept app it reads the active date range value, the icon and the link.
     * A failed request or a reply other than success leaves zcList unchanged.
     */
    @Override
    public void run() {
        // Gives this thread a Looper. Looper.prepare throws if a thread calls it twice; thMain
        // calls it once.
        Looper.prepare();

        String threadName = Thread.currentThread().getName();
        String[] params = threadName.split(";");
        // Only a thread named TH_NAME_THREAD_MAIN does any work; any other thread running this
        // method just returns.
        if (threadName.equals(Globals.TH_NAME_THREAD_MAIN)) {

            String result = null;

            // Timeouts come from LaunchActivity. A timeout or any other failure is caught below
            // and leaves result null.
            HttpParams parms = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(parms, LaunchActivity.CONN_TIMEOUT);
            HttpConnectionParams.setSoTimeout(parms, LaunchActivity.SOCK_TIMEOUT);
            HttpClient client = new DefaultHttpClient(parms);

            // Calling New Projects API
            HttpPost httppost = new HttpPost(Globals.API_NEW_STREAMS);

            // The body is a one-element JSON array written by hand and sent as the form field
            // "params".
            String json = "[{" +
                    "\"idProject\": \"" + Globals.PID_PROJECTS + "\"" +
                    ", \"idCountry\": \"" + 1 + "\"" +
                    ", \"idState\": \"" + 13 + "\"" +
                    ", \"idCity\": \"" + 147 + "\"" +
                    "}]";

            List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
            parameters.add(new BasicNameValuePair("params", json));

            MLog.log("New Projects API=" + json);

            try {
                httppost.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse response = client.execute(httppost);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                result = out.toString();

                MLog.log("New Projects result = " + result);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The connection manager is shut down on every path, after the reply body has been
            // copied into memory.
            client.getConnectionManager().shutdown();
            if (result != null) {
                try {
                    JSONObject jObj = null;
                    jObj = new JSONObject(result);
                    if (jObj.getString("result").equals("success")) {
                        String value = jObj.getString("value");
                        JSONArray jr = new JSONArray(value);
                        // The apps kept below replace activity.zcList, which FragmentAppsList shows.
                        List<ZonConApp> apps = new ArrayList<ZonConApp>();
                        for (int i = 0; i < jr.length(); i++) {
                            JSONObject j1 = jr.getJSONObject(i);

                            if (j1.has("productstream")) {
                                JSONObject productstream = j1.getJSONObject("productstream");
                                String idStreamContainer = productstream.getString("idProductstreamContainer");

                                String nameStream = productstream.getString("name");
                                MLog.log("Namestream " + nameStream);

                                // This is a contains check, not equals, so a stream named "All
                                // Apps Extra" also qualifies.
                                if (nameStream.toLowerCase().contains("all apps")) {

                                    MLog.log("Projects Object : " + j1.toString());
                                    JSONArray jObjectProjectItems = j1.getJSONArray("productitems");

                                    for (int projIndex = 0; projIndex < jObjectProjectItems.length(); projIndex++) {
                                        JSONObject jObjectItem = jObjectProjectItems.getJSONObject(projIndex).getJSONObject("items");
                                        JSONArray jObjectImages = jObjectProjectItems.getJSONObject(projIndex).getJSONArray("pictures");
                                        JSONArray jArrayUrls = jObjectProjectItems.getJSONObject(projIndex).getJSONArray("urls");

                                        String id = jObjectItem.getString("idProductitems");
                                        String title = jObjectItem.getString("title");
                                        String subtitle = jObjectItem.getString("subtitle");
                                        String description = jObjectItem.getString("content");
                                        String extra1 = jObjectItem.getString("extra1");
                                        String extra2 = jObjectItem.getString("extra2");
                                        String extra9 = jObjectItem.getString("extra9");
                                        String extra10 = jObjectItem.getString("extra10");
                                        // Tags are separated by a comma and one space, so "music,
                                        // kids" gives [music, kids]. The comparison below trims
                                        // and lowercases both sides, so " Music" matches "music".
                                        String[] tagsFromServer = extra10.split(", ");

                                        // This is a contains check: an item whose extra9 is empty
                                        // matches every customer name, and a short value matches
                                        // any name that includes it.
                                        if (Globals.CUSTOMER_NAME.toLowerCase().contains(extra9.toLowerCase())) {
                                            Boolean tagMatchFound = false;
                                            MLog.log("Tags : " + extra10);
                                            MLog.log("App Tags : " + Globals.TAGS);
                                            // The loops do not stop at the first match;
                                            // tagMatchFound only records that at least one pair
                                            // was equal.
                                            for (int k = 0; k < tagsFromServer.length; k++) {
                                                for (int h = 0; h < Globals.TAGS.length; h++) {
                                                    if (Globals.TAGS[h].toLowerCase().trim().equals(tagsFromServer[k].toLowerCase().trim())) {
                                                        tagMatchFound = true;
                                                    }
                                                }
                                            }
                                            if (tagMatchFound) {
                                                ZonConApp app = new ZonConApp();
                                                app.name = title;
                                                app.extra1 = extra1;

                                                // extra1 holds "day/month-day/month" ranges and extra2 the matching
                                                // values, both separated by ';'
                                                String[] adDatesFull = extra1.split(";");
                                                String[] adDaysFull = extra2.split(";");
                                                // Ranges and values pair up by position, so both
                                                // lists must have the same count; otherwise no range
                                                // is checked and this loop leaves app.extra2
                                                // untouched. "1/1-31/1;1/6-30/6" with "A;B" pairs
                                                // the January range with A and the June range with
                                                // B.
                                                if (adDatesFull.length == adDaysFull.length) {
                                                    // Every range that covers today overwrites
                                                    // app.extra2, so when several match, the value of
                                                    // the last one in the list wins.
                                                    for (int l = 0; l < adDatesFull.length; l++) {
                                                        // Empty pieces, such as the one between two adjacent
                                                        // ';' characters, are skipped.
                                                        if (adDatesFull[l].length() > 0) {
                                                            String defaultStartDay = "";
                                                            String defaultStartMonth = "";
                                                            String defaultEndDay = "";
                                                            String defaultEndMonth = "";
                                                            String dateDayMonth = adDatesFull[l];
                                                            String[] dateParts = dateDayMonth.split("-");
                                                            // A range that does not split into exactly two "d/m"
                                                            // halves keeps empty strings for its day and month
                                                            // parts, and is skipped.
                                                            if (dateParts.length == 2) {
                                                                String startDate = dateParts[0];
                                                                String endDate = dateParts[1];
                                                                String[] daysParts = startDate.split("/");
                                                                if (daysParts.length == 2) {
                                                                    defaultStartDay = daysParts[0];
                                                                    defaultStartMonth = daysParts[1];
                                                                }
                                                                daysParts = endDate.split("/");
                                                                if (daysParts.length == 2) {
                                                                    defaultEndDay = daysParts[0];
                                                                    defaultEndMonth = daysParts[1];
                                                                }
                                                            }
                                                            if (defaultStartMonth.equals("") || defaultEndMonth.equals(""))
                                                                continue;
                                                            // getDate is the day of the month and getMonth
                                                            // counts from 0, hence the + 1. On 3 May, dayZC is 3
                                                            // and monZC is 5.
                                                            Date currentDate = Calendar.getInstance().getTime();
                                                            int dayZC = currentDate.getDate();
                                                            int monZC = currentDate.getMonth() + 1;
                                                            MLog.log("ZC " + defaultStartDay + "/" + defaultStartMonth + "-" + defaultEndDay + "/" + defaultEndMonth);
                                                            MLog.log("ZC " + dayZC + "/" + monZC);
                                                            // A range spanning months matches the start month from
                                                            // its start day, the months between, and the end month
                                                            // up to its end day. For example, "25/3-5/5" matches 28
                                                            // March, all of April and 3 May. A range whose end month
                                                            // comes before its start month, such as "20/12-10/1",
                                                            // runs over the turn of the year.
                                                            if (Integer.parseInt(defaultEndMonth) > Integer.parseInt(defaultStartMonth)) {
                                                                if (monZC == Integer.parseInt(defaultStartMonth) && dayZC >= Integer.parseInt(defaultStartDay)) {
                                                                    app.extra2 = adDaysFull[l];
                                                                }
                                                                if (monZC == Integer.parseInt(defaultEndMonth) && dayZC <= Integer.parseInt(defaultEndDay)) {
                                                                    app.extra2 = adDaysFull[l];
                                                                }
                                                                if (monZC > Integer.parseInt(defaultStartMonth) && monZC < Integer.parseInt(defaultEndMonth)) {
                                                                    app.extra2 = adDaysFull[l];
                                                                }
                                                            } else if (Integer.parseInt(defaultEndMonth) == Integer.parseInt(defaultStartMonth)) {
                                                                // Same-month range: "5/6-20/6" matches 5 to 20 June
                                                                // inclusive, so 12 June matches and 21 June does
                                                                // not.
                                                                if (monZC == Integer.parseInt(defaultStartMonth) && dayZC >= Integer.parseInt(defaultStartDay) && dayZC <= Integer.parseInt(defaultEndDay)) {
                                                                    app.extra2 = adDaysFull[l];
                                                                }
                                                            } else if ((monZC == Integer.parseInt(defaultStartMonth) && dayZC >= Integer.parseInt(defaultStartDay)) || monZC > Integer.parseInt(defaultStartMonth)
                                                                    || (monZC == Integer.parseInt(defaultEndMonth) && dayZC <= Integer.parseInt(defaultEndDay)) || monZC < Integer.parseInt(defaultEndMonth)) {
                                                                // Trace for "20/12-10/1": 25 December matches on the
                                                                // start month and 5 January on the end month. 15
                                                                // January fails all four tests, since month 1 is
                                                                // neither after 12 nor before 1, and day 15 is past
                                                                // 10.
                                                                app.extra2 = adDaysFull[l];
                                                            }

                                                        }
                                                    }
                                                }
                                                // Only the first picture is used; its processed path
                                                // becomes the icon URL.
                                                if (jObjectImages.length() > 0) {
                                                    for (int m = 0; m < 1; m++) {
                                                        JSONObject jObjectImage = jObjectImages.getJSONObject(m);
                                                        String pathOriginal = jObjectImage.getString("pathOriginal");
                                                        String pathProcessed = jObjectImage.getString("pathProcessed");
                                                        String pathThumbnail = jObjectImage.getString("pathThumbnail");
                                                        app.urlIcon = pathProcessed;
                                                    }
                                                }
                                                // Each URL entry overwrites urlDownload, so the last
                                                // entry's value is the one kept.
                                                if (jArrayUrls.length() > 0) {
                                                    for (int m = 0; m < jArrayUrls.length(); m++) {
                                                        JSONObject jObjectUrl = jArrayUrls.getJSONObject(m);
                                                        String caption = jObjectUrl.getString("caption");
                                                        String urlValue = jObjectUrl.getString("value");
                                                        app.urlDownload = urlValue;
                                                    }
                                                }
                                                apps.add(app);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                        // Assigned only after the whole reply has been parsed. A JSONException
                        // part way through leaves the previous list in place.
                        activity.zcList = apps;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void setRunFlag(Boolean flag) {
        RUN_FLAG = flag;
    }

    /**
     * Clears the click guard that the tile and row clicks set, then fetches the house ad.
     * FragmentList and FragmentDetails call it on the screen left underneath, which then shows a
     * fresh ad.
     */
    public void loadLocal() {
        activity.zc.IS_CLICKED = false;
        new FetchMegoAdvThread().start();
    }

    /**
     * Rebuilds the Recently Viewed row from the RECENTLY_VIEWED rows FragmentPlayer writes, whose
     * TITLE is the local stream id and SUB the local item id. A row whose stream or item is gone
     * gets no card, and the header shows only when a card is built.
     */
    public void loadRecentlyViewed() {
        // Clearing the row and hiding the header first means the method can be called again and
        // rebuilds from scratch.
        svMulti.llRecentlyViewed.removeAllViews();
        tvRecentlyViewed.setVisibility(View.GONE);
        HashMap<String, String> filter = new HashMap<>();
        filter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_RECENTLY_VIEWED);
        ArrayList<HashMap<String, String>> recentRecords = new ArrayList<>();
        if (activity.dbC != null && activity.dbC.isOpen()) {
            activity.dbC.isAvailale();
            recentRecords = activity.dbC.retrieveRecords(filter);
        }
        // FragmentPlayer appends rows and drops the first as the oldest, so newest first is the
        // reverse order.
        Collections.reverse(recentRecords);
        // One list is shared by every card's FragmentDetails, as in the other rows.
        final ArrayList<HashMap<String, String>> selectedRecords = new ArrayList<>();
        for (int i = 0; i < recentRecords.size(); i++) {
            HashMap<String, String> streamFilter = new HashMap<>();
            streamFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
            // TITLE and SUB hold local row ids, so both lookups filter on DB_COL_ID, not on the
            // server id.
            streamFilter.put(Globals.DB_COL_ID, recentRecords.get(i).get(Globals.DB_COL_TITLE));
            HashMap<String, String> itemFilter = new HashMap<>();
            itemFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
            itemFilter.put(Globals.DB_COL_ID, recentRecords.get(i).get(Globals.DB_COL_SUB));
            ArrayList<HashMap<String, String>> streamRecords = new ArrayList<>();
            ArrayList<HashMap<String, String>> itemRecords = new ArrayList<>();
            if (activity.dbC != null && activity.dbC.isOpen()) {
                activity.dbC.isAvailale();
                streamRecords = activity.dbC.retrieveRecords(streamFilter);
                itemRecords = activity.dbC.retrieveRecords(itemFilter);
            }
            if (streamRecords.size() < 1 || itemRecords.size() < 1)
                continue;
            HashMap<String, String> itemRecord = itemRecords.get(0);
            selectedRecords.add(itemRecord);
            // The details screen works with server ids: the stream's and the item's SRV_ID, plus
            // the item's server stream id from EXTRA_6.
            final String idStream = streamRecords.get(0).get(Globals.DB_COL_SRV_ID);
            final String idItem = itemRecord.get(Globals.DB_COL_SRV_ID);
            final String serverStreamId = itemRecord.get(Globals.DB_COL_EXTRA_6);
            String videoUrl = itemRecord.get(Globals.DB_COL_EXTRA_2);
            // The same video id rule as the other rows: the text after "v=", cut at "&" or "#".
            String videoId = "";
            if (videoUrl != null && videoUrl.contains("v=") && videoUrl.toLowerCase().contains("youtube"))
                videoId = videoUrl.substring(videoUrl.indexOf("v=") + 2).split("[&#]")[0];

            LinearLayout ll = new LinearLayout(activity.context);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(cellWidthTrending, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first card gets the full margin on its left and the others half. Every card has
            // txtHeightRecent below it.
            llParams.setMargins(activity.dpToPixels(Globals.MARGIN) / (i == 0 ? 1 : 2), 0, activity.dpToPixels(Globals.MARGIN) / 2, txtHeightRecent);
            ll.setLayoutParams(llParams);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.zc.IS_CLICKED = true;
                        FragmentDetails fD = new FragmentDetails();
                        fD.idStream = idStream;
                        fD.idItem = idItem;
                        fD.serverStreamId = serverStreamId;
                        fD.lastTitle = getString(R.string.app_display_name);
                        fD.parentTitle = "Recently Viewed";
                        fD.selectedRecords = selectedRecords;
                        fD.enableAll = false;
                        activity.fragMgr.beginTransaction().add(R.id.flMain, fD, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();
                    } catch (IllegalStateException e) {
                        activity.zc.IS_CLICKED = false;
                    }
                }
            });

            ImageView iv = new ImageView(activity.context);
            iv.setLayoutParams(new LinearLayout.LayoutParams(cellWidthTrending, cellWidthTrending));
            // The id lets DownloadImageTask find this card later. Until then the image shows its
            // black background.
            iv.setId(IMG_RECENTLY_PREFIX + i);
            iv.setBackgroundColor(activity.getResources().getColor(R.color.black));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ll.addView(iv);

            TextView tv = new TextView(activity.context);
            tv.setPadding(activity.dpToPixels(Globals.MARGIN / 2), activity.dpToPixels(Globals.MARGIN / 2), activity.dpToPixels(Globals.MARGIN / 2), 0);
            tv.setTextColor(getResources().getColor(activity.isDay ? R.color.title_text : R.color.white));
            tv.setText(activity.title.equals("English") ? itemRecord.get(Globals.DB_COL_TITLE) : itemRecord.get(Globals.DB_COL_SUB));
            tv.setTextSize(13);
            tv.setLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            ll.addView(tv);
            svMulti.AddChildToLinearLayout(svMulti.llRecentlyViewed, ll);

            tvRecentlyViewed.setVisibility(View.VISIBLE);
            tvRecentlyViewed.setTextColor(getResources().getColor(activity.isDay ? R.color.black : R.color.white));
            tvRecentlyViewed.setTypeface(null, Typeface.BOLD);

            // The thumbnail is cached under STORAGE_PATH by video id, as in the other rows. A
            // missing, tiny or undecodable file is downloaded again into this card's view id.
            if (!videoId.equals("")) {
                String filePath = Globals.STORAGE_PATH + videoId;
                Bitmap bitmap = null;
                if (new File(filePath).length() > 10)
                    bitmap = new ImageProcessingFunctions().decodeSampledBitmapFromFile(filePath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                if (bitmap != null)
                    iv.setImageBitmap(bitmap);
                else
                    new DownloadImageTask().execute(Globals.YOUTUBE_TH_PREFIX + videoId + Globals.YOUTUBE_TH_POSTFIX_LARGE, "" + (IMG_RECENTLY_PREFIX + i), videoId);
            }
        }
    }

    /**
     * Starts FetchTrending, which fills the Trending row through trendingHandler and then starts
     * the tags sync (FetchFilterHash).
     */
    public void loadTrending() {
        new FetchTrending().start();
    }

    /**
     * Builds the New Additions row from the local database on the UI thread. It takes the chosen
     * stream's items marked "D" in EXTRA_5 and shows at most the first five, in the order the
     * database returns them. A missing database, no stream records or no matching item hides the
     * header and returns early.
     */
    public void loadNewAdditions() {
        MLog.log("loading recently added ");
        svMulti.llRecentlyAdded.removeAllViews();
        newAdditions.setVisibility(View.VISIBLE);

        HashMap<String, String> filter = new HashMap<>();
        filter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);

        ArrayList<HashMap<String, String>> streamRecords = null;
        if (activity.dbC != null && activity.dbC.isOpen()) {
            activity.dbC.isAvailale();
            streamRecords = activity.dbC.retrieveRecords(filter);
        }
        if (streamRecords == null) {
            newAdditions.setVisibility(View.GONE);
            MLog.log("recently added records null") ;
            return;
        }

        if (streamRecords.size() < 1) {
            newAdditions.setVisibility(View.GONE);
            MLog.log("recently added records 0") ;

            return;
        }
        // Use the static songs stream, falling back to the first stream
        int streamPosition = 0;
        for (int k = 0; k < streamRecords.size(); k++) {
            HashMap<String, String> streamRecord = streamRecords.get(k);
            if (streamRecord.get(Globals.DB_COL_NAME).equalsIgnoreCase("songs::static")) {
                streamPosition = k;
                break;
            }

        }
        final HashMap<String, String> streamRecord = streamRecords.get(streamPosition);

        String streamName = streamRecord.get(Globals.DB_COL_NAME);

        final String streamId = streamRecord.get(Globals.DB_COL_ID);
        final String idStream = streamRecord.get(Globals.DB_COL_SRV_ID);

        HashMap<String, String> itemFilter = new HashMap<>();
        itemFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
        itemFilter.put(Globals.DB_COL_FOREIGN_KEY, streamId);
        // "D" is the EXTRA_5 value insertTagsIntoDB would write for a stream name without
        // "static", and "S" the value for one with it. Only "D" items appear in this row.
        itemFilter.put(Globals.DB_COL_EXTRA_5, "D");
        ArrayList<HashMap<String, String>> itemRecords = null;
        if (activity.dbC != null && activity.dbC.isOpen()) {
            activity.dbC.isAvailale();
            itemRecords = activity.dbC.retrieveRecords(itemFilter);
        }
        if (itemRecords == null) {
            newAdditions.setVisibility(View.GONE);
            return;
        }

        if (itemRecords.size() < 1) {
            newAdditions.setVisibility(View.GONE);
            return;
        }

        // Holds the items that get a card, at most five. Every card's FragmentDetails shares it as
        // its record list.
        final ArrayList<HashMap<String, String>> selectedRecords = new ArrayList<HashMap<String, String>>();


        for (int i = 0; i < itemRecords.size(); i++) {

            // At most five cards: with 8 matching items, only indexes 0 to 4 are shown.
            if (i >= 5) break;
            final HashMap<String, String> itemRecord = itemRecords.get(i);
            selectedRecords.add(itemRecord);

            final String title = itemRecord.get(Globals.DB_COL_TITLE);

            String desc = itemRecord.get(Globals.DB_COL_EXTRA_1);

            final String idItem = itemRecord.get(Globals.DB_COL_SRV_ID);

            final String videoUrl = itemRecord.get(Globals.DB_COL_EXTRA_2);

            final String rtl = itemRecord.get(Globals.DB_COL_SUB);
            String vidId = "";
            final String serverStreamId = itemRecord.get(Globals.DB_COL_EXTRA_6);
            String thumbUrlRecent = "";

            if (videoUrl.contains("v=") && videoUrl.toLowerCase().contains("youtube")) {
                vidId = videoUrl.substring(videoUrl.indexOf("v=") + 2);
                int j = vidId.indexOf("&");
                if (vidId.contains("&")) {
                    vidId = vidId.substring(0, j);
                }

                MLog.log("ID Video requiredString : " + vidId);
                thumbUrlRecent = "https://img.youtube.com/vi/" + vidId + "/1.jpg";
            }
            MLog.log("Title = " + title);

            String requiredString;
            // Video id from a YouTube watch URL: the text after "v=", cut at the first "&", or
            // else at the first "#". "...watch?v=xy7#t" gives "xy7". An empty cut, or a URL that
            // is not a YouTube watch link, falls back to the whole URL.
            if (videoUrl.contains("v=") && videoUrl.toLowerCase().contains("youtube")) {
                requiredString = videoUrl.substring(videoUrl.indexOf("v=") + 2);
                int j = requiredString.indexOf("&");
                if (requiredString.contains("&")) {
                    requiredString = requiredString.substring(0, j);
                } else {
                    if (requiredString.contains("#")) {
                        j = requiredString.indexOf("#");
                        requiredString = requiredString.substring(0, j);
                    }

                }

                MLog.log("ID Video requiredString : " + requiredString);
                if (requiredString.equals("")) {
                    requiredString = videoUrl;
                }

            } else {
                requiredString = videoUrl;
            }
            final String videoId = requiredString;

            final LinearLayout ll = new LinearLayout(activity.context);
            final LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The first card gets the full left margin. The last card, at index min(count, 5) - 1,
            // gets the full right margin and no bottom margin. The others get half on each side.
            // With 3 items the last index is 2; a single item takes the first branch.
            if (i == 0) {
                llParams.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN) / 2, txtHeightRecent);

            } else if (i == Math.min(itemRecords.size(), 5) - 1) {
                llParams.setMargins(activity.dpToPixels(Globals.MARGIN) / 2, activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN), 0);

            } else {
                llParams.setMargins(activity.dpToPixels(Globals.MARGIN) / 2, activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN) / 2, txtHeightRecent);

            }


            ll.setPadding(0, 0, 0, 0);

            ll.setLayoutParams(llParams);
            ll.setOrientation(LinearLayout.VERTICAL);

            // Opens details for this item with navigation limited to the New Additions records.
            // The analytics event carries the title.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.zc.IS_CLICKED = true;
                        FragmentTransaction tx = activity.fragMgr.beginTransaction();
                        FragmentDetails fD = new FragmentDetails();
                        fD.idStream = idStream;
                        fD.idItem = idItem;
                        fD.serverStreamId = serverStreamId;
                        fD.lastTitle = getString(R.string.app_display_name);
                        fD.parentTitle = "New Additions";
                        fD.selectedRecords = selectedRecords;
                        fD.enableAll=false;
                        tx.add(R.id.flMain, fD, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();
                        MLog.log("iditem & idstream" + idItem + "====" + idStream + "====" + serverStreamId +String.valueOf(selectedRecords));

                        Bundle newAdditionsTrending = new Bundle();
                        newAdditionsTrending.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                        newAdditionsTrending.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.NEW_ADDITIONS);
                        newAdditionsTrending.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
                        newAdditionsTrending.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, newAdditionsTrending);
                    } catch (java.lang.IllegalStateException e) {

                    }
                }
            });

            RelativeLayout innerLayout = new RelativeLayout(activity.context);
            LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            innerParams.setMargins(0, 0, 0, 0);
            innerLayout.setLayoutParams(innerParams);

            ll.addView(innerLayout);
            ImageView thumbnailImage = new ImageView(activity.context);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(cellWidthTrending, cellWidthTrending);
            imageParams.setMargins(0, 0, 0, 0);
            thumbnailImage.setLayoutParams(imageParams);
            // The id, 6000 plus the index, is passed as text to DownloadImageTask so the thumbnail
            // lands in this view.
            thumbnailImage.setId(IMG_RECENTLY_ADDED_PREFIX + i);
            thumbnailImage.setBackgroundColor(activity.getResources().getColor(R.color.black));

            thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                thumbnailImage.setCropToPadding(true);
            }
            innerLayout.addView(thumbnailImage);

            if (activity.isDay) {
                newAdditions.setTextColor(getResources().getColor(R.color.title_text));}
            else
            {
                newAdditions.setTextColor(getResources().getColor(R.color.white));
            }
            newAdditions.setTypeface(null, Typeface.BOLD);

            TextView descText = new TextView(activity.context);
            LinearLayout.LayoutParams descTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            descTextParams.setMargins(0, ivSpaceTrending, ivSpaceTrending, 0);
            descText.setLayoutParams(descTextParams);

            if (activity.isDay) {
                descText.setTextColor(getResources().getColor(R.color.title_text));}
            else
            {
                descText.setTextColor(getResources().getColor(R.color.white));
            }
            if(activity.title.equals("English"))
                descText.setText(title);
            else
                descText.setText(rtl);
            descText.setLines(1);
            descText.setMaxWidth(10);
            descText.setTextSize(13);
            descText.setEllipsize(TextUtils.TruncateAt.END);
            descText.setPadding(activity.dpToPixels(Globals.MARGIN/2),activity.dpToPixels(Globals.MARGIN/2),activity.dpToPixels(Globals.MARGIN/2),0);
            ll.addView(descText);

            svMulti.AddChildToLinearLayout(svMulti.llRecentlyAdded, ll);

            // An empty id leaves the black placeholder, with no cache lookup or download.
            if (videoId.equals("")) {

            } else {


                try {
                    String destinationPath = Globals.STORAGE_PATH + videoId;
                    String strings[] = {Globals.YOUTUBE_TH_PREFIX + videoId + Globals.YOUTUBE_TH_POSTFIX_LARGE,
                            "" + (IMG_RECENTLY_ADDED_PREFIX + i), videoId};
                    MLog.log("File path " + destinationPath);
                    File fileDir = new File(destinationPath);
                    if (fileDir.exists()) {
                        MLog.log("File path exists");

                        // Files of 10 bytes or less, and files that fail to decode, are deleted
                        // and fetched again.
                        if (fileDir.length() > 10) {
                            int size = Globals.IMG_TH_MAX_SIZE;
                            Bitmap b = new ImageProcessingFunctions().decodeSampledBitmapFromFile(destinationPath, size, size);
                            if (b == null) {
                                fileDir.delete();
                                new DownloadImageTask().execute(strings);
                            } else {
                                thumbnailImage.setImageBitmap(b);
                                thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    thumbnailImage.setCropToPadding(true);
                            }
                            b = null;
                        } else {
                            fileDir.delete();
                            new DownloadImageTask().execute(strings);
                        }
                    } else {
                        new DownloadImageTask().execute(strings);
                    }

                } catch (OutOfMemoryError e) {

                }

            }
        }

        View v = new View(activity.context);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPixels(30)));
        llContainer.addView(v);

    }

    /**
     * Rebuilds the selected-filter area from activity.getSelectedFilters(). Each entry's artist
     * name gets a count request and a grid model, whose image index is the name's position in
     * activity.artistEnglish. With more than one entry a Selected Combined tile is added, and the
     * grid is sized and filled. The Entire Collection tile is added last on every call.
     */
    public void loadFilter() {
        // Removes the earlier tiles and models, so repeated calls do not stack them.
        llFilter.removeAllViews();
        llContainer.removeAllViews();
        artistModelArrayList.clear();

        String selectedFilters = activity.getSelectedFilters();
        MLog.log("filtername++++++++++++++" + selectedFilters);
        // Two characters or fewer, such as an empty string or a lone ", ", counts as no selection.
        // No grid or combined tile is built, only Entire Collection.
        if (selectedFilters.length() > 2) {


            // A LinkedList copy lets the delete handlers remove entries; the list from
            // Arrays.asList alone is fixed-size.
            selectedFilterList = new LinkedList<>(Arrays.asList(selectedFilters.split(", ")));

            for(int i=0;i<selectedFilterList.size();i++){
                String artistName=Arrays.asList(selectedFilterList.get(i).split(":")).get(0);
                new FetchCountTask(artistName,TXT_COUNT_PREFIX+1).start();
                TXT_COUNT_PREFIX++;
                int highest=TXT_COUNT_PREFIX;
                // indexOf returns -1 for a name not in artistEnglish. ArtistAdapter then shows the
                // name over a plain background.
                int position= activity.artistEnglish.indexOf(artistName);
                artistModelArrayList.add(new ArtistModel(artistName,R.mipmap.black_back,position));
            }

            // A single entry needs no combined tile, since its grid cell covers it. The combined
            // string is the entries joined again with ", ", and loadFilterScroll recognises a
            // combined tile by that separator.
            if (selectedFilterList.size() > 1) {
                String filterString = TextUtils.join(", ", selectedFilterList);
                loadFilterScroll(filterString, selectedFilterList.size());


            }

            if (selectedFilterList.size() > 0) {

                if (activity.isDay) {
                    filterText.setTextColor(getResources().getColor(R.color.title_text));}
                else
                {
                    filterText.setTextColor(getResources().getColor(R.color.white));
                }
                filterText.setText("Selected Filters");
                filterText.setTypeface(null, Typeface.BOLD);
                filterText.setTextSize(17f);
                filterText.setPadding(0,25,0,20);
                filterText.setGravity(Gravity.CENTER_HORIZONTAL);

                // Three artists per grid row
                double filterCount = selectedFilterList.size();
                double artistsPerRow = 3;
                int lineCount=(int)Math.ceil(filterCount / artistsPerRow);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridview.getLayoutParams();
                // Each grid line gets 130 dp. Four artists need ceil(4 / 3) = 2 lines, so 260 dp;
                // three need 1 line, so 130 dp.
                int gridviewHeight = activity.dpToPixels(lineCount * 130);
                params.height = gridviewHeight;
                gridview.setLayoutParams(params);
                adapter = new ArtistAdapter(activity.context, artistModelArrayList);
                gridview.setAdapter(adapter);
            }
            else {
                llGridView.removeAllViews();
                activity.revokeAccess();
            }
        }
        loadAllSongs();
    }

    /**
     * Adds a caption and a square tile one and a half cells wide to llContainer. The tile has a
     * bookmark corner glyph, a count and a delete glyph over its image. filterName is either a
     * single entry or several entries joined by ", ". The joined form becomes the Selected
     * Combined tile, with its name and delete glyph hidden and its count id kept in
     * idTvCountCombined. i only offsets the image's id.
     */
    public void loadFilterScroll(final String filterName, int i){
        final AppCompatTextView txtCaption = new AppCompatTextView(activity.context);
        LinearLayout.LayoutParams libelParams = new LinearLayout.LayoutParams(cellWidthTrending * 3 / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        libelParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin));
        libelParams.gravity = Gravity.CENTER_HORIZONTAL;
        txtCaption.setLayoutParams(libelParams);
        txtCaption.setGravity(Gravity.CENTER);
        txtCaption.setTextAppearance(activity.context, android.R.style.TextAppearance_Material_Caption);
        txtCaption.setPadding((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), 0);
        if (activity.isDay)
            txtCaption.setTextColor(getResources().getColor(R.color.title_text));
        else
            txtCaption.setTextColor(getResources().getColor(R.color.white));
        txtCaption.setText("SELECTED");
        llContainer.addView(txtCaption);

        RelativeLayout rlCentral = new RelativeLayout(activity.context);
        LinearLayout.LayoutParams centralParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centralParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin_vertical_row), (int) activity.getResources().getDimension(R.dimen.margin), 0);
        rlCentral.setLayoutParams(centralParams);

        final RelativeLayout rlImage = new RelativeLayout(activity.context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(cellWidthTrending * 3 / 2, cellWidthTrending * 3 / 2);
        imageParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), 0, (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        rlImage.setLayoutParams(imageParams);
        llContainer.addView(rlImage);

        ImageView imgFilter = new ImageView(activity.context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgFilter.setLayoutParams(imgParams);
        imgFilter.setImageDrawable(activity.getResources().getDrawable(R.mipmap.no_thumbnail));
        imgFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgFilter.setId(IMG_FILTER_PREFIX + i);
        rlImage.addView(imgFilter);

        RelativeLayout rlTopRight = new RelativeLayout(activity.context);
        RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // A negative top margin of 4 px lets the corner glyph sit slightly past the tile's top
        // edge.
        topRightParams.setMargins(0, -4, (int) getResources().getDimension(R.dimen.margin), 0);
        rlTopRight.setLayoutParams(topRightParams);
        rlImage.addView(rlTopRight);

        TextView txtBookmarked = new TextView(activity.context);
        RelativeLayout.LayoutParams bookmarkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookmarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        bookmarkParams.setMargins(0, -4, 0, 0);
        txtBookmarked.setLayoutParams(bookmarkParams);
        // Glyph sizes scale with the cell. With a 336 px cell the bookmark is 84 px, and the count
        // text below is 336 / 14 = 24 px.
        txtBookmarked.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellWidthTrending / 4);
        if (activity.isDay)
            txtBookmarked.setTextColor(getResources().getColor(R.color.button_bg));
        else
            txtBookmarked.setTextColor(getResources().getColor(R.color.button_bg));

        txtBookmarked.setTypeface(activity.tfIcomoon3);
        txtBookmarked.setText(String.valueOf(Globals.FONT_CHAR_BOOKMARKED_CORNER));
        txtBookmarked.setGravity(Gravity.TOP);
        txtBookmarked.setShadowLayer(4f, 0f, 0f, getResources().getColor(R.color.translucent));
        rlTopRight.addView(txtBookmarked);

        // The count view gets an id derived from TXT_COUNT_PREFIX so FetchCountTask can fill it in later
        TextView txtViewCount = new TextView(activity.context);
        RelativeLayout.LayoutParams viewCountParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewCountParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        viewCountParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        viewCountParams.setMargins(0, (int)getResources().getDimension(R.dimen.margin)*2/3, 0, 0);
        txtViewCount.setLayoutParams(viewCountParams);
        txtViewCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellWidthTrending / 14);
        if (activity.isDay)
            txtViewCount.setTextColor(getResources().getColor(R.color.white));
        else
            txtViewCount.setTextColor(getResources().getColor(R.color.white));

        txtViewCount.setTypeface(activity.tfIcomoon);
        txtViewCount.setId(TXT_COUNT_PREFIX + 1);
        txtViewCount.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rlTopRight.addView(txtViewCount);

        TextView txtDelete = new TextView(activity.context);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        txtDelete.setLayoutParams(deleteParams);
        txtDelete.setPadding(activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5));
        txtDelete.setTextColor(activity.getResources().getColor(R.color.button_bg));
        txtDelete.setTypeface(activity.tfIcomoon);
        txtDelete.setTextSize(18);
        txtDelete.setText(String.valueOf(Globals.FONT_CHAR_DELETE));
        rlImage.addView(txtDelete);

        // The name shown is the entry's part before the first colon: "Artist:abc" shows "Artist".
        String filterDisplayName = Arrays.asList(filterName.split(":")).get(0);
        TextView txtFilterName = new TextView(activity.context);
        RelativeLayout.LayoutParams filterNameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        txtFilterName.setLayoutParams(filterNameParams);
        txtFilterName.setTextColor(activity.getResources().getColor(R.color.white));
        txtFilterName.setTextSize(20);
        txtFilterName.setText(filterDisplayName);
        txtFilterName.setLines(1);
        txtFilterName.setEllipsize(TextUtils.TruncateAt.END);
        rlImage.addView(txtFilterName);

        String filterDisplayNameEnglish;
        // Joins the artist names of all current entries, so the combined count and tap cover every
        // selected artist; ["A:1", "B:2"] gives "A, B".
        if (filterName.contains(", ")) {
            txtCaption.setText("Selected Combined");
            txtCaption.setTypeface(null, Typeface.BOLD);
            txtCaption.setTextSize(17);
            txtDelete.setVisibility(View.INVISIBLE);
            txtFilterName.setVisibility(View.INVISIBLE);
            imgFilter.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ekatrit));
            List<String> filterNames = new ArrayList<>();
            for (int j = 0; j < selectedFilterList.size(); j++) {
                filterNames.add(Arrays.asList(selectedFilterList.get(j).split(":")).get(0));
            }
            filterDisplayNameEnglish = TextUtils.join(", ", filterNames);
            idTvCountCombined = TXT_COUNT_PREFIX + 1;
        } else {
            filterDisplayNameEnglish = Arrays.asList(filterName.split(":")).get(0);
        }

        // The count request uses the id just given to txtViewCount. The prefix then advances, so
        // the next tile's count view gets a fresh id.
        new FetchCountTask(filterDisplayNameEnglish, TXT_COUNT_PREFIX + 1).start();
        TXT_COUNT_PREFIX++;

        // Removes this tile and writes the filter string without this entry to the database. If
        // more than one filter remains, it refreshes the combined count for those artists.
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llContainer.removeView(rlImage);
                txtCaption.setVisibility(View.GONE);
                llContainer.removeView(rlImage);
                String selectedFilters = activity.getSelectedFilters();
                int index = selectedFilterList.indexOf(filterName);
                String selectedFilter = selectedFilterList.get(index);
                // Takes only that entry out and joins the rest again without a trailing
                // separator. Removing "A:1" from "A:1, B:2" leaves "B:2".
                List<String> remaining = new ArrayList<>(Arrays.asList(selectedFilters.split(", ")));
                remaining.remove(selectedFilter);
                String remainingFilters = TextUtils.join(", ", remaining);
                activity.modifySelectedFilterToDB(remainingFilters);
                selectedFilterList.remove(selectedFilter);
                if (selectedFilterList.size() == 1) {
                    // Only one filter left: drop the combined caption and tile
                    llContainer.removeViewAt(llContainer.getChildCount() - 2);
                    llContainer.removeViewAt(llContainer.getChildCount() - 2);
                } else if (selectedFilterList.size() != 0) {
                    List<String> filterNames = new ArrayList<>();
                    for (int j = 0; j < selectedFilterList.size(); j++) {
                        filterNames.add(Arrays.asList(selectedFilterList.get(j).split(":")).get(0));
                    }
                    String combinedFilters = TextUtils.join(", ", filterNames);
                    new FetchCountTask(combinedFilters, idTvCountCombined).start();
                }

                Bundle bundle = new Bundle();
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.DELETE_FILTER);
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, filterName);
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
            }
        });

        final String filterDisplayNameEnglish1 = filterDisplayNameEnglish;
        // Opens FragmentList for this tile. For the combined tile, the artist list is rebuilt from
        // selectedFilterList at tap time, so filters removed since the tile was built are left
        // out. A single tile passes its own name and an empty Hindi name.
        rlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.zc.IS_CLICKED = true;
                    FragmentTransaction ft = activity.fragMgr.beginTransaction();
                    FragmentList cVertical = new FragmentList();
                    if (filterName.contains(", ")) {
                        List<String> filterNames = new ArrayList<>();
                        for (int j = 0; j < selectedFilterList.size(); j++) {
                            filterNames.add(Arrays.asList(selectedFilterList.get(j).split(":")).get(0));
                        }
                        cVertical.parentArtistEnglish = TextUtils.join(", ", filterNames);

                        Bundle bundle = new Bundle();
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.COMBINED_FILTER);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, filterName);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                    } else {
                        cVertical.parentArtistEnglish = filterDisplayNameEnglish1;
                        cVertical.parentArtistHindi = "";

                        Bundle bundle = new Bundle();
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.SELECTED_FILTER_LOCATION);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, filterName);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                    }
                    ft.add(R.id.flMain, cVertical, FragmentList.NAME).addToBackStack(FragmentList.NAME).commit();
                } catch (IllegalStateException ex) {
                    activity.zc.IS_CLICKED = false;
                }
            }
        });
    }

    /**
     * Appends the Entire Collection caption and tile. It is built like the filter tiles but with a
     * fixed image and no delete glyph or name overlay. Its count view takes the next count id and
     * is filled with the count for "All Songs"; a tap opens ListFragment for all songs.
     */
    public void loadAllSongs(){
        AppCompatTextView txtCaption = new AppCompatTextView(activity.context);
        LinearLayout.LayoutParams libelParams = new LinearLayout.LayoutParams(cellWidthTrending * 3 / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        libelParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin_vertical_row), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin));
        libelParams.gravity = Gravity.CENTER_HORIZONTAL;
        txtCaption.setLayoutParams(libelParams);
        txtCaption.setGravity(Gravity.CENTER);
        txtCaption.setTextAppearance(activity.context, android.R.style.TextAppearance_Material_Caption);
        txtCaption.setPadding((int) activity.getResources().getDimension(R.dimen.margin_zero), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), 0);
        if (activity.isDay)
            txtCaption.setTextColor(getResources().getColor(R.color.title_text));
        else
            txtCaption.setTextColor(getResources().getColor(R.color.white));
        llContainer.addView(txtCaption);

        RelativeLayout rlCentral = new RelativeLayout(activity.context);
        LinearLayout.LayoutParams centralParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centralParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin_vertical_row), (int) activity.getResources().getDimension(R.dimen.margin), 0);
        rlCentral.setLayoutParams(centralParams);

        RelativeLayout rlImage = new RelativeLayout(activity.context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(cellWidthTrending * 3 / 2, cellWidthTrending * 3 / 2);
        imageParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), 0, (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin_vertical_row));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        rlImage.setLayoutParams(imageParams);
        llContainer.addView(rlImage);

        ImageView imgTrending = new ImageView(activity.context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgTrending.setLayoutParams(imgParams);
        imgTrending.setImageDrawable(activity.getResources().getDrawable(R.mipmap.sampurna));
        imgTrending.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rlImage.addView(imgTrending);

        txtCaption.setText("Entire Collection");
        txtCaption.setTextSize(17);
        txtCaption.setTypeface(null, Typeface.BOLD);

        RelativeLayout rlTopRight = new RelativeLayout(activity.context);
        RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        topRightParams.setMargins(0, -4, (int) getResources().getDimension(R.dimen.margin), 0);
        rlTopRight.setLayoutParams(topRightParams);
        rlImage.addView(rlTopRight);

        TextView txtBookmarked = new TextView(activity.context);
        RelativeLayout.LayoutParams bookmarkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookmarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        bookmarkParams.setMargins(0, -4, 0, 0);
        txtBookmarked.setLayoutParams(bookmarkParams);
        txtBookmarked.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellWidthTrending / 4);
        if (activity.isDay)
            txtBookmarked.setTextColor(getResources().getColor(R.color.design_default_color_primary));
        else
            txtBookmarked.setTextColor(getResources().getColor(R.color.design_default_color_primary));

        txtBookmarked.setTypeface(activity.tfIcomoon3);
        txtBookmarked.setText(String.valueOf(Globals.FONT_CHAR_BOOKMARKED_CORNER));
        txtBookmarked.setGravity(Gravity.TOP);
        txtBookmarked.setShadowLayer(4f, 0f, 0f, getResources().getColor(R.color.translucent));
        rlTopRight.addView(txtBookmarked);

        TextView txtViewCount = new TextView(activity.context);
        RelativeLayout.LayoutParams viewCountParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewCountParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        viewCountParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        viewCountParams.setMargins(0, (int)getResources().getDimension(R.dimen.margin)*2/3, 0, 0);
        txtViewCount.setLayoutParams(viewCountParams);
        txtViewCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellWidthTrending / 14);
        if (activity.isDay)
            txtViewCount.setTextColor(getResources().getColor(R.color.white));
        else
            txtViewCount.setTextColor(getResources().getColor(R.color.white));

        txtViewCount.setTypeface(activity.tfIcomoon);
        txtViewCount.setId(TXT_COUNT_PREFIX + 1);
        txtViewCount.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rlTopRight.addView(txtViewCount);

        rlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.zc.IS_CLICKED = true;
                    FragmentTransaction ft = activity.fragMgr.beginTransaction();
                    ListFragment cVertical = new ListFragment();
                    cVertical.parentArtistEnglish = "All Songs";
                    ft.add(R.id.flMain, cVertical, ListFragment.NAME).addToBackStack(FragmentList.NAME).commit();

                    Bundle bundle = new Bundle();
                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.ALL_SONGS);
                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                    activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                } catch (IllegalStateException ex) {
                    activity.zc.IS_CLICKED = false;
                }
            }
        });

        // The count request and the view id match because both use TXT_COUNT_PREFIX + 1 before the
        // prefix is advanced.
        String allSongs = "All Songs";
        FetchCountTask fetchCountTask = new FetchCountTask(allSongs, TXT_COUNT_PREFIX + 1);
        fetchCountTask.start();
        TXT_COUNT_PREFIX = TXT_COUNT_PREFIX + 1;
    }

    /**
     * Posts a tags request for the given stream server id and returns the raw reply body, or null
     * when the request fails in any way. Only the second client, with 10 s connect and read
     * timeouts, is used.
     */
    public String fetchTags(String trendingTag) {
        List<String> responseLines = new ArrayList<String>(1);
        String response = null;
        HttpParams httpParams;

        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(Globals.API_GET_TAGS);

        // The argument goes straight into the JSON text as idStream; FetchFilterHash passes a
        // stream's server id here.
        String streamApiParams = "[{\"idProject\": \"" + Globals.PID + "\", \"idCountry\": \"1\", \"idState\": \"13\", \"idCity\": \"147\", \"idStream\": \"" + trendingTag + "\", \"offset\": \"" + 0 + "\"}]";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("params", streamApiParams));
        MLog.log("TAGS: Stream API=" + streamApiParams);
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            httpResponse.getEntity().writeTo(out);
            out.close();
            response = out.toString();
            MLog.log("TAGS1: " + response);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();
        return response;
    }

	// DB operations
	public void insertTagsIntoDB(String streamdata, String stream_id) {
		// Replaces the stored tag items with the server's list. It finds the local id of the
		// stream named "Tags::static" with server id stream_id and deletes the items under that
		// id. It then inserts each item and links the item's pictures, URLs, attachments,
		// locations and contacts to the new local id. activity.loadFilters runs afterwards
		// whenever streamdata was not null, even when parsing failed.
		String strProductStream_id = "";
		if (streamdata != null) {
			try {
				JSONObject strObj = new JSONObject(streamdata);
				// A reply whose result is not "success" changes nothing in the database, but the
				// filters are still reloaded.
				if (strObj.getString("result").equals("success")) {
					String strAllJSON = strObj.getString("value");
					JSONArray jsonProductsArr = new JSONArray(strAllJSON);
					MLog.log("TAGS: JSONARR Stream Length : "+ jsonProductsArr.length());

					// Get Product Stream ID from DB
					HashMap<String, String> data = new HashMap<String, String>();
					data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
					data.put(Globals.DB_COL_NAME, "Tags::static");
					data.put(Globals.DB_COL_SRV_ID, stream_id);
					// Retrieval
					if (activity.dbC != null && activity.dbC.isOpen()) {
						activity.dbC.isAvailale();
						// retrieveId returns the local row id used as the foreign key of every tag
						// item. Type, name and server id must all match.
						strProductStream_id = activity.dbC.retrieveId(data);
					}
					ArrayList<HashMap<String, String>> sitemsL;
					sitemsL = new ArrayList<HashMap<String, String>>();
					// Deleting all old tag item records from db.
					HashMap<String, String> sitemsData = new HashMap<String, String>();
					sitemsData.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
					sitemsData.put(Globals.DB_COL_FOREIGN_KEY, strProductStream_id);
					if (activity.dbC != null && activity.dbC.isOpen()) {
						activity.dbC.isAvailale();
						// The delete filter is type plus foreign key, so it targets item rows
						// under this stream.
						activity.dbC.deleteRecord(sitemsData);
						MLog.log("TAGS: Tags records deleted from db");
					}

					// Adding all new tag items records to db; any parse error stops the whole import
					for (int i = 0; i < jsonProductsArr.length(); i++) {
						// Getting JSONObject of Items Array
						JSONObject jsonProducts = jsonProductsArr
								.getJSONObject(i).getJSONObject("items");
						JSONArray jsonPictures = jsonProductsArr.getJSONObject(
								i).getJSONArray("pictures");
						JSONArray jsonURLs = jsonProductsArr.getJSONObject(i)
								.getJSONArray("urls");
						JSONArray jsonLocations = jsonProductsArr
								.getJSONObject(i).getJSONArray("locations");
						JSONArray jsonContacts = jsonProductsArr.getJSONObject(
								i).getJSONArray("contacts");
						JSONArray jsonAttachments = jsonProductsArr
								.getJSONObject(i).getJSONArray("attachments");

						// Getting Product Prices
						String pItemsPrice = jsonProductsArr.getJSONObject(i)
								.getString("price");
						String pItemsDiscount = jsonProductsArr.getJSONObject(i)
								.getString("discount");

						// Getting Product's Parameter value from the Object
						String pItemsSrvId = jsonProducts
								.getString("idProductitems");
						String pItemsTitle = jsonProducts.getString("title");
						String pItemsSub = jsonProducts.getString("subtitle");
						String pItemsContent = jsonProducts
								.getString("content");
						String pItemsTimestamp = jsonProducts
								.getString("timestampPublish");
						String pItemsStock = jsonProducts
								.getString("stockCurrent");
						String pItemsSize = jsonProducts.getString("size");
						String pItemsWeight = jsonProducts.getString("weight");
						String pItemsSKU = jsonProducts.getString("sku");

						String pItemsPrice2 = jsonProducts
								.getString("price");
						// Extras are stored with each single quote doubled, so it's becomes it''s.
						String pItemsExtra1 = jsonProducts.getString(
								"extra1").replace("'", "''");
						String pItemsExtra2 = jsonProducts.getString(
								"extra2").replace("'", "''");
						String pItemsExtra3 = jsonProducts.getString(
								"extra3").replace("'", "''");
						String pItemsExtra4 = jsonProducts.getString(
								"extra4").replace("'", "''");
						String pItemsExtra7 = jsonProducts.getString(
								"extra7").replace("'", "''");
						String pItemsExtra8 = jsonProducts.getString(
								"extra8").replace("'", "''");
						String pItemsExtra9 = jsonProducts.getString(
								"extra9").replace("'", "''");
						String pItemsExtra10 = jsonProducts.getString(
								"extra10").replace("'", "''");
						String pItemsBookingPrice = jsonProducts
								.getString("bookingPrice");
						String pItemsDiscounts = jsonProducts
								.getString("Discounts_idDiscounts");

						// If Discount & Price are available at 'item' level
						// then consider it
						if (!pItemsPrice.equals("-1")) {
							pItemsPrice2 = pItemsPrice;
						}
						if (!pItemsDiscount.equals("-1")) {
							pItemsDiscounts = pItemsDiscount;
						}

						// Create Parameters For DB
						data = new HashMap<String, String>();
						data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
						data.put(Globals.DB_COL_TITLE, pItemsTitle);
						data.put(Globals.DB_COL_SRV_ID, pItemsSrvId);
						data.put(Globals.DB_COL_SUB, pItemsSub);
						data.put(Globals.DB_COL_CONTENT, pItemsContent);
						data.put(Globals.DB_COL_TIMESTAMP, pItemsTimestamp);
						data.put(Globals.DB_COL_STOCK, pItemsStock);
						data.put(Globals.DB_COL_SIZE, pItemsSize);
						data.put(Globals.DB_COL_WEIGHT, pItemsWeight);
						data.put(Globals.DB_COL_SKU, pItemsSKU);
						data.put(Globals.DB_COL_PRICE, pItemsPrice2);
						data.put(Globals.DB_COL_FOREIGN_KEY, strProductStream_id);
						data.put(Globals.DB_COL_EXTRA_1, pItemsExtra1);
						data.put(Globals.DB_COL_EXTRA_2, pItemsExtra2);
						data.put(Globals.DB_COL_EXTRA_3, pItemsExtra3);
						data.put(Globals.DB_COL_EXTRA_4, pItemsExtra4);
						// The literal contains "static", so every record written by this method
						// gets EXTRA_5 "S".
						if ("Tags::static".toLowerCase().contains("static"))
							data.put(Globals.DB_COL_EXTRA_5, "S");
						else
							data.put(Globals.DB_COL_EXTRA_5, "D");
						// EXTRA_6 keeps the stream's server id on each item; the Trending row
						// matches items on this same column.
						data.put(Globals.DB_COL_EXTRA_6, stream_id);
						data.put(Globals.DB_COL_EXTRA_7, pItemsExtra7);
						data.put(Globals.DB_COL_EXTRA_8, pItemsExtra8);
						data.put(Globals.DB_COL_EXTRA_9, pItemsExtra9);
						data.put(Globals.DB_COL_EXTRA_10, pItemsExtra10);
						data.put(Globals.DB_COL_BOOKING, pItemsBookingPrice);
						data.put(Globals.DB_COL_DISCOUNT, pItemsDiscounts);

						// Insertion
						String tag_item_id = null;
						if (activity.dbC != null && activity.dbC.isOpen()) {
							activity.dbC.isAvailale();
							activity.dbC.insertRecord(data);
							// Retrieving last inserted id from DB
							data = new HashMap<String, String>();
							data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
							data.put(Globals.DB_COL_SRV_ID, pItemsSrvId);
							data.put(Globals.DB_COL_TIMESTAMP, pItemsTimestamp);
							data.put(Globals.DB_COL_FOREIGN_KEY, strProductStream_id);
							tag_item_id = activity.dbC.retrieveId(data);
						}

						MLog.log("Title=" + pItemsTitle + ", Pictures="
								+ jsonPictures.length() + ",_id="
								+ tag_item_id);

						// Adding all pictures for tags item to db
						String pPictureOriginal;
						String pPictureProcessed;
						String pPictureThumbnail;
						if (jsonPictures.length() > 0) {
							for (int pic = 0; pic < jsonPictures.length(); pic++) {
								JSONObject dataObj = jsonPictures
										.getJSONObject(pic);
								pPictureOriginal = dataObj
										.getString("pathOriginal");
								pPictureProcessed = dataObj
										.getString("pathProcessed");
								pPictureThumbnail = dataObj
										.getString("pathThumbnail");
								// Only the last path segment of each picture path is stored, so
								// "/img/p/55/a.jpg" is kept as "a.jpg".
								String[] pictArrOriginal = pPictureOriginal
										.split("/");
								String[] pictArrProcessed = pPictureProcessed
										.split("/");
								String[] pictArrThumbnail = pPictureThumbnail
										.split("/");

								data = new HashMap<String, String>();
								data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PICTURE);
								data.put(
										Globals.DB_COL_PATH_ORIG,
										pictArrOriginal[pictArrOriginal.length - 1]);
								data.put(
										Globals.DB_COL_PATH_PROC,
										pictArrProcessed[pictArrProcessed.length-1]);
								data.put(
										Globals.DB_COL_PATH_TH,
										pictArrThumbnail[pictArrThumbnail.length-1]);

								if ("Tags::static".toLowerCase().contains("static"))
									data.put(Globals.DB_COL_EXTRA_5, "S");
								else
									data.put(Globals.DB_COL_EXTRA_5, "D");
								data.put(Globals.DB_COL_FOREIGN_KEY, tag_item_id);
								// Insertion
								if (activity.dbC != null
										&& activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									activity.dbC.insertRecord(data);
								}
							}
						}

						// Adding all url for tags item to db
						String pWebCaption;
						String pWebURL;
						if (jsonURLs.length() > 0) {
							for (int k = 0; k < jsonURLs.length(); k++) {
								JSONObject dataObj = jsonURLs
										.getJSONObject(k);
								pWebCaption = dataObj.getString("caption");
								pWebURL = dataObj.getString("value");

								data = new HashMap<String, String>();
								data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_URL);
								data.put(Globals.DB_COL_CAPTION, pWebCaption);
								data.put(Globals.DB_COL_URL, pWebURL);
								if ("Tags::static".toLowerCase().contains("static"))
									data.put(Globals.DB_COL_EXTRA_5, "S");
								else
									data.put(Globals.DB_COL_EXTRA_5, "D");
								data.put(Globals.DB_COL_FOREIGN_KEY, tag_item_id);
								// Insertion
								if (activity.dbC != null
										&& activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									activity.dbC.insertRecord(data);
								}
							}
						}

						// Adding all attachments for tags item to db
						String pAttachmentCaption;
						String pAttachmentPath;
						if (jsonAttachments.length() > 0) {
							for (int j = 0; j < jsonAttachments.length(); j++) {
								JSONObject dataObj = jsonAttachments
										.getJSONObject(j);
								pAttachmentCaption = dataObj
										.getString("caption");
								pAttachmentPath = dataObj
										.getString("path");

								data = new HashMap<String, String>();
								data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ATTACHMENT);
								data.put(Globals.DB_COL_CAPTION, pAttachmentCaption);
								data.put(Globals.DB_COL_URL, pAttachmentPath);
								if ("Tags::static".toLowerCase().contains("static"))
									data.put(Globals.DB_COL_EXTRA_5, "S");
								else
									data.put(Globals.DB_COL_EXTRA_5, "D");
								data.put(Globals.DB_COL_FOREIGN_KEY, tag_item_id);
								// Insertion
								if (activity.dbC != null
										&& activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									activity.dbC.insertRecord(data);
								}
							}

						}

						// Adding all locations for tags item to db
						String pLocationCaption;
						String pLocationLocation;
						if (jsonLocations.length() > 0) {
							for (int j = 0; j < jsonLocations.length(); j++) {
								JSONObject dataObj = jsonLocations
										.getJSONObject(j);
								pLocationCaption = dataObj
										.getString("caption");
								pLocationLocation = dataObj
										.getString("location");
								data = new HashMap<String, String>();
								data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_LOCATION);
								data.put(Globals.DB_COL_CAPTION, pLocationCaption);
								data.put(Globals.DB_COL_LOCATION, pLocationLocation);
								if ("Tags::static".toLowerCase().contains("static"))
									data.put(Globals.DB_COL_EXTRA_5, "S");
								else
									data.put(Globals.DB_COL_EXTRA_5, "D");
								data.put(Globals.DB_COL_FOREIGN_KEY, tag_item_id);
								// Insertion
								if (activity.dbC != null
										&& activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									activity.dbC.insertRecord(data);
								}
							}
						}

						// Adding all contacts for tags item to db
						String pContactName;
						String pContactEmail;
						String pContactPhone;
						if (jsonContacts.length() > 0) {
							for (int j = 0; j < jsonContacts.length(); j++) {

								JSONObject dataObj = jsonContacts
										.getJSONObject(j);
								pContactName = dataObj.getString("name");
								pContactEmail = dataObj.getString("email");
								pContactPhone = dataObj.getString("phone");
								data = new HashMap<String, String>();
								data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_CONTACT);
								data.put(Globals.DB_COL_NAME, pContactName);
								data.put(Globals.DB_COL_EMAIL, pContactEmail);
								data.put(Globals.DB_COL_PHONE, pContactPhone);
								if ("Tags::static".toLowerCase().contains("static"))
									data.put(Globals.DB_COL_EXTRA_5, "S");
								else
									data.put(Globals.DB_COL_EXTRA_5, "D");
								data.put(Globals.DB_COL_FOREIGN_KEY, tag_item_id);
								// Insertion
								if (activity.dbC != null
										&& activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									activity.dbC.insertRecord(data);
								}
							}
						}

					}
					MLog.log("TAGS: New Tags records added to db");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reload the filters on the home screen
			activity.loadFilters();
		}
	}
	
	// Lifecycle methods
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Playback stops whenever the page is hidden or the fragment is not resumed. A visible
		// hint arriving before resume therefore still stops the video. Before the view is made
		// there is no video to stop.
		if (!isVisibleToUser || !isResumed()) {
			if (videoMegoAd != null && videoMegoAd.isPlaying()) {
				videoMegoAd.stopPlayback();
			}
		}
	}

    /**
     * Reports one view of an ad item to the server, then hands urlForward to postViewHandler. The
     * hand-off happens whatever the outcome, so the link opens even when the report fails.
     * Timeouts are twice LaunchActivity's.
     */
    class PostViewTask extends Thread {
        String idItem, urlForward;

        public PostViewTask(String id, String url) {
            idItem = id;
            urlForward = url;
        }

        @Override
        public void run() {
            super.run();
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = LaunchActivity.CONN_TIMEOUT * 2;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) // in milliseconds
            // which is the timeout for waiting for data.
            int timeoutSocket =  LaunchActivity.SOCK_TIMEOUT * 2;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(Globals.API_POST_VIEW);
            String output = null;
            // Sends the project id, the Mego ad stream id and the item id as a one-element JSON
            // array in the "params" field.
            String PARAMS = "[{\"idProject\": \"" + Globals.PID + "\", \"idStream\": \"" + Globals.MEGO_ADV_STREAM_ID + "\", \"idItem\": \"" + idItem + "\"}]";
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("params", PARAMS));
            MLog.log("Stream Post View API=" + PARAMS);
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httpPost);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                response.getEntity().writeTo(os);
                os.close();
                output = os.toString();
                MLog.log(output);
            } catch (UnsupportedEncodingException e) {
                // writing error to Log
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                // writing exception to log
                e.printStackTrace();
            } catch (IOException e) {
                // writing exception to log
                e.printStackTrace();
            } catch (Exception el) {
            }
            httpclient.getConnectionManager().shutdown();
            if (output != null)
                MLog.log("Post View Response : " + output);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = urlForward;
            postViewHandler.sendMessage(msg);
        }
    }

    /**
     * Grid adapter over artistModelArrayList. Each cell shows the artist's image, or the name over
     * a plain background when there is no image index. A tap opens FragmentList for that artist,
     * and the close glyph asks for confirmation before removing the artist from the grid, from the
     * list and from the stored filter string.
     */
    class ArtistAdapter extends ArrayAdapter<ArtistModel> {
        ArrayList<ArtistModel> artistModels;
        /**
         * The activity is taken from the adapter's context at construction, so that context must
         * be a MainActivity or the cast throws.
         */
        MainActivity activity = (MainActivity) getContext();
        Context context;

        ArtistAdapter(@NonNull Context context, ArrayList<ArtistModel> artistModels) {
            super(context, 0, artistModels);
            this.artistModels = artistModels;
            this.context = context;
        }

        @SuppressLint("ResourceAsColor")
        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A cell is inflated only when there is no view to reuse; a reused cell keeps its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_card_item, parent, false);
                // getView replaces the image view's id below, so a reused cell finds it through the tag.
                convertView.setTag(convertView.findViewById(R.id.artistImage));
            }

            final ArtistModel artistModel = getItem(position);
            // A selected artist the tags sync no longer lists has index -1 and is shown by name.
            final String url = artistModel.getImageIndex() < 0 ? null : activity.artistImages.get(artistModel.getImageIndex());

            ImageView iv = (ImageView) convertView.getTag();
            TextView tv = (TextView) convertView.findViewById(R.id.artistName);
            tv.setEllipsize(TextUtils.TruncateAt.END);

            try {
                if (url == null) {
                    MLog.log("image is null");
                    iv.setImageDrawable(activity.getResources().getDrawable(R.mipmap.black_back));
                    tv.setText(artistModel.getArtistName());
                } else {
                    MLog.log("image is not null");
                    iv.setImageDrawable(activity.getResources().getDrawable(R.mipmap.black_back));
                    // The id is the artist's image index added to IMG_FILTER_SELECTED, so
                    // DownloadImageTask can find this exact image view in v later.
                    iv.setId(IMG_FILTER_SELECTED + artistModel.getImageIndex());
                    // Draws the model's placeholder image until the cached or downloaded picture
                    // replaces it.
                    iv.setImageResource(artistModel.getArtistImage());
                }

// Adding Thumb Image using BG Task
                if (url != null) {
                    MLog.log("artist image " + url);
                    // Same file name rule as the ad picture: the last path segment, then its last
                    // two dot parts, so ".../a/b/singer.jpg" caches as "singer.jpg".
                    String[] urlParts = url.split("/");
                    String[] fileNameParts = urlParts[urlParts.length - 1].split("\\.");
                    String fileName = (fileNameParts.length > 1 ? (fileNameParts[fileNameParts.length - 2] + "." + fileNameParts[fileNameParts.length - 1]) : fileNameParts[fileNameParts.length - 1]);
                    String dPath = Globals.STORAGE_PATH + fileName;
                    String[] downloadArgs = {url, "" + (IMG_FILTER_SELECTED + artistModel.getImageIndex()), fileName};

                    String FILE_PATH = dPath;
                    MLog.log("File path " + FILE_PATH);

                    try {
                        final File file = new File(FILE_PATH);
                        if (file.exists()) {
                            MLog.log("File path exists");
                            if (file.length() > 10) {

                                ImageProcessingFunctions imageProcessingFunctions = new ImageProcessingFunctions();
                                Bitmap b = imageProcessingFunctions.decodeSampledBitmapFromFile(dPath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                                // A cached file that does not decode is deleted and downloaded
                                // again, and setImageBitmap(null) below clears the cell until the
                                // download arrives.
                                if (b == null) {
                                    file.delete();
                                    new DownloadImageTask().execute(downloadArgs);
                                }

                                iv.setImageBitmap(b);
                                iv.setCropToPadding(true);

                            } else {
                                file.delete();
                                new DownloadImageTask().execute(downloadArgs);
                            }
                        } else {
                            new DownloadImageTask().execute(downloadArgs);
                        }
                    } catch (OutOfMemoryError om) {
                    }
                }

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            activity.zc.IS_CLICKED = true;
                            FragmentTransaction ft = activity.fragMgr.beginTransaction();

                            FragmentList fl = new FragmentList();
                            fl.parentArtistEnglish = artistModel.getArtistName();

                            Bundle bundle = new Bundle();
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.SELECTED_FILTER_LOCATION);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, artistModel.getArtistName());
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                            ft.add(R.id.flMain, fl, FragmentList.NAME).addToBackStack(FragmentList.NAME).commit();
                        } catch (IllegalStateException e) {
                            activity.zc.IS_CLICKED = false;
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Close glyph: after confirmation it removes this artist from the grid and from the
            // stored filters.
            TextView closeFilter = (TextView) convertView.findViewById(R.id.closefilter);
            closeFilter.setTypeface(activity.tfIcomoon);
            closeFilter.setText(String.valueOf(Globals.FONT_CHAR_DELETE));
            closeFilter.setTextSize(20);
            closeFilter.setTextColor(getResources().getColor(R.color.button_bg));
            closeFilter.setPadding(0, 0, 10, 20);
            closeFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(Globals.ALERT_TO_DELETE_FILTER + artistModel.getArtistName() + "?");
                    builder.setPositiveButton(Globals.YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // artistModelArrayList and selectedFilterList were filled in the same
                            // loop, so position indexes the same filter in both. The model list
                            // shrinks first, but selectedFilterList is read at position before its
                            // own removal, so the right entry is taken.
                            artistModelArrayList.remove(position);
                            adapter.notifyDataSetChanged();
                            String filterString = activity.getSelectedFilters();
                            String filterText = selectedFilterList.get(position);
                            // Only that entry leaves the list; the rest is joined again without a
                            // trailing separator.
                            List<String> entries = new ArrayList<>(Arrays.asList(filterString.split(", ")));
                            entries.remove(filterText);
                            filterString = TextUtils.join(", ", entries);
                            activity.modifySelectedFilterToDB(filterString);
                            selectedFilterList.remove(filterText);
                            activity.revokeAccess();

                            List<String> filterNames = new ArrayList<>();
                            for (int i = 0; i < selectedFilterList.size(); i++) {
                                filterNames.add(Arrays.asList(selectedFilterList.get(i).split(":")).get(0));
                            }
                            String selectedText = TextUtils.join(", ", filterNames);
                            // With no filters left, the grid container is emptied.
                            if (selectedFilterList.size() == 0) {
                                llGridView.removeAllViews();
                            }
                            // Refreshes the combined tile's count for the artists that remain.
                            // idTvCountCombined is set only when a combined tile was built.
                            FetchCountTask fetchCountTask = new FetchCountTask(selectedText, idTvCountCombined);
                            fetchCountTask.start();
                        }
                    });
                    builder.setNegativeButton(Globals.CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentDetails.NAME);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.CANCEL_TO_INVITE_COPY);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                        }
                    });
                    // getButton returns the buttons only after show, which is why the button
                    // colours are set after the dialog is shown.
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    Button btnOkye = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btnOkye.setTextColor(getResources().getColor(R.color.light_gray));
                    Button btnCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btnCancel.setTextColor(getResources().getColor(R.color.light_gray));

                }
            });

            return convertView;

        }
    }

    /**
     * Downloads the ad video into STORAGE_PATH and plays it in the VideoView with the given id.
     * The arguments are the URL, the view id as text and the file name; any other count returns
     * null and does nothing.
     */
    class DownloadVideoAdTask extends AsyncTask<String, String, File> {

        String url, filename;
        int id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(String... params) {
            if (params == null)
                return null;
            if (params.length != 3)
                return null;

            url = params[0];
            filename = params[2];
            id = Integer.parseInt(params[1]);
            File file = new File(Globals.STORAGE_PATH + filename);
            try {
                URL imageUrl = new URL(url);
                // Read to the end of the stream, so a reply without a length (chunked) works too.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try (DataInputStream stream = new DataInputStream(imageUrl.openStream())) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = stream.read(chunk)) != -1; )
                        buffer.write(chunk, 0, n);
                }

                // The whole video is held in memory before it is written, so the file is created
                // only once the download has finished.
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
                fos.write(buffer.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                // A failed download is not played; a partly written file is not kept.
                file.delete();
                return null;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (file == null) {
                return;
            }

            try {
                MLog.log("VideoView id : " + id);

                // findViewById returns null when no view under v has that id, and then nothing
                // plays.
                VideoView viewVideo = (VideoView) v.findViewById(id);
                if (viewVideo != null) {
                    viewVideo.setVideoPath(file.getPath());
                    viewVideo.start();
                }


            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the local tag records in step with the server. It finds the server id of the first
     * stream whose name contains "tags" in any case, asks the hash API for that stream's checksum
     * and compares it with the stored FILTER_CHECKSUM record. When the stored value differs or is
     * missing, it stores the new checksum and then fetches and imports the tags. An equal checksum
     * skips both steps.
     */
    public class FetchFilterHash extends Thread {

        @Override
        public void run() {
            super.run();

            HashMap<String, String> map = new HashMap<>();
            map.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
            ArrayList<HashMap<String, String>> streamRecords = new ArrayList<>();
            // Empty when no stream name contains "tags"; the request is still sent, with an empty
            // idStream.
            String sId = "";
            if (activity.dbC != null && activity.dbC.isOpen()) {
                activity.dbC.isAvailale();
                streamRecords = activity.dbC.retrieveRecords(map);
                for (int i = 0; i < streamRecords.size(); i++) {
                    if (streamRecords.get(i).get(Globals.DB_COL_NAME).toLowerCase().contains("tags")) {
                        sId = streamRecords.get(i).get(Globals.DB_COL_SRV_ID);
                        break;
                    }
                }
            }

            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 20000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) // in milliseconds
            // which is the timeout for waiting for data.
            int timeoutSocket = 20000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(Globals.API_INDI_STREAMS_HASH);
            String output = null;
            String PARAMS = "[{\"idProject\": \"" + Globals.PID + "\", \"idCountry\": \"1\", \"idState\": \"13\", \"idCity\": \"147\", \"idStream\": \"" + sId + "\", \"offset\": \"0\"}]";
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("params", PARAMS));
            MLog.log("TAGS: Tags Checksum =" + PARAMS);
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httpPost);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                response.getEntity().writeTo(os);
                os.close();
                output = os.toString();
                MLog.log(output);
            } catch (UnsupportedEncodingException e) {
                // writing error to Log
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                // writing exception to log
                e.printStackTrace();
            } catch (IOException e) {
                // writing exception to log
                e.printStackTrace();
            } catch (Exception el) {
                el.printStackTrace();
            }
            httpclient.getConnectionManager().shutdown();

            MLog.log("TAGS: Checksum = " + output);

            if (output != null) {
                try {
                    JSONObject object = new JSONObject(output);
                    if (object.getString("result").equals("success")) {
                        String value = object.getString("value");
                        HashMap<String, String> uidMap = new HashMap<>();
                        uidMap.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_FILTER_CHECKSUM);
                        ArrayList<HashMap<String, String>> uidList = new ArrayList<>();
                        if (activity.dbC != null && activity.dbC.isOpen()) {
                            activity.dbC.isAvailale();
                            uidList = activity.dbC.retrieveRecords(uidMap);
                        }

                        if (uidList != null && uidList.size() > 0) {
                            MLog.log("TAGS: Tags Checksum in DB : " + uidList.get(0).get(Globals.DB_COL_NAME));
                            // Only the first checksum record is compared.
                            if (!uidList.get(0).get(Globals.DB_COL_NAME).equals(value)) {
                                // Replace old checksum
                                if (activity.dbC != null && activity.dbC.isOpen()) {
                                    activity.dbC.isAvailale();
                                    activity.dbC.deleteRecord(uidMap);
                                    // NAME is added to the map after the delete, so the delete
                                    // filters on type alone and the insert carries the new
                                    // checksum.
                                    uidMap.put(Globals.DB_COL_NAME, value);
                                    activity.dbC.insertRecord(uidMap);

                                    String tags = fetchTags(sId);
                                    if (tags != null) {
                                        insertTagsIntoDB(tags, sId);
                                    }
                                }
                            }
                        } else {
                            MLog.log("TAGS: Checksum not present in db");
                            // Insert new checksum
                            if (activity.dbC != null && activity.dbC.isOpen()) {
                                activity.dbC.isAvailale();
                                uidMap.put(Globals.DB_COL_NAME, value);
                                activity.dbC.insertRecord(uidMap);
                                String tags = fetchTags(sId);
                                if (tags != null) {
                                    insertTagsIntoDB(tags, sId);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the Mego ad stream and passes the raw reply to megoAdvhandler with what 1. Any
     * exception sends what 0 instead, which hides the ad. The client is shut down in finally,
     * which also runs on the success return.
     */
    public class FetchMegoAdvThread extends Thread {
        String PARAMS;

        @Override
        public void run() {
            super.run();

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 20000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) // in milliseconds
            // which is the timeout for waiting for data.
            int timeoutSocket = 20000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            new DefaultHttpClient(httpParameters);

            HttpParams streamParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(streamParameters, 10000);
            HttpConnectionParams.setSoTimeout(streamParameters, 10000);

            HttpClient httpclient = new DefaultHttpClient(streamParameters);
            HttpPost httpPost = new HttpPost(Globals.API_INDI_STREAMS);
            String output = "";
            // Asks for the Mego ad stream of this project from offset 0, in the same one-element
            // JSON array form as the other requests.
            PARAMS = "[{\"idProject\": \"" + Globals.PID + "\", \"idCountry\": \"1\", \"idState\": \"13\", \"idCity\": \"147\", \"idStream\": \"" + Globals.MEGO_ADV_STREAM_ID + "\", \"offset\": \"0\"}]";
            List<BasicNameValuePair> nameValuePairs1 = new ArrayList<BasicNameValuePair>(1);
            nameValuePairs1.add(new BasicNameValuePair("params", PARAMS));
            MLog.log("Mego Adv: Stream API=" + PARAMS);
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httpPost);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                response.getEntity().writeTo(os);
                os.close();
                output = os.toString();
                MLog.log("Mego Adv: " + output);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = output;
                // The reply is passed on unparsed; parsing and every show-or-hide decision happen
                // in megoAdvhandler.
                megoAdvhandler.sendMessage(msg);
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ely) {
                ely.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            // Reached only after an exception was caught, because the success path returns inside
            // the try.
            megoAdvhandler.sendEmptyMessage(0);

        }
    }

	/**
	 * Counts the local song items for an artist name, or for several names joined by ", ", and
	 * sends the count with a view id to countHandler. Items are those under the "songs::static"
	 * stream, or under the first stream when none has that name. retrieveRecordsCountOfArtists
	 * does the match on EXTRA_1. A missing database ends the thread without sending a message.
	 */
	class FetchCountTask extends Thread {

		String parentArtist;

		int id;

		public FetchCountTask(String parentArtsit, int id) {
			super();
			this.parentArtist = parentArtsit;
			this.id = id;
		}

		@Override
		public void run() {
			// create the parent artists filter
			MLog.log("id" + id);
			MLog.log("parent artsit for count" + parentArtist);

			// Get Parent Ids
			HashMap < String, String > parentArtistsKV = new HashMap < String, String > ();
			parentArtistsKV.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
			ArrayList < HashMap < String, String >> parentStreamRecords = null;
			if (activity.dbC != null && activity.dbC.isOpen()) {
				activity.dbC.isAvailale();
				parentStreamRecords = activity.dbC.retrieveRecords(parentArtistsKV);
			}

			if (parentStreamRecords == null)
				return;

			int indexTillWhereToLook = 0;

			// finding parent id from stream name
			for (int j = 0; j < parentStreamRecords.size(); j++) {
				HashMap < String, String > streamRecord = parentStreamRecords.get(j);
				String parentStreamName = streamRecord.get(Globals.DB_COL_NAME);
				if (parentStreamName.equalsIgnoreCase("songs::static")) {
					indexTillWhereToLook = j;
					break;
				}
			}
			// The index is 0 or a found position, so this returns only when there are no stream
			// records at all.
			if (parentStreamRecords.size() <= indexTillWhereToLook)
				return;
			HashMap < String, String > parentStream = parentStreamRecords.get(indexTillWhereToLook);

			String parentStreamName = parentStream.get(Globals.DB_COL_NAME);
			String parentStreamId = parentStream.get(Globals.DB_COL_ID);

			HashMap < String, String > artistItemQueryFilter = new HashMap < String, String > ();
			artistItemQueryFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
			artistItemQueryFilter.put(Globals.DB_COL_FOREIGN_KEY, parentStreamId);

			// retrieve records of artist which counts matches
			int count = 0;

			if (activity.dbC != null && activity.dbC.isOpen()) {
				activity.dbC.isAvailale();
				count = activity.dbC.retrieveRecordsCountOfArtists(artistItemQueryFilter,
						Globals.DB_COL_EXTRA_1, parentArtist);
			}

			// With a closed database the count stays 0, and countHandler shows it as blank text.
			Message msg = new Message();
			MLog.log("Getting Artists: " + parentArtist + " , ID: " + id + " , Count: " + count);
			msg.arg1 = count;
			msg.arg2 = id;
			countHandler.sendMessage(msg);
		}

	}

	/**
	 * Fetches the trending list from the server, fills the parallel arrays, then posts to
	 * trendingHandler and starts FetchFilterHash on every path.
	 */
	public class FetchTrending extends Thread {

		@Override
		public void run() {
			super.run();
			Log.d("Trending", "trending called");

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, LaunchActivity.CONN_TIMEOUT * 2);
			HttpConnectionParams.setSoTimeout(httpParams, LaunchActivity.SOCK_TIMEOUT * 2);
			HttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpPost httpPost = new HttpPost(Globals.API_GET_TRENDING);

			String params = "[{" + "\"idProject\": " + "\"" + Globals.PID + "\", " + "\"days\": " +
					"\"7\", " + "\"block\": " + "\"5\"" + "}]";

			MLog.log("params++++++" + params);

			// send params as form-encoded POST body
			List < NameValuePair > nameValuePairsPost = new ArrayList < NameValuePair > (1);
			nameValuePairsPost.add(new BasicNameValuePair("params", params));

			MLog.log("Stream Fetch Trending API=" + params);

			ArrayList < HashMap < String, String >> trendingRecords = null;
			//TODO Check for network/programmatic errors & Handle Timeout
			HttpResponse response = null;
			String resultJson = null;
			try {
				// Execute HTTP Post Request
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairsPost));
				response = httpClient.execute(httpPost);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				response.getEntity().writeTo(output);
				output.close();
				resultJson = output.toString();
				MLog.log("trending response " + resultJson);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
			httpClient.getConnectionManager().shutdown();
			JSONObject jsonResult = null;

			if (resultJson != null)
				try {
					jsonResult = new JSONObject(resultJson);

					Log.d("Trending", "trending response " + resultJson);

					if (jsonResult.getString("result").equals("success")) {
						Log.d("Trending", "trending success");
						String valueJson = jsonResult.getString("value");

						Log.d("Trending", "value " + valueJson);


						JSONArray valueArray = new JSONArray(valueJson);

						// New lists are made only when the reply holds entries. A success reply
						// with an empty array leaves the earlier lists, or null on the first run,
						// for the handler to read.
						if (valueArray.length() > 0) {
							arrTrendingSrvStreamId = new ArrayList < String > ();
							arrTrendingSrvIdItem = new ArrayList < String > ();
							arrTrendingTitle = new ArrayList < String > ();
							arrTendingSubtitle = new ArrayList < String > ();
							arrTrendingAuthor = new ArrayList < String > ();
							arrTrendingPicture = new ArrayList < String > ();
							arrTrendingIdStream = new ArrayList < String > ();
							arrViews = new ArrayList < String > ();

							// for entry point for all categories
							HashMap < String, String > rootFilter = new HashMap < String, String > ();
							rootFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);

							if (activity.dbC != null && activity.dbC.isOpen()) {
								activity.dbC.isAvailale();
								trendingRecords = activity.dbC.retrieveRecords(rootFilter);
							}

							// An unreadable or empty stream table ends the thread here, after the
							// trending handler message (which then hides the row) and FetchFilterHash.
							if (trendingRecords == null || trendingRecords.size() < 1) {
								trendingHandler.sendEmptyMessage(0);
								new FetchFilterHash().start();
								return;
							}

							ArrayList < HashMap < String, String >> streamRecords;

							streamRecords = trendingRecords;

							// Picks the "songs::static" stream, or the first stream, as the
							// parent. Its server id is stored with every entry in
							// arrTrendingIdStream.
							int indexTillWhereToLook = 0;

							// finding parent id from stream name
							for (int j = 0; j < streamRecords.size(); j++) {
								HashMap < String, String > streamRecord = streamRecords.get(j);
								String streamName = streamRecord.get(Globals.DB_COL_NAME);
								if (streamName.equalsIgnoreCase("songs::static")) {
									indexTillWhereToLook = j;
									break;
								}
							}
							HashMap < String, String > streamRecord = streamRecords.get(indexTillWhereToLook);

							String parentStreamName = streamRecord.get(Globals.DB_COL_NAME);
							String parentStreamSrvId = streamRecord.get(Globals.DB_COL_SRV_ID);
							String parentStreamId = streamRecord.get(Globals.DB_COL_ID);

							for (int i = 0; i < valueArray.length(); i++) {
								JSONObject jsonObject = valueArray.getJSONObject(i);

								String idStream = jsonObject.getString("idStream");
								String idItem = jsonObject.getString("idItem");
								String views = jsonObject.getString("views");

								try {
									// Each entry needs item.info; a missing or malformed part
									// throws JSONException, and only that entry is skipped. Title,
									// subtitle, author and link come from the first info object.
									// The link's JSON key is the value of the DB_COL_EXTRA_2
									// constant.
									JSONArray jsonArrayinfo = jsonObject.getJSONObject("item").getJSONArray("info");

									String title = "";
									String subtitle = "";
									String author = "";
									String link = "";

									//check for null value
									if (jsonArrayinfo.length() > 0) {
										title = jsonArrayinfo.getJSONObject(0).getString("title");

										subtitle = jsonArrayinfo.getJSONObject(0).getString("subtitle");
										author = jsonArrayinfo.getJSONObject(0).getString("extra1");
										link = jsonArrayinfo.getJSONObject(0).getString(Globals.DB_COL_EXTRA_2);
									}

									String requiredString = "";

									//check for link
									if (link.contains("v=") && link.toLowerCase().contains("youtube")) {

										// Same cut as the other rows: "...?v=k9&list=x" gives
										// "k9". A non-YouTube link leaves the picture empty, so
										// the card gets no thumbnail.
										requiredString = link.substring(link.indexOf("v=") + 2);

										if (requiredString.contains("&")) {
											int ampersandPosition = requiredString.indexOf("&");
											requiredString = requiredString.substring(0, ampersandPosition);
										} else if (requiredString.contains("#")) {
											int ampersandPosition = requiredString.indexOf("#");
											requiredString = requiredString.substring(0, ampersandPosition);
										}

										MLog.log("ID Video requiredString trending : " + requiredString);
										MLog.log("Arr Trending" + arrTendingSubtitle);
									}

									// add the entry only if it has a title
									if (!title.equals("")) {
										// All eight lists grow in the same step, which keeps them
										// aligned by index for trendingHandler.
										arrTrendingSrvStreamId.add(idStream);
										arrTrendingIdStream.add(parentStreamSrvId);
										arrTrendingSrvIdItem.add(idItem);
										arrTrendingTitle.add(title);
										arrTendingSubtitle.add(subtitle);
										arrTrendingAuthor.add(author);
										arrTrendingPicture.add(requiredString);
										arrViews.add(views);
										Log.d("Trending" + i, title);
									}

								}
								// when the item info is missing or malformed, skip this entry and continue
								catch (JSONException e) {
									continue;
								}
							}

							Log.d("Trending", "trending received");

						}

						//send Message to update the trending
						trendingHandler.sendEmptyMessage(0);
						new FetchFilterHash().start();
					} else {
						//send Message to update the trending END DISPLAY
						trendingHandler.sendEmptyMessage(0);
						new FetchFilterHash().start();
					}
				} catch (JSONException e) {
					// send Message to update the trending END DISPLAY
					trendingHandler.sendEmptyMessage(0);
					e.printStackTrace();
					new FetchFilterHash().start();
				}
			else {
				trendingHandler.sendEmptyMessage(0);
				new FetchFilterHash().start();
			}

		}
	}

	/**
	 * Fetches an image from params[0], decoded with sampling against IMG_TH_MAX_SIZE, and shows it
	 * in the view with id params[1] under v. It then saves the image as a PNG to STORAGE_PATH +
	 * params[2], so later loads find it in the cache. An argument count other than three, a failed
	 * decode or an OutOfMemoryError gives null, and then nothing is shown or saved.
	 */
	class DownloadImageTask extends AsyncTask < String, String, Bitmap > {

		String url;
		String filename;
		int id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			if (params == null)
				return null;

			if (params.length != 3)
				return null;

			url = params[0];
			filename = params[2];
			id = Integer.parseInt(params[1]);

			Bitmap bitmap = null;

			try {
				bitmap = new ImageProcessingFunctions().decodeSampledBitmapFromStream(
						params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
			} catch (OutOfMemoryError e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result == null)
				return;

			try {
				ImageView imgSong = (ImageView) v.findViewById(id);

				if (imgSong != null) {
					imgSong.setImageBitmap(result);
					imgSong.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						imgSong.setCropToPadding(true);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			// write image to storage so that it can be reused
			FileOutputStream fos = null;
			// filename becomes the full path here. This is the cache name the row builders check
			// before downloading.
			filename = Globals.STORAGE_PATH + filename;
			MLog.log("Writing to file path " + filename);

			try {
				fos = new FileOutputStream(filename);
				// PNG is lossless, so the quality argument of 100 has no effect.
				result.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Same steps as DownloadImageTask, with the view id logged. The Mego ad picture uses it, with
	 * the view id R.id.ivRssCover.
	 */
	class DownloadRssImageTask extends AsyncTask < String, String, Bitmap > {

		String url;
		String filename;
		int id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			if (params == null)
				return null;

			if (params.length != 3)
				return null;

			url = params[0];
			filename = params[2];
			id = Integer.parseInt(params[1]);

			Bitmap bitmap = null;

			try {
				bitmap = new ImageProcessingFunctions().decodeSampledBitmapFromStream(
						params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
			} catch (OutOfMemoryError e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result == null)
				return;

			try {
				MLog.log("ImageView id : " + id);
				ImageView imgSong = (ImageView) v.findViewById(id);

				if (imgSong != null) {
					imgSong.setImageBitmap(result);
					imgSong.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						imgSong.setCropToPadding(true);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			// write image to storage so that it can be reused
			FileOutputStream fos = null;
			filename = Globals.STORAGE_PATH + filename;
			MLog.log("Writing to file path " + filename);
			try {
				fos = new FileOutputStream(filename);
				result.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Orders maps by the string stored under key, using String.compareTo, so values compare
	 * character by character: "10" sorts before "9", and "B" before "a".
	 */
	class MapComparator implements Comparator < Map < String, String >> {
		private final String key;

		public MapComparator(String key) {
			this.key = key;
		}

		public int compare(Map < String, String > first, Map < String, String > second) {
			// TODO: Null checking, both for maps and values
			String firstValue = first.get(key);
			String secondValue = second.get(key);
			return firstValue.compareTo(secondValue);
		}
	}
}
