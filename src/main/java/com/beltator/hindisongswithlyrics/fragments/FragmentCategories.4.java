package com.beltator.hindisongswithlyrics.fragments;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment that builds the New Additions thumbnail strip and the grid of selected artist filters,
 * then loads all songs.
 */
public class FragmentCategories extends Fragment implements ZCActivityLifecycle, ZCRunnable {



    public static String NAME = "categories";
    /**
     * Static, so it keeps growing across loadFilter calls and across instances, and each
     * FetchCountTask gets an id not handed out before in this process.
     */
    public static int TXT_COUNT_PREFIX = 4000;
    ArtistAdapter adapter;

    MultiScrollVew svMulti;
    TextView filterText;
    TextView newAdditions;
    GridView gridview;
    List<String> selectedFilterList;
    MainActivity activity;
    /**
     * Thumbnail view ids are this base plus the card index, so 6000 to 6004. The same number is
     * passed as text to DownloadImageTask.
     */
    public static int IMG_RECENTLY_ADDED_PREFIX = 6000;
    LinearLayout llContainer;
    LinearLayout llGridView;
    ArrayList<ArtistModel> artistModelArrayList = new ArrayList<>();
    int cellWidthTrending;
    int txtHeightRecent;
    int ivSpaceTrending;
    LinearLayout llFilter;




    /**
     * Rebuilds the New Additions row from the local database. The row is cleared first, so
     * repeated calls do not stack cards. When the database is closed or either query finds
     * nothing, the header is hidden and no cards are built.
     */
    public void loadNewAdditions() {
        MLog.log("loading recently added ");
        svMulti.llRecentlyAdded.removeAllViews();
        newAdditions.setVisibility(View.VISIBLE);

        HashMap<String, String> filter = new HashMap<>();
        filter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);

        ArrayList<HashMap<String, String>> streamRecords = null;
        // Records stay null when the connection is missing or closed, and that case is handled
        // like an empty result.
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
        // Every stream record needs a non-null name here, because equalsIgnoreCase is called on
        // it.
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
        // Items are matched to the stream by its local id. The click handler passes the stream's
        // server id instead.
        itemFilter.put(Globals.DB_COL_FOREIGN_KEY, streamId);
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

        // One list is shared by every card's FragmentDetails. It fills as the loop runs but is
        // only read on click, by which time it holds all chosen items.
        final ArrayList<HashMap<String, String>> selectedRecords = new ArrayList<HashMap<String, String>>();


        for (int i = 0; i < itemRecords.size(); i++) {

            // At most the first five matching items become cards, so the detail screen sees at
            // most five records.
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
            // Takes the text after the first "v=" up to the first "&", or else up to the first
            // "#". For example, "youtube.com/watch?v=abc123&t=5" gives "abc123". An empty result
            // and non-YouTube URLs fall back to the whole URL, and a null URL throws.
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

            // The first card gets the full left margin and the others get half. The bottom margin
            // reserves txtHeightRecent.
            if (i == 0) {
                llParams.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN) / 2, txtHeightRecent);

            } else if (i == streamRecords.size() - 1) {
                llParams.setMargins(activity.dpToPixels(Globals.MARGIN) / 2, activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN), 0);

            } else {
                llParams.setMargins(activity.dpToPixels(Globals.MARGIN) / 2, activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN) / 2, txtHeightRecent);

            }


            ll.setPadding(0, 0, 0, 0);

            ll.setLayoutParams(llParams);
            ll.setOrientation(LinearLayout.VERTICAL);

            // Opens FragmentDetails over flMain on the back stack, then logs an analytics event
            // with the title. If commit or getString throws IllegalStateException because state
            // was saved or the fragment is detached, the click is dropped without logging.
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
            thumbnailImage.setId(IMG_RECENTLY_ADDED_PREFIX + i);
            thumbnailImage.setBackgroundColor(activity.getResources().getColor(R.color.black));

            thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (Build.VERSION.SDK_INT > 16) {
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
            // The caption is the title only when activity.title is exactly "English". Otherwise it
            // is the DB_COL_SUB value.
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

            // With no video id there is no thumbnail, and the card keeps its black background.
            if (videoId.equals("")) {

            } else {


                try {
                    // The cached thumbnail is stored under STORAGE_PATH with the video id as the
                    // file name.
                    String destinationPath = Globals.STORAGE_PATH + videoId;
                    String strings[] = {Globals.YOUTUBE_TH_PREFIX + videoId + Globals.YOUTUBE_TH_POSTFIX_LARGE,
                            "" + (IMG_RECENTLY_ADDED_PREFIX + i), videoId};
                    MLog.log("File path " + destinationPath);
                    File fileDir = new File(destinationPath);
                    if (fileDir.exists()) {
                        MLog.log("File path exists");

                        // Files of 10 bytes or less are deleted and fetched again. A file that
                        // fails to decode is deleted but not refetched now; the next call finds it
                        // missing and downloads it.
                        if (fileDir.length() > 10) {
                            int size = Globals.IMG_TH_MAX_SIZE;
                            Bitmap b = new ImageProcessingFunctions().decodeSampledBitmapFromFile(destinationPath, size, size);
                            if (b == null) {
                                fileDir.delete();
                            } else {
                                thumbnailImage.setImageBitmap(b);
                                thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                if (Build.VERSION.SDK_INT >= 16)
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

        // A 30dp spacer is added to the container, but only when at least one card was built.
        View v = new View(activity.context);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPixels(30)));
        llContainer.addView(v);

    }

    /**
     * Clears the filter views, the container and the artist list, then rebuilds them from
     * activity.getSelectedFilters(). It always ends with loadAllSongs, even when no filter is set.
     */
    public void loadFilter() {
        llFilter.removeAllViews();
        llContainer.removeAllViews();
        artistModelArrayList.clear();

        String selECTEDfILTER = activity.getSelectedFilters();
        MLog.log("filtername++++++++++++++" + selECTEDfILTER);
        // A filter string of two characters or fewer counts as no filter.
        if (selECTEDfILTER.length() > 2) {


            // Entries are separated by ", ", and the part before the first ":" is the artist name.
            // For example, "A:1, B:2" gives A and B. LinkedList makes the list resizable, unlike
            // Arrays.asList.
            selectedFilterList = new LinkedList<>(Arrays.asList(selECTEDfILTER.split(", ")));

            for(int i=0;i<selectedFilterList.size();i++){
                String tids=Arrays.asList(selectedFilterList.get(i).split(":")).get(0);
                // On the first call the count ids are 4001, 4002 and so on. The id is taken one
                // above the counter before the counter advances.
                new FetchCountTask(tids,TXT_COUNT_PREFIX+1).start();
                TXT_COUNT_PREFIX++;
                int highest=TXT_COUNT_PREFIX;
                int position= activity.artistEnglish.indexOf(tids);
                artistModelArrayList.add(new ArtistModel(tids,R.mipmap.black_back,position));
            }

            // The scrolling filter row is shown only when two or more filters are selected.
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
                double a = selectedFilterList.size();
                double b = 3;
                // Each grid row is 130dp tall. For example, 4 filters give ceil(4/3) = 2 rows, so
                // the grid is 260dp high.
                int lineCount=(int)Math.ceil(a / b);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridview.getLayoutParams();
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
}
