/*
 * Builds a scrolling list of song rows in one of two modes. With parentArtistEnglish null it shows
 * the items of the stream whose server id is idStream. Otherwise it shows that artist's items from
 * the "songs::static" stream (or the first stream), filtered by an initial-letter range chosen
 * through four tabs. Rows are appended BLOCK_SIZE at a time: START counts the rows built and
 * RECORD_SIZE holds the total, so the scroll handler can ask for more. Each row has a thumbnail,
 * text lines and a favourite toggle written through activity.dbC. Thumbnails come from a file
 * cache under Globals.STORAGE_PATH or from DownloadImageTask, which fills that cache.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Besides the Fragment callbacks it implements the four ZCActivityLifecycle steps, which
 * onCreateView calls itself. The loaders read activity, factor, cellWidth, llContainer and the tab
 * and scroll views that those steps fill, so no loader may run before onCreateView.
 */
public class FragmentList extends Fragment implements ZCActivityLifecycle {
    /**
     * Screen name placed in CUSTOM_EVENT_PARAM_SCREEN of every custom analytics event this class
     * logs.
     */
    public static String NAME = "list";
    /**
     * Base for row image view ids. Row i gets IMG_PREFIX + i, so row 4 is 3004, and the same
     * number travels as a string to DownloadImageTask, which finds the view by it. Numbering
     * restarts at 0 with every new list, so ids repeat across tabs.
     */
    public static int IMG_PREFIX = 3000;
    public static int ZC_IMG_PREFIX = 4000;
    /**
     * Selects the mode: null means stream mode (loadBlock), anything else artist mode (loadSample,
     * loadSongsOnUI). A value containing ", " is shown as a combined list, with "Combined" in the
     * nav bar and the combined string resource passed to the details screen.
     */
    public String parentArtistEnglish;
    /**
     * Nav title in artist mode when activity.title is not "English" and the list is neither
     * combined nor "All Songs".
     */
    public String parentArtistHindi;
    /**
     * Fallback thumbnail path for items whose picture lookup leaves the path empty.
     */
    public String pictureStream;
    /**
     * Server id of the stream. In stream mode it is the lookup key for loadBlock, and loadSample
     * overwrites it with the chosen stream's server id. Both modes pass it to FragmentDetails and
     * into the wishlist analytics item id as idStream-itemServerId.
     */
    public String idStream;
    /**
     * Artist-mode rows for the current letter range, sorted by title. loadSample replaces the list
     * on every call and hands the same object to activity.selectedRangeRecords. The clear() in
     * onDetach therefore empties this list too, while that field still refers to it.
     */
    ArrayList<HashMap<String, String>> artistRangeRecords = new ArrayList<>();
    /**
     * Row count of the list being shown. loadBlock sets it from the stream's items and loadSample
     * from the artist range. The scroll handler stops asking for blocks once START reaches it.
     */
    public int RECORD_SIZE;
    /**
     * Index of the next row to build. Both builders add one per row visited, including rows left
     * early by continue. The tab listener resets it to 0 before a new range is loaded.
     */
    public int START = 0;
    /**
     * Rows built per call. With 40 rows the calls cover 0–14, 15–29 and 30–39, leaving START at
     * 15, 30 and then 40; 40 equals RECORD_SIZE and ends further loading.
     */
    public int BLOCK_SIZE = 15;
    /**
     * Nav title restored when this fragment detaches. Left empty, onDetach returns the nav bar to
     * level 0 with the app's display name.
     */
    public String lastTitle = "";
    TabItem tab0, tab1, tab2, tab3;
    MainActivity activity;
    /**
     * Inflated root view; DownloadImageTask searches it for the row image by id when a download
     * finishes.
     */
    View v;
    /**
     * Initial-letter range handed to retrieveRecordsOfArtistsGrouped. onCreateView and the tab
     * listener set it only to the pairs A–G, H–M, N–R and S–Z, which match tabs 0 to 3.
     */
    char firstLetter = (char) 0, lastLetter = (char) 0;
    ZCScrollView sv;
    TabLayout tabLayout;
    LinearLayout llContainer;
    /**
     * Upper bound for the side of the square crop taken from tall bitmaps. storeContext sets it
     * once to SCREEN_WIDTH / factor minus the margin in pixels, the same value as cellHeight.
     */
    int cellWidth;
    /**
     * Upper bound for the side of the square crop taken from wide or square bitmaps.
     */
    int cellHeight;
    /**
     * Divisor for row widths, fixed at 7 in storeContext. The image and favourite cells each get
     * SCREEN_WIDTH / 7 and the text cell gets the rest: at 1080 px that is 154, 154 and 1080 - 308
     * = 772 px.
     */
    int factor;
    /**
     * Padding in pixels between an image view's background and its bitmap.
     */
    int ivSpace;
    /**
     * Name of the stream chosen by loadSample, sent as the item category when an artist-mode row
     * is added to favourites.
     */
    String streamNameFinal;
    /**
     * Registered with the scroll view in formatUI. Each message appends the next block from START,
     * but only while START < RECORD_SIZE: a stream's rows through loadBlock, an artist's through
     * loadSongsOnUI.
     */
    @SuppressLint("HandlerLeak")
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (START < RECORD_SIZE) {
                MLog.log("Begin : " + START + ", Size : " + RECORD_SIZE);
                if (parentArtistEnglish == null)
                    loadBlock(START);
                else
                    loadSongsOnUI(START);
            }
        }
    };

    /**
     * Runs the four setup steps in the order they depend on each other. storeContext sets activity
     * and the cell sizes, storeUIHandles needs the inflated v, and assignUIListeners and formatUI
     * need the tab layout and scroll view found there. It then loads the first content; in artist
     * mode it falls through the letter tabs until one has rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_list, container, false);
        MLog.log("inlist");
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        // The tap that opened this list set the click guard; an artist's list clears it here,
        // a stream's in loadLocal.
        activity.zc.IS_CLICKED = false;

        // The default range matches tab 0, which the TabLayout has selected at start. In stream
        // mode loadSample returns before doing anything, so this call has no effect there.
        firstLetter = 'A';
        lastLetter = 'G';
        loadSample(START);
        if (parentArtistEnglish == null)
            loadLocal();
        else if (artistRangeRecords.size() == 0) {
            firstLetter = 'H';
            lastLetter = 'M';
            loadSample(START);
            tabLayout.getTabAt(1).select();
            if (artistRangeRecords.size() == 0) {
                firstLetter = 'N';
                lastLetter = 'R';
                loadSample(START);
                tabLayout.getTabAt(2).select();
                if (artistRangeRecords.size() == 0) {
                    firstLetter = 'S';
                    lastLetter = 'Z';
                    loadSample(START);
                    tabLayout.getTabAt(3).select();
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            v.setBackgroundColor(activity.bgColor);
        else
            v.setBackgroundColor(activity.bgColor);
        return v;
    }


    /**
     * Runs when the fragment is removed. It puts the nav bar back to a level-0 or level-1 title,
     * empties the shared range list and logs a back-navigation event.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (lastTitle.equals(""))
            activity.setNav(0, getResources().getString(R.string.app_display_name));
        else
            activity.setNav(1, lastTitle);
        if (activity.selectedRangeRecords != null) {
            activity.selectedRangeRecords.clear();
        }
        // The location is always Globals.HARD_BACK and the data is empty, whatever removed the
        // fragment.
        Bundle bundle = new Bundle();
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                NAME);
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                Globals.HARD_BACK);
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                "");
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);

    }

    /**
     * Stream-mode builder that appends rows start to start + BLOCK_SIZE - 1 of the stream's items
     * to llContainer. Each call repeats the stream and item queries, then runs a picture lookup
     * and a URL lookup for every row in the block. Every return path sends 0 to handlerLoading.
     */
    public void loadBlock(int start) {
        // On later blocks the last child is the 30 dp spacer this method appends after each block.
        // Removing it lets the new rows follow the previous ones directly.
        if (start != 0) {
            View vAdd = llContainer.getChildAt(llContainer.getChildCount() - 1);
            if (vAdd != null)
                llContainer.removeView(vAdd);

        }
        // Message 1 here and 0 on every way out bracket the loading indicator.
        activity.handlerLoading.sendEmptyMessage(1);
        // The stream record is found by its server id and only the first match is used. With the
        // database closed or no match, the method stops without adding rows and switches the
        // loading indicator off.
        HashMap<String, String> hmQuery = new HashMap<>();
        ArrayList<HashMap<String, String>> streamRecords = new ArrayList<>();
        hmQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
        hmQuery.put(Globals.DB_COL_SRV_ID,
                idStream);
        if (activity.dbC != null && activity.dbC.isOpen()) {
            activity.dbC.isAvailale();
            streamRecords = activity.dbC.retrieveRecords(hmQuery);
        } else {
            activity.handlerLoading.sendEmptyMessage(0);
            return;
        }
        if (streamRecords == null || streamRecords.size() < 1) {
            activity.handlerLoading.sendEmptyMessage(0);
            return;
        }
        HashMap<String, String> hmStreamRecords = streamRecords.get(0);
        String streamName = hmStreamRecords.get(Globals.DB_COL_NAME);
        String streamId = hmStreamRecords.get(Globals.DB_COL_ID);
        String parentTitle = streamName;
        // A name with an underscore carries a parent category before the first "_" and a display
        // title after it: "Retro_Love" gives category "Retro" and title "Love". The category
        // replaces the stored parent-category record, and FragmentCategories, if present, reloads.
        // This runs on every block, not only the first.
        if (streamName.contains("_")) {

            String parentCategory = streamName.split("_")[0];
            hmQuery = new HashMap<>();
            hmQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PARENT_CATAGORY);
            if (activity.dbC != null && activity.dbC.isOpen()) {
                activity.dbC.isAvailale();
                // deleteRecord gets only the type, before the name is added to the same map;
                // insertRecord then stores the type and name together.
                activity.dbC.deleteRecord(hmQuery);
                hmQuery.put(Globals.DB_COL_NAME, parentCategory);
                activity.dbC.insertRecord(hmQuery);
                FragmentCategories frag = (FragmentCategories) activity.fragMgr.findFragmentByTag(FragmentCategories.NAME);
                if (frag != null) {
                    frag.loadLocal();
                }
            }
            parentTitle = streamName.substring(streamName.indexOf("_") + 1);

        }
        // Nav level 1 shows the title part, or the whole name when it has no underscore.
        activity.setNav(1, parentTitle);
        // Items are linked by the stream's local id (DB_COL_ID), not by the server id used above.
        hmQuery = new HashMap<>();
        ArrayList<HashMap<String, String>> responseRecords = new ArrayList<>();
        hmQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
        hmQuery.put(Globals.DB_COL_FOREIGN_KEY,
                streamId);

        if (activity.dbC != null && activity.dbC.isOpen()) {
            activity.dbC.isAvailale();
            responseRecords = activity.dbC.retrieveRecords(hmQuery);
        } else {
            activity.handlerLoading.sendEmptyMessage(0);
            return;
        }

        if (responseRecords == null || responseRecords.size() < 1) {
            activity.handlerLoading.sendEmptyMessage(0);
            return;
        }
        // Set to the full item count on each block, so the scroll handler's bound follows the
        // current database content.
        RECORD_SIZE = responseRecords.size();
        final ArrayList<HashMap<String, String>> finalResponseRecords = responseRecords;
        View vSeperator = new View(activity.context);
        LinearLayout.LayoutParams lParamView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        vSeperator.setBackgroundColor(getResources().getColor(R.color.tv_text_color));
        vSeperator.setLayoutParams(lParamView);
        // Builds at most BLOCK_SIZE rows from start; with start 15 and 20 items it builds rows 15
        // to 19 only.
        for (int i = start; i < responseRecords.size() && i < start + BLOCK_SIZE; i++) {
            // START is incremented first, so a row abandoned by continue below still counts as
            // loaded and is not retried on the next scroll.
            START++;
            TextView tvTitle, tvSubtitle, tvFav;
            // Side of the square thumbnail, the same formula as cellWidth. With SCREEN_WIDTH 1080
            // and a margin that converts to 24 px it is 154 - 24 = 130 px.
            int cellImgSize = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
            ivSpace = 2;
            int id = ZC_IMG_PREFIX;
            HashMap<String, String> hmCurrentResponseRecord = responseRecords.get(i);
            String title = hmCurrentResponseRecord.get(Globals.DB_COL_TITLE);
            // EXTRA_1 holds the item's own image id; when it is empty, the YouTube id from the URL
            // record may take its place below.
            String srvImgId = hmCurrentResponseRecord.get(Globals.DB_COL_EXTRA_1);
            final String idItem = hmCurrentResponseRecord.get(Globals.DB_COL_ID);
            final String serverItemId = hmCurrentResponseRecord.get(Globals.DB_COL_SRV_ID);
            final String serverStreamId = hmCurrentResponseRecord.get(Globals.DB_COL_EXTRA_6);
            String videoUrl = hmCurrentResponseRecord.get(Globals.DB_COL_EXTRA_2);
            String subtitle = hmCurrentResponseRecord.get(Globals.DB_COL_SUB);
            // EXTRA_4 marks favourites: any value containing "_" means liked, and the toggle below
            // writes "_" or "" back.
            String extra4 = hmCurrentResponseRecord.get(Globals.DB_COL_EXTRA_4);
            MLog.log("Title =5 " + title);
            // Only the first picture record is used, and its thumbnail path (DB_COL_PATH_TH)
            // becomes the image path.
            hmQuery = new HashMap<>();
            hmQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PICTURE);
            hmQuery.put(Globals.DB_COL_FOREIGN_KEY,
                    idItem);

            ArrayList<HashMap<String, String>> picRecords = null;
            if (activity.dbC != null && activity.dbC.isOpen()) {
                activity.dbC.isAvailale();
                picRecords = activity.dbC.retrieveRecords(hmQuery);
            }
            HashMap<String, String> hmCurrentPicturesRecord = new HashMap<>();
            String newImgPath = "";
            if (picRecords != null) {
                if (picRecords.size() > 0) {
                    hmCurrentPicturesRecord = picRecords.get(0);
                    newImgPath = picRecords.get(0).get(Globals.DB_COL_PATH_TH);
                }

            }
            if (newImgPath == "") {
                newImgPath = pictureStream;

            }
            MLog.log("Picture String : " + newImgPath);
            // The URL record is looked up only to derive a YouTube id for the thumbnail.
            hmQuery = new HashMap<>();
            hmQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_URL);
            hmQuery.put(Globals.DB_COL_FOREIGN_KEY,
                    idItem);

            ArrayList<HashMap<String, String>> video = null;
            if (activity.dbC != null && activity.dbC.isOpen()) {
                activity.dbC.isAvailale();
                video = activity.dbC.retrieveRecords(hmQuery);
            }
            HashMap<String, String> hmVideoRecord = new HashMap<>();
            if (video != null && video.size() > 0) {
                hmVideoRecord = video.get(0);
                String videoUrlRetrieved = video.get(0).get(Globals.DB_COL_URL);

                MLog.log("ID Video url = " + videoUrlRetrieved);
                // Takes the text after "v=" up to the first "&", so a YouTube url ending in
                // v=XYZ&t=5 gives XYZ. A "#" is used as the end only when there is no "&".
                if (videoUrlRetrieved.contains("v=") && videoUrlRetrieved.toLowerCase().contains("youtube")) {
                    String requiredString = videoUrlRetrieved.substring(videoUrlRetrieved.indexOf("v=") + 2);

                    if (requiredString.contains("&"))
                        requiredString = requiredString.substring(0, requiredString.indexOf("&"));
                    else if (requiredString.contains("#"))
                        requiredString = requiredString.substring(0, requiredString.indexOf("#"));
                    MLog.log("ID Video requiredString : " + requiredString);
                    // The YouTube id is only used when the record has no image id of its own
                    if (!srvImgId.equals("") || requiredString.equals(""))
                        requiredString = srvImgId;
                    // srvImgId now names the thumbnail to show; whether it is non-empty later
                    // picks the YouTube download path over the picture path.
                    srvImgId = requiredString;
                }
            }

            // Each row is a horizontal LinearLayout of three cells: image, text and favourite.
            LinearLayout llMain = new LinearLayout(activity.context);
            LinearLayout.LayoutParams lh = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llMain.setLayoutParams(lh);
            llMain.setOrientation(LinearLayout.HORIZONTAL);
            // Tapping a row opens FragmentDetails for that item over this list.
            llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The flag is set before the transaction starts. If commit throws
                        // IllegalStateException, as it does after the activity state is saved, the
                        // catch clears it again so later taps still work.
                        if (!activity.zc.IS_CLICKED) {
                            activity.zc.IS_CLICKED = true;
                            FragmentTransaction fragmentTransaction = activity.fragMgr
                                    .beginTransaction();
                            FragmentDetails fDetails = new FragmentDetails();
                            fDetails.idStream = idStream;
                            fDetails.idItem = serverItemId;
                            fDetails.serverStreamId = serverStreamId;
                            // The details screen gets the stream's whole item list, not only the
                            // block shown.
                            fDetails.selectedRecords = finalResponseRecords;
                            // add keeps this list in place under the details fragment, and the
                            // back-stack entry lets back remove the details and show the list
                            // again.
                            fragmentTransaction
                                    .add(R.id.flMain, fDetails,
                                            FragmentDetails.NAME)
                                    .addToBackStack(FragmentDetails.NAME)
                                    .commit();
                            Bundle bundle = new Bundle();
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                                    NAME);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                                    Globals.SONG_LIST);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                                    title);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);

                        }
                    } catch (IllegalStateException e) {
                        activity.zc.IS_CLICKED = false;
                    }
                }
            });
            llContainer.addView(llMain);
            //Image

            LinearLayout llImageCell = new LinearLayout(activity.context);
            // Image cell: width SCREEN_WIDTH / factor with weight 1, against weight 7 for the text
            // cell and weight 1 for the favourite cell.
            LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH / factor, LinearLayout.LayoutParams.WRAP_CONTENT);
            lv.weight = 1;
            llImageCell.setLayoutParams(lv);
            llImageCell.setOrientation(LinearLayout.VERTICAL);
            llMain.addView(llImageCell);
            ImageView iv = new ImageView(activity.context);
            // Square of cellImgSize, with margins on the left and top only.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellImgSize, cellImgSize);
            lp.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0, 0);
            iv.setLayoutParams(lp);
            // The id lets DownloadImageTask find this view when a download for this row ends.
            iv.setId(IMG_PREFIX + i);
            // The tag equals the cache filename chosen below, srvImgId when set and else
            // newImgPath. DownloadImageTask compares it with its own filename before setting the
            // bitmap.
            iv.setTag(srvImgId.length() > 0 ? srvImgId : newImgPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iv.setBackground(getResources().getDrawable(R.drawable.rounder_corner_small));
            } else {
                iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounder_corner_small));
            }
            iv.setPadding(ivSpace, ivSpace, ivSpace, ivSpace);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iv.setCropToPadding(true);
            }
            // Placeholder shown until a real bitmap arrives: a square of side min(width,
            // cellWidth) cut from the left edge and centred vertically. A 192 × 192 bitmap with
            // cellWidth 130 gives a 130 px square starting (192 - 130) / 2 = 31 px down.
            Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_new);
            Bitmap placeholderCroppedBitmap = Bitmap.createBitmap(placeholder, 0
                    , (placeholder.getHeight() - Math.min(placeholder.getWidth(), cellWidth)) / 2
                    , Math.min(placeholder.getWidth(), cellWidth)
                    , Math.min(placeholder.getWidth(), cellWidth));
            MLog.log("Bitmap Width : " + placeholderCroppedBitmap.getWidth() + " Bitmap Height : " + placeholderCroppedBitmap.getHeight());
            RoundedBitmapDrawable placerholderCroppedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), placeholderCroppedBitmap);
            placerholderCroppedBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
            placerholderCroppedBitmapDrawable.setAntiAlias(true);
            iv.setImageDrawable(placerholderCroppedBitmapDrawable);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            llImageCell.addView(iv);


            //Title + Subtitle
            LinearLayout llTextCell = new LinearLayout(activity.context);
            // Text cell width is the screen minus the two side cells: 1080 - 2 × 154 = 772 px at
            // 1080 px.
            LinearLayout.LayoutParams ltv = new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH - ((Globals.SCREEN_WIDTH / factor) * 2), LinearLayout.LayoutParams.WRAP_CONTENT);
            ltv.weight = 7;
            llTextCell.setLayoutParams(ltv);
            llTextCell.setOrientation(LinearLayout.VERTICAL);
            // Keeps the text cell at least as tall as the image plus Globals.SPACING, however
            // short its text lines are.
            llTextCell.setMinimumHeight(activity.dpToPixels(Globals.SPACING) + cellImgSize);
            llMain.addView(llTextCell);
            // Two text lines share the image height, so with a 130 px image each gets 65 px. A
            // missing or empty subtitle leaves one line with the full 130 px.
            int textBoxHeight = cellImgSize / 2;
            if (subtitle == null) {
                textBoxHeight = cellImgSize;
            } else if (subtitle.equals("")) {
                textBoxHeight = cellImgSize;
            }
            tvTitle = new TextView(activity.context);
            LinearLayout.LayoutParams lvh = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // An EXTRA_2 of "1" drops the title's top margin; otherwise the title sits one margin
            // below the top of the row.
            if (hmCurrentResponseRecord.get(Globals.DB_COL_EXTRA_2).trim().equals("1"))
                lvh.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
            else
                lvh.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0);
            tvTitle.setLayoutParams(lvh);
            tvTitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
            tvTitle.setTextColor(activity.tvColor);
            // SHOW_SUBTITLE_TOP swaps the lines. Title "T" with subtitle "S" shows T over S when
            // the flag is false and S over T when it is true.
            if (Globals.SHOW_SUBTITLE_TOP)
                tvTitle.setText(subtitle);
            else
                tvTitle.setText(title);
            tvTitle.setMaxLines(1);
            tvTitle.setMinHeight(textBoxHeight);
            tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The upper line is added only when the subtitle is non-empty. The lower line is
            // always added, and shows the title when there is no subtitle.
            if (subtitle != null) {
                if (!subtitle.equals(""))
                    llTextCell.addView(tvTitle);
            }
            tvSubtitle = new TextView(activity.context);
            LinearLayout.LayoutParams lvh2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (hmCurrentResponseRecord.get(Globals.DB_COL_EXTRA_2).trim().equals("1"))
                lvh2.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
            else
                lvh2.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);

            tvSubtitle.setLayoutParams(lvh2);

            // The lower line uses small text when a non-empty subtitle gives the row two lines,
            // and medium text when it is the only line.
            if (subtitle != null) {
                if (!subtitle.equals(""))
                    tvSubtitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
                else
                    tvSubtitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
            } else
                tvSubtitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
            tvSubtitle.setTextColor(activity.tvColor);
            // With no subtitle this line carries the title, so a row without a subtitle still
            // shows its title once.
            if (Globals.SHOW_SUBTITLE_TOP || subtitle == null || subtitle.equals(""))
                tvSubtitle.setText(title);
            else
                tvSubtitle.setText(subtitle);
            tvSubtitle.setMaxLines(1);
            tvSubtitle.setMinHeight(textBoxHeight);
            tvSubtitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            llTextCell.addView(tvSubtitle);

            //Favourite
            LinearLayout llFavCell = new LinearLayout(activity.context);
            // The favourite cell matches the image cell in width but fills the row's height.
            LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH / factor, LinearLayout.LayoutParams.MATCH_PARENT);
            lpl.weight = 1;
            llFavCell.setLayoutParams(lpl);
            llFavCell.setOrientation(LinearLayout.VERTICAL);
            llMain.addView(llFavCell);
            tvFav = new TextView(activity.context);
            LinearLayout.LayoutParams lvhf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lvhf.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN / 2), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN / 2));
            tvFav.setLayoutParams(lvhf);
            tvFav.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
            tvFav.setTextColor(activity.tvColor);
            tvFav.setTypeface(activity.tfIcomoon);
            if (extra4.contains("_")) {
                tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKED));
            } else {
                tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKE));
            }
            tvFav.setMaxLines(1);
            tvFav.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            llFavCell.addView(tvFav);
            // The current state is read from the glyph on screen, not from the database, and the
            // opposite value is written to EXTRA_4 of the record with this local id. With the
            // database closed nothing changes, not even the glyph.
            tvFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean isFav = false;
                    if (tvFav.getText().toString().equals(Character.toString(Globals.FONT_CHAR_LIKED))) {
                        isFav = true;
                    }
                    HashMap<String, String> hmSelector = new HashMap<>();
                    hmSelector.put(Globals.DB_COL_ID, idItem);
                    HashMap<String, String> hm = new HashMap<>();
                    if (isFav)
                        hm.put(Globals.DB_COL_EXTRA_4, "");
                    else
                        hm.put(Globals.DB_COL_EXTRA_4, "_");
                    if (activity.dbC != null && activity.dbC.isOpen()) {
                        activity.dbC.isAvailale();
                        activity.dbC.updateRecord(hm, hmSelector);

                        // Removing logs only the custom event. Adding also logs Firebase's
                        // standard ADD_TO_WISHLIST event, with the stream name as category and
                        // quantity 1.
                        if (isFav) {
                            tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKE));
                            Toast.makeText(activity, "Removed from Favourites", Toast.LENGTH_SHORT).show();
                            Bundle bundle = new Bundle();
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                                    NAME);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                                    Globals.REMOVE_FROM_FAV_LIST_DETAILS);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                                    title);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            // streamName is the full stream name read in this call, underscore
                            // prefix included.
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, streamName);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, idStream + "-" +
                                    serverItemId);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
                            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
                            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);

                            Toast.makeText(activity, "Added to Favourites", Toast.LENGTH_SHORT).show();
                            tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKED));
                            bundle = new Bundle();
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                                    NAME);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                                    Globals.ADD_TO_FAV_LIST_DETAILS);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                                    title);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                        }
                    }
                }
            });

            // Picks the thumbnail source. A non-empty srvImgId downloads from the YouTube
            // thumbnail prefix and postfix around the id; otherwise newImgPath is fetched under
            // Globals.UPLOADS. Either way the cache file is STORAGE_PATH plus the same name, and
            // params carries url, view id and name in the order DownloadImageTask expects.
            if (srvImgId.length() > 0) {
                String imgName = srvImgId;
                String imgPath = Globals.STORAGE_PATH + imgName;
                String[] params = {Globals.YOUTUBE_TH_PREFIX + imgName + Globals
                        .YOUTUBE_TH_POSTFIX,
                        IMG_PREFIX + i + "", imgName};
                MLog.log("File path " + imgPath);
                try {
                    File mTestFile = new File(imgPath);
                    if (mTestFile.exists()) {
                        MLog.log("File path exists");
                        // A cached file of 10 bytes or less is deleted and fetched again rather
                        // than decoded.
                        if (mTestFile.length() > 10L) {
                            ImageProcessingFunctions obj = new ImageProcessingFunctions();
                            Bitmap testBit = null;

                            // decodeSampledBitmapFromFile gets IMG_TH_MAX_SIZE as both the
                            // requested width and height.
                            testBit = obj.decodeSampledBitmapFromFile(imgPath, Globals
                                            .IMG_TH_MAX_SIZE,
                                    Globals.IMG_TH_MAX_SIZE);
                            // An unreadable cache file is deleted, and continue skips the rest of
                            // this row: no download starts, the row keeps its placeholder and gets
                            // no separator line below it.
                            if (testBit == null) {
                                mTestFile.delete();
                                continue;
                            }
                            // Tall image: a square of side min(width, cellWidth) from the left
                            // edge, centred vertically. A 300 × 500 bitmap with cellWidth 130 is
                            // cut at y = (500 - 130) / 2 = 185.
                            if (testBit.getHeight() > testBit.getWidth()) {
                                Bitmap croppedBitmap = Bitmap.createBitmap(testBit, 0
                                        , (testBit.getHeight() - Math.min(testBit.getWidth(), cellWidth)) / 2
                                        , Math.min(testBit.getWidth(), cellWidth)
                                        , Math.min(testBit.getWidth(), cellWidth));
                                MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                                roundedDrawable.setAntiAlias(true);
                                iv.setImageDrawable(roundedDrawable);
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    iv.setCropToPadding(true);
                                }
                            } else {
                                // Wide or square image: a square of side min(height, cellHeight),
                                // centred horizontally at the top. A 480 × 360 bitmap with
                                // cellHeight 130 is cut at x = (480 - 130) / 2 = 175.
                                Bitmap croppedBitmap = Bitmap.createBitmap(testBit, (testBit.getWidth() - Math.min(testBit.getHeight(), cellHeight)) / 2, 0
                                        , Math.min(testBit.getHeight(), cellHeight)
                                        , Math.min(testBit.getHeight(), cellHeight));
                                MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                                roundedDrawable.setAntiAlias(true);
                                iv.setImageDrawable(roundedDrawable);
                                iv.setScaleType(ImageView.ScaleType.FIT_START);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    iv.setCropToPadding(true);
                                }
                            }

                        } else {
                            // The cache file is too small, so it is deleted and a fresh copy is
                            // downloaded.
                            mTestFile.delete();
                            new DownloadImageTask().execute(params);
                        }
                    } else {
                        // No cache file exists yet, so the thumbnail is downloaded.
                        new DownloadImageTask().execute(params);
                    }
                } catch (OutOfMemoryError e) {
                }
            } else if (newImgPath.length() > 0) {
                String imgName = newImgPath;
                String imgPath = Globals.STORAGE_PATH + imgName;
                String[] params = {Globals.UPLOADS + "/" + newImgPath, IMG_PREFIX + i + "", imgName};
                MLog.log("Picture File path " + imgPath);
                try {
                    File mTestFile = new File(imgPath);
                    if (mTestFile.exists()) {
                        MLog.log("Picture File path exists");
                        if (mTestFile.length() > 10L) {
                            ImageProcessingFunctions obj = new ImageProcessingFunctions();
                            Bitmap testBit = null;
                            testBit = obj.decodeSampledBitmapFromFile(imgPath, Globals
                                            .IMG_TH_MAX_SIZE,
                                    Globals.IMG_TH_MAX_SIZE);
                            if (testBit == null) {
                                mTestFile.delete();
                                continue;
                            }
                            if (testBit.getHeight() > testBit.getWidth()) {
                                Bitmap croppedBitmap = Bitmap.createBitmap(testBit, 0
                                        , (testBit.getHeight() - Math.min(testBit.getWidth(), cellWidth)) / 2
                                        , Math.min(testBit.getWidth(), cellWidth)
                                        , Math.min(testBit.getWidth(), cellWidth));
                                MLog.log("Picture Downloaded Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                                roundedDrawable.setAntiAlias(true);
                                iv.setImageDrawable(roundedDrawable);
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    iv.setCropToPadding(true);
                                }
                            } else {
                                Bitmap croppedBitmap = Bitmap.createBitmap(testBit, (testBit.getWidth() - Math.min(testBit.getHeight(), cellHeight)) / 2, 0
                                        , Math.min(testBit.getHeight(), cellHeight)
                                        , Math.min(testBit.getHeight(), cellHeight));
                                MLog.log("Picture Downloaded Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                                roundedDrawable.setAntiAlias(true);
                                iv.setImageDrawable(roundedDrawable);
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    iv.setCropToPadding(true);
                                }
                            }

                        } else {
                            mTestFile.delete();

                            new DownloadImageTask().execute(params);
                        }
                    } else {
                        new DownloadImageTask().execute(params);
                    }
                } catch (OutOfMemoryError e) {
                }

            }
            // Thin separator, 2 px high, under each row that reaches the end of the loop body.
            View vSeperatorRecord = new View(activity.context);
            LinearLayout.LayoutParams lParamViewRecord = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            vSeperatorRecord.setBackgroundColor(getResources().getColor(R.color.tv_text_seperator));
            vSeperatorRecord.setLayoutParams(lParamViewRecord);
            llContainer.addView(vSeperatorRecord);

        }
        // Leaves 30 dp of empty space below the last row; the next loadBlock call removes it
        // first.
        View vAdd = new View(activity.context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dpToPixels(30));
        vAdd.setLayoutParams(llp);
        llContainer.addView(vAdd);
        // Loading indicator off once the block is in place.
        activity.handlerLoading.sendEmptyMessage(0);
    }

    /**
     * Stream-mode entry from onCreateView: clears the click guard and builds the first block from
     * START, which is 0 on a new fragment.
     */
    void loadLocal() {
        activity.zc.IS_CLICKED = false;
        loadBlock(START);
    }

    /**
     * Artist-mode loader for the current letter range. It picks the stream, queries the artist's
     * items in that range, sorts them and shows the first block from start. In stream mode it
     * returns at once, which lets onCreateView call it in either mode.
     */
    public void loadSample(int start) {

        if (parentArtistEnglish == null)
            return;
        // Nav title: "Combined" for a list of several artists, the value itself for "All Songs",
        // and otherwise the English or Hindi name depending on whether activity.title is
        // "English".
        if (parentArtistEnglish.contains(", ")) {
            activity.setNav(1, "Combined");
        } else if (parentArtistEnglish.equalsIgnoreCase("All Songs"))
            activity.setNav(1, parentArtistEnglish);
        else {
            if (activity.title.equals("English"))
                activity.setNav(1, parentArtistEnglish);
            else
                activity.setNav(1, parentArtistHindi);
        }
        HashMap<String, String> hmQuery = new HashMap<>();
        ArrayList<HashMap<String, String>> streamRecords = new ArrayList<>();
        // All stream records are read. With the database closed, a null result or no streams, the
        // method returns and leaves the previous rows and counts as they were.
        hmQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
        if (activity.dbC != null && activity.dbC.isOpen()) {
            activity.dbC.isAvailale();
            streamRecords = activity.dbC.retrieveRecords(hmQuery);
        } else
            return;
        if (streamRecords == null)
            return;
        if (streamRecords.size() < 1)
            return;
        ArrayList<HashMap<String, String>> entryStreamRecords = new ArrayList<>();
        int defaultId = 0;
        // Prefers the stream named songs::static, ignoring case; without it defaultId stays 0 and
        // the first stream is used.
        for (int j = 0; j < streamRecords.size(); j++) {
            if (streamRecords.get(j).get(Globals.DB_COL_NAME).equalsIgnoreCase("songs::static")) {
                defaultId = j;
                break;
            }
        }
        HashMap<String, String> hmStreamRecords = streamRecords.get(defaultId);
        String streamName = hmStreamRecords.get(Globals.DB_COL_NAME);
        // idStream is replaced here, so rows opened from this list give FragmentDetails this
        // stream's server id.
        idStream = hmStreamRecords.get(Globals.DB_COL_SRV_ID);
        streamNameFinal = streamName;
        String streamId = hmStreamRecords.get(Globals.DB_COL_ID);

        // Reset before the query, so a closed database leaves an empty list, RECORD_SIZE 0 and the
        // no-items text.
        artistRangeRecords = new ArrayList<>();
        hmQuery = new HashMap<>();
        hmQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
        hmQuery.put(Globals.DB_COL_FOREIGN_KEY,
                streamId);

        if (activity.dbC != null && activity.dbC.isOpen()) {
            activity.dbC.isAvailale();
            // The grouped query gets the item filter, the column EXTRA_1, the artist value and the
            // letter range.
            artistRangeRecords = activity.dbC.retrieveRecordsOfArtistsGrouped(hmQuery, Globals.DB_COL_EXTRA_1, parentArtistEnglish, firstLetter, lastLetter);
        }
        // String.compareTo orders by UTF-16 code units, so uppercase titles come before lowercase
        // ones: "Zara" sorts ahead of "aaj".
        Collections.sort(artistRangeRecords, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> hm1, HashMap<String, String> hm2) {
                return (hm1.get((Globals.DB_COL_TITLE)).compareTo(hm2.get((Globals.DB_COL_TITLE))));
            }
        });
        // Handed to the activity after sorting, so the activity sees the rows in the order shown.
        RECORD_SIZE = artistRangeRecords.size();
        activity.selectedRangeRecords = artistRangeRecords;
        loadSongsOnUI(start);
    }

    /**
     * Artist-mode row builder working from artistRangeRecords. A start of 0 means a new range, so
     * existing rows are cleared first; later blocks are appended. Unlike loadBlock it sends
     * nothing to handlerLoading and adds no trailing spacer.
     */
    public void loadSongsOnUI(int start) {
        if (start == 0) {
            llContainer.removeAllViews();
        }
        // A RECORD_SIZE of 0 replaces the list with a single no-items message.
        if (RECORD_SIZE > 0) {
            HashMap<String, String> hmCurrentResponseRecord = new HashMap<>(), hmQuery = new HashMap<>();

            // Same block bounds as loadBlock: at most BLOCK_SIZE rows from start.
            for (int i = start; i < artistRangeRecords.size() && i < start + BLOCK_SIZE; i++) {
                START++;
                TextView tvTitle, tvSubtitle, tvFav;
                int cellImgSize = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
                ivSpace = 2;
                final HashMap<String, String> hmCurrentRangeRecord = artistRangeRecords.get(i);
                String title = hmCurrentRangeRecord.get(Globals.DB_COL_TITLE);
                String srvImgId = hmCurrentRangeRecord.get(Globals.DB_COL_EXTRA_1);
                final String idItem = hmCurrentRangeRecord.get(Globals.DB_COL_ID);
                final String idItemServer = hmCurrentRangeRecord.get(Globals.DB_COL_SRV_ID);
                String videoUrl = hmCurrentRangeRecord.get(Globals.DB_COL_EXTRA_2);
                String subtitle = hmCurrentRangeRecord.get(Globals.DB_COL_SUB);
                String extra4 = hmCurrentRangeRecord.get(Globals.DB_COL_EXTRA_4);
                // EXTRA_6 holds the server stream id passed on to the details screen.
                String serverStreamId = hmCurrentRangeRecord.get(
                        Globals.DB_COL_EXTRA_6);
                MLog.log("Title =6 " + title);
                hmQuery = new HashMap<>();
                hmQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PICTURE);
                hmQuery.put(Globals.DB_COL_FOREIGN_KEY,
                        idItem);

                ArrayList<HashMap<String, String>> picRecords = null;
                if (activity.dbC != null && activity.dbC.isOpen()) {
                    activity.dbC.isAvailale();
                    picRecords = activity.dbC.retrieveRecords(hmQuery);
                }
                HashMap<String, String> hmCurrentPicturesRecord = new HashMap<>();
                String newImgPath = "";
                if (picRecords != null) {
                    if (picRecords.size() > 0) {
                        hmCurrentPicturesRecord = picRecords.get(0);
                        newImgPath = picRecords.get(0).get(Globals.DB_COL_PATH_TH);
                    }

                }
                // Falls back to pictureStream only when it is set; otherwise the path stays empty.
                if (newImgPath.equals("")) {
                    if (pictureStream != null)
                        newImgPath = pictureStream;
                }
                MLog.log("Picture String : " + newImgPath);
                hmQuery = new HashMap<>();
                hmQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_URL);
                hmQuery.put(Globals.DB_COL_FOREIGN_KEY,
                        idItem);

                if (activity.dbC != null && activity.dbC.isOpen()) {
                    activity.dbC.isAvailale();
                    activity.dbC.retrieveRecords(hmQuery);
                }
                // YouTube id taken from the video url, or the url itself when none is found
                String videoId;
                // Parsed from EXTRA_2 of the item itself, with the same rule as loadBlock of
                // cutting at "&" before "#". Any EXTRA_2 that does not contain both "v=" and
                // "youtube" is used whole.
                if (videoUrl.contains("v=") && videoUrl.toLowerCase().contains("youtube")) {
                    videoId = videoUrl.substring(videoUrl.indexOf("v=") + 2);

                    if (videoId.contains("&"))
                        videoId = videoId.substring(0, videoId.indexOf("&"));
                    else if (videoId.contains("#"))
                        videoId = videoId.substring(0, videoId.indexOf("#"));
                    MLog.log("ID Video requiredString : " + videoId);
                    if (videoId.equals(""))
                        videoId = videoUrl;
                } else {
                    videoId = videoUrl;
                }

                LinearLayout llMain = new LinearLayout(activity.context);
                LinearLayout.LayoutParams lh = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llMain.setLayoutParams(lh);
                llMain.setOrientation(LinearLayout.HORIZONTAL);
                // Captures the current list object. A later loadSample assigns a new list to
                // artistRangeRecords, so these rows keep passing the list they were built from.
                final ArrayList<HashMap<String, String>> finalArtistRangeRecords = artistRangeRecords;
                llMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Clicked", idItemServer);
                        try {
                            // IS_CLICKED lets only one details screen be added until the flag
                            // is reset, as for the stream rows.
                            if (activity.zc.IS_CLICKED)
                                return;
                            activity.zc.IS_CLICKED = true;
                            FragmentTransaction fragmentTransaction = activity.fragMgr
                                    .beginTransaction();
                            FragmentDetails fDetails = new FragmentDetails();
                            fDetails.idStream = idStream;
                            fDetails.idItem = idItemServer;
                            fDetails.serverStreamId = serverStreamId;
                            // Titles for the details screen: the combined string resource for
                            // several artists, otherwise the English name, even when the nav bar
                            // shows the Hindi one.
                            if (parentArtistEnglish.contains(", ")) {

                                fDetails.lastTitle = activity.getResources().getString(R.string.combined);
                                fDetails.parentTitle = activity.getResources().getString(R.string.combined);
                            } else {
                                fDetails.lastTitle = parentArtistEnglish;
                                fDetails.parentTitle = parentArtistEnglish;
                            }
                            fDetails.selectedRecords = finalArtistRangeRecords;
                            fragmentTransaction
                                    .add(R.id.flMain, fDetails,
                                            FragmentDetails.NAME)
                                    .addToBackStack(FragmentDetails.NAME)
                                    .commit();
                            Bundle bundle = new Bundle();
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                                    NAME);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                                    Globals.FILTER_LIST_ITEM);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                                    title);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                        } catch (IllegalStateException e) {
                            activity.zc.IS_CLICKED = false;
                        }
                    }
                });
                llContainer.addView(llMain);
                //Image

                LinearLayout llImageCell = new LinearLayout(activity.context);
                LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH / factor, LinearLayout.LayoutParams.WRAP_CONTENT);
                lv.weight = 1;
                llImageCell.setLayoutParams(lv);
                llImageCell.setOrientation(LinearLayout.VERTICAL);
                llMain.addView(llImageCell);
                ImageView iv = new ImageView(activity.context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellImgSize, cellImgSize);
                lp.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0, 0);
                iv.setLayoutParams(lp);
                iv.setId(IMG_PREFIX + i);
                // The tag matches the filename given to DownloadImageTask below: videoId when set,
                // else newImgPath.
                iv.setTag(videoId.length() > 0 ? videoId : newImgPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The background comes from activity.imgBgDrawable, where loadBlock uses a
                    // fixed rounded-corner drawable.
                    iv.setBackground(activity.getResources().getDrawable(activity.imgBgDrawable));
                } else {
                    iv.setBackgroundDrawable(activity.getResources().getDrawable(activity.imgBgDrawable));
                }
                iv.setPadding(ivSpace, ivSpace, ivSpace, ivSpace);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iv.setCropToPadding(true);
                }
                Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_new);
                Bitmap placeholderCroppedBitmap = Bitmap.createBitmap(placeholder, 0
                        , (placeholder.getHeight() - Math.min(placeholder.getWidth(), cellWidth)) / 2
                        , Math.min(placeholder.getWidth(), cellWidth)
                        , Math.min(placeholder.getWidth(), cellWidth));
                MLog.log("Bitmap Width : " + placeholderCroppedBitmap.getWidth() + " Bitmap Height : " + placeholderCroppedBitmap.getHeight());
                RoundedBitmapDrawable placerholderCroppedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), placeholderCroppedBitmap);
                placerholderCroppedBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
                placerholderCroppedBitmapDrawable.setAntiAlias(true);
                iv.setImageDrawable(placerholderCroppedBitmapDrawable);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                llImageCell.addView(iv);


                //Title + Subtitle
                LinearLayout llTextCell = new LinearLayout(activity.context);
                LinearLayout.LayoutParams ltv = new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH - ((Globals.SCREEN_WIDTH / factor) * 2), LinearLayout.LayoutParams.WRAP_CONTENT);
                ltv.weight = 7;
                llTextCell.setLayoutParams(ltv);
                llTextCell.setOrientation(LinearLayout.VERTICAL);
                llTextCell.setMinimumHeight(activity.dpToPixels(Globals.SPACING) + cellImgSize);
                llMain.addView(llTextCell);
                int textBoxHeight = cellImgSize / 2;
                if (subtitle == null) {
                    textBoxHeight = cellImgSize;
                } else if (subtitle.equals("")) {
                    textBoxHeight = cellImgSize;
                }
                tvTitle = new TextView(activity.context);
                LinearLayout.LayoutParams lvh = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (hmCurrentRangeRecord.get(Globals.DB_COL_EXTRA_2).trim().equals("1"))
                    lvh.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
                else
                    lvh.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0);
                tvTitle.setLayoutParams(lvh);
                tvTitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                tvTitle.setTextColor(activity.tvColor);
                // Which string goes on the upper line depends on activity.isUnicode(title); a
                // title without a subtitle goes there too.
                if (activity.isUnicode(title) || subtitle == null || subtitle.equals(""))
                    tvTitle.setText(title);
                else
                    tvTitle.setText(subtitle);
                tvTitle.setMaxLines(1);
                tvTitle.setMinHeight(textBoxHeight);
                tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                // The upper line is always added here and the lower one only with a non-empty
                // subtitle, the reverse of loadBlock.
                llTextCell.addView(tvTitle);
                tvSubtitle = new TextView(activity.context);
                LinearLayout.LayoutParams lvh2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (hmCurrentRangeRecord.get(Globals.DB_COL_EXTRA_2).trim().equals("1"))
                    lvh2.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
                else
                    lvh2.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);

                tvSubtitle.setLayoutParams(lvh2);

                if (subtitle != null) {
                    if (!subtitle.equals(""))
                        tvSubtitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
                    else
                        tvSubtitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                } else
                    tvSubtitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                tvSubtitle.setTextColor(activity.tvColor);
                // When a row has a subtitle and isUnicode holds for its title, the title shows
                // over the subtitle; otherwise the subtitle shows over the title.
                if (activity.isUnicode(title))
                    tvSubtitle.setText(subtitle);
                else
                    tvSubtitle.setText(title);
                tvSubtitle.setMaxLines(1);
                tvSubtitle.setMinHeight(textBoxHeight);
                tvSubtitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                if (subtitle != null) {
                    if (!subtitle.equals(""))
                        llTextCell.addView(tvSubtitle);
                }

                //Favourite
                LinearLayout llFavCell = new LinearLayout(activity.context);
                LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH / factor, LinearLayout.LayoutParams.MATCH_PARENT);
                lpl.weight = 1;
                llFavCell.setLayoutParams(lpl);
                llFavCell.setOrientation(LinearLayout.VERTICAL);
                llMain.addView(llFavCell);
                tvFav = new TextView(activity.context);
                LinearLayout.LayoutParams lvhf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lvhf.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN / 2), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN / 2));
                tvFav.setLayoutParams(lvhf);
                tvFav.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                tvFav.setTextColor(activity.tvColor);
                tvFav.setTypeface(activity.tfIcomoon);
                if (extra4.contains("_")) {
                    tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKED));
                } else {
                    tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKE));
                }
                tvFav.setMaxLines(1);
                tvFav.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                llFavCell.addView(tvFav);
                // Same toggle as in loadBlock, logging the filter-list locations instead.
                tvFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Boolean isFav = false;
                        if (tvFav.getText().toString().equals(Character.toString(Globals.FONT_CHAR_LIKED))) {
                            isFav = true;
                        }
                        HashMap<String, String> hmSelector = new HashMap<>();
                        hmSelector.put(Globals.DB_COL_ID, idItem);
                        HashMap<String, String> hm = new HashMap<>();
                        if (isFav)
                            hm.put(Globals.DB_COL_EXTRA_4, "");
                        else
                            hm.put(Globals.DB_COL_EXTRA_4, "_");
                        if (activity.dbC != null && activity.dbC.isOpen()) {
                            activity.dbC.isAvailale();
                            activity.dbC.updateRecord(hm, hmSelector);

                            if (isFav) {
                                tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKE));
                                Toast.makeText(activity, "Removed from Favourites", Toast.LENGTH_SHORT).show();
                                Bundle bundle = new Bundle();
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                                        NAME);
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                                        Globals.REMOVE_FROM_FAV_FILTER_LIST);
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                                        title);
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                // streamNameFinal, set in loadSample, is the category here.
                                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, streamNameFinal);
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, idStream + "-" + idItemServer);
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
                                bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
                                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);
                                Toast.makeText(activity, "Added to Favourites", Toast.LENGTH_SHORT).show();
                                tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKED));

                                bundle = new Bundle();
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                                        NAME);
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                                        Globals.ADD_TO_FAV_FILTER_LIST);
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                                        title);
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                            }
                        }
                    }
                });

                // A row gets an image only when EXTRA_1 is non-empty. The downloaded picture is
                // then chosen by videoId first and newImgPath second, so a row with an empty
                // EXTRA_1 keeps its placeholder even when it has a video or picture path.
                if (srvImgId.length() > 0) {
                    OutOfMemoryError oOutOfMemoryError;
                    if (videoId.length() > 0) {
                        String imgName = videoId;
                        String imgPath = Globals.STORAGE_PATH + imgName;
                        String[] params = {Globals.YOUTUBE_TH_PREFIX + imgName + Globals
                                .YOUTUBE_TH_POSTFIX,
                                IMG_PREFIX + i + "", imgName};
                        MLog.log("File path " + imgPath);
                        try {
                            File mTestFile = new File(imgPath);
                            if (mTestFile.exists()) {
                                MLog.log("File path exists");
                                if (mTestFile.length() > 10L) {
                                    ImageProcessingFunctions obj = new ImageProcessingFunctions();
                                    Bitmap testBit = null;
                                    testBit = obj.decodeSampledBitmapFromFile(imgPath, Globals
                                                    .IMG_TH_MAX_SIZE,
                                            Globals.IMG_TH_MAX_SIZE);
                                    if (testBit == null) {
                                        mTestFile.delete();
                                        // As in loadBlock, continue skips the separator and any
                                        // download for this row.
                                        continue;
                                    }
                                    if (testBit.getHeight() > testBit.getWidth()) {
                                        Bitmap croppedBitmap = Bitmap.createBitmap(testBit, 0
                                                , (testBit.getHeight() - Math.min(testBit.getWidth(), cellWidth)) / 2
                                                , Math.min(testBit.getWidth(), cellWidth)
                                                , Math.min(testBit.getWidth(), cellWidth));
                                        MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                        roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                                        roundedDrawable.setAntiAlias(true);
                                        iv.setImageDrawable(roundedDrawable);
                                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            iv.setCropToPadding(true);
                                        }
                                    } else {
                                        Bitmap croppedBitmap = Bitmap.createBitmap(testBit, (testBit.getWidth() - Math.min(testBit.getHeight(), cellHeight)) / 2, 0
                                                , Math.min(testBit.getHeight(), cellHeight)
                                                , Math.min(testBit.getHeight(), cellHeight));
                                        MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                        roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                                        roundedDrawable.setAntiAlias(true);
                                        iv.setImageDrawable(roundedDrawable);
                                        iv.setScaleType(ImageView.ScaleType.FIT_START);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            iv.setCropToPadding(true);
                                        }
                                    }

                                } else {
                                    mTestFile.delete();
                                    new DownloadImageTask().execute(params);
                                }
                            } else {
                                new DownloadImageTask().execute(params);
                            }
                        } catch (OutOfMemoryError e) {
                            oOutOfMemoryError = e;
                        }
                    } else if (newImgPath.length() > 0) {
                        String imgName = newImgPath;
                        String imgPath = Globals.STORAGE_PATH + imgName;
                        String[] params = {Globals.UPLOADS + "/" + newImgPath, IMG_PREFIX + i + "", imgName};
                        MLog.log("Picture File path " + imgPath);
                        try {
                            File mTestFile = new File(imgPath);
                            if (mTestFile.exists()) {
                                MLog.log("Picture File path exists");
                                if (mTestFile.length() > 10L) {
                                    ImageProcessingFunctions obj = new ImageProcessingFunctions();
                                    Bitmap testBit = obj.decodeSampledBitmapFromFile(imgPath, Globals
                                                    .IMG_TH_MAX_SIZE,
                                            Globals.IMG_TH_MAX_SIZE);
                                    if (testBit == null) {
                                        mTestFile.delete();
                                        continue;
                                    }
                                    if (testBit.getHeight() > testBit.getWidth()) {
                                        Bitmap croppedBitmap = Bitmap.createBitmap(testBit, 0
                                                , (testBit.getHeight() - Math.min(testBit.getWidth(), cellWidth)) / 2
                                                , Math.min(testBit.getWidth(), cellWidth)
                                                , Math.min(testBit.getWidth(), cellWidth));
                                        MLog.log("Picture Downloaded Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                        roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                                        roundedDrawable.setAntiAlias(true);
                                        iv.setImageDrawable(roundedDrawable);
                                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            iv.setCropToPadding(true);
                                        }
                                    } else {
                                        Bitmap croppedBitmap = Bitmap.createBitmap(testBit, (testBit.getWidth() - Math.min(testBit.getHeight(), cellHeight)) / 2, 0
                                                , Math.min(testBit.getHeight(), cellHeight)
                                                , Math.min(testBit.getHeight(), cellHeight));
                                        MLog.log("Picture Downloaded Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                        roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                                        roundedDrawable.setAntiAlias(true);
                                        iv.setImageDrawable(roundedDrawable);
                                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            iv.setCropToPadding(true);
                                        }
                                    }
                                } else {
                                    mTestFile.delete();

                                    new DownloadImageTask().execute(params);
                                }
                            } else {
                                new DownloadImageTask().execute(params);
                            }
                        } catch (OutOfMemoryError e) {
                            oOutOfMemoryError = e;

                        }

                    }
                }
                View vSeperatorRecord = new View(activity.context);
                LinearLayout.LayoutParams lParamViewRecord = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                vSeperatorRecord.setBackgroundColor(getResources().getColor(R.color.tv_text_seperator));
                vSeperatorRecord.setLayoutParams(lParamViewRecord);
                llContainer.addView(vSeperatorRecord);

            }

        } else {
            // Shows Globals.NO_ITEMS_FOUND centred horizontally, with margins read from
            // R.dimen.margin rather than Globals.MARGIN.
            llContainer.removeAllViews();
            TextView tv;
            tv = new TextView(activity.context);
            LinearLayout.LayoutParams lvh = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lvh.setMargins((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), 0);
            tv.setLayoutParams(lvh);
            tv.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
            tv.setTextColor(activity.tvColor);
            tv.setText(Globals.NO_ITEMS_FOUND);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            llContainer.addView(tv);
        }
    }

    /**
     * Must run first, because every loader reads activity and the cell sizes set here. cellWidth
     * and cellHeight are both SCREEN_WIDTH / 7 minus the margin in pixels: 154 - 24 = 130 px at
     * 1080 px with a 24 px margin.
     */
    @Override
    public void storeContext() {
        // getActivity is cast to MainActivity, so the cast throws ClassCastException inside any
        // other activity.
        activity = (MainActivity) getActivity();
        factor = 7;
        ivSpace = 2;
        cellWidth = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
        cellHeight = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
    }

    /**
     * Needs v from onCreateView. The four TabItem lookups are kept in fields, while the tab code
     * works through tabLayout.getTabAt.
     */
    @Override
    public void storeUIHandles() {
        llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
        sv = (ZCScrollView) v.findViewById(R.id.sv);
        tabLayout = (TabLayout) v.findViewById(R.id.tablayout);
        tab0 = (TabItem) v.findViewById(R.id.tab0);
        tab1 = (TabItem) v.findViewById(R.id.tab1);
        tab2 = (TabItem) v.findViewById(R.id.tab2);
        tab3 = (TabItem) v.findViewById(R.id.tab3);
    }

    /**
     * Selecting a tab sets the matching letter range, logs a tab event, resets START and reloads
     * the list from its first row.
     */
    @Override
    public void assignUIListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MLog.log("Tab Selected: " + tab.getPosition());
                Bundle bundle = new Bundle();
                // Position maps to range: 0 is A–G, 1 is H–M, 2 is N–R and 3 is S–Z. Any other
                // position keeps the old range and logs nothing.
                switch (tab.getPosition()) {
                    case 0:
                        firstLetter = 'A';
                        lastLetter = 'G';
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                                NAME);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                                Globals.TAB_A_TO_G);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                                "");
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                        break;
                    case 1:
                        firstLetter = 'H';
                        lastLetter = 'M';
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                                NAME);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                                Globals.TAB_H_TO_M);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                                "");
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                        break;
                    case 2:
                        firstLetter = 'N';
                        lastLetter = 'R';
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                                NAME);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                                Globals.TAB_N_TO_R);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                                "");
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                        break;
                    case 3:
                        firstLetter = 'S';
                        lastLetter = 'Z';
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
                                NAME);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
                                Globals.TAB_S_TO_Z);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
                                "");
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                        break;
                }
                // A START of 0 makes loadSongsOnUI clear the old rows before building the new
                // range.
                START = 0;
                loadSample(START);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                MLog.log("Tab Unselected: " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                MLog.log("Tab Reselected: " + tab.getPosition());
            }
        });

    }

    /**
     * Hooks the scroll handler into the scroll view and colours the tab bar for the activity's
     * mode, compared ignoring case. A mode that matches neither day nor night leaves the tab bar's
     * defaults.
     */
    @Override
    public void formatUI() {
        sv.updateHandler(scrollHandler);
        if (activity.getMode().toLowerCase().equals(Globals.FONT_MODE_DAY.toLowerCase())) {
            // The background is set only on API 16 and above; older devices keep the default,
            // though the text colours still change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tabLayout.setBackground(new ColorDrawable(getResources().getColor(R.color.white)));
            }
            // The unselected state is listed first. A ColorStateList takes the first spec that
            // matches, and the -state_selected spec matches only unselected tabs.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_selected}, // unselected
                    new int[]{android.R.attr.state_selected}  // selected
            };

            // Day mode: unselected text in navigation_gray and selected text in title_text, on
            // white.
            int[] colors = new int[]{
                    getResources().getColor(R.color.navigation_gray),
                    getResources().getColor(R.color.title_text)
            };
            tabLayout.setTabTextColors(new ColorStateList(states, colors));
        }
        if (activity.getMode().toLowerCase().equals(Globals.FONT_MODE_NIGHT.toLowerCase())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tabLayout.setBackground(new ColorDrawable(getResources().getColor(R.color.gray)));
            }
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_selected}, // unselected
                    new int[]{android.R.attr.state_selected}  // selected
            };

            // Night mode: unselected text in white and selected text in title_text, on gray.
            int[] colors = new int[]{
                    getResources().getColor(R.color.white),
                    getResources().getColor(R.color.title_text)
            };
            tabLayout.setTabTextColors(new ColorStateList(states, colors));
        }
    }

    /**
     * Fetches one thumbnail off the main thread. execute takes exactly three strings: the url, the
     * target view id in decimal and the cache filename. The result is shown if that view still
     * carries the filename as its tag, and each decoded result is written to STORAGE_PATH plus the
     * filename.
     */
    class DownloadImageTask extends AsyncTask<String, String, Bitmap> {
        String url;
        int id;
        String filename;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // Any other argument shape returns null, which onPostExecute treats as nothing to do.
            if (params == null)
                return null;
            if (params.length != 3)
                return null;
            url = params[0];
            filename = params[2];
            // params[1] must be a decimal int such as "3004"; anything else throws
            // NumberFormatException in the background.
            id = Integer.parseInt(params[1]);
            MLog.log("Background Params : " + params);
            try {
                ImageProcessingFunctions obj = new ImageProcessingFunctions();
                // Runs on the background thread. decodeSampledBitmapFromStream reads the url with
                // IMG_TH_MAX_SIZE as the requested width and height, and an OutOfMemoryError
                // leaves bitmap null.
                bitmap = obj.decodeSampledBitmapFromStream(params[0], Globals.IMG_TH_MAX_SIZE,
                        Globals
                                .IMG_TH_MAX_SIZE);
            } catch (OutOfMemoryError o) {
            }
            return bitmap;
        }

        /**
         * Runs on the main thread, where the view lookup and drawable changes below are allowed.
         */
        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A failed download neither updates the row nor writes a cache file, so the next build
            // of that row downloads again.
            if (bitmap == null)
                return;
            // The view is looked up when the download completes. If no view has that id, or its
            // row now shows another picture (after a tab change), only the cache file is written.
            ImageView iv = (ImageView) v.findViewById(id);
            if (iv != null && filename.equals(iv.getTag())) {
                try {
                    // Same square crops as the builders, but both orientations end with FIT_CENTER
                    // here.
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0
                                , (bitmap.getHeight() - Math.min(bitmap.getWidth(), cellWidth)) / 2
                                , Math.min(bitmap.getWidth(), cellWidth)
                                , Math.min(bitmap.getWidth(), cellWidth));
                        MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                        roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                        roundedDrawable.setAntiAlias(true);
                        iv.setImageDrawable(roundedDrawable);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            iv.setCropToPadding(true);
                        }
                    } else {
                        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - Math.min(bitmap.getHeight(), cellHeight)) / 2, 0
                                , Math.min(bitmap.getHeight(), cellHeight)
                                , Math.min(bitmap.getHeight(), cellHeight));
                        MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                        roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                        roundedDrawable.setAntiAlias(true);
                        iv.setImageDrawable(roundedDrawable);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            iv.setCropToPadding(true);
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // filename now holds the full path. The file is written even when the row is gone, so
            // a later build finds it in the cache.
            filename = Globals.STORAGE_PATH + filename;
            MLog.log("Writing to file path " + filename);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filename);
                // PNG is lossless, so the quality argument 100 has no effect; the file stores the
                // decoded bitmap, not the cropped one.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
}
