/*
 * Builds a three-level table of contents (category, stream, item) from the local database and
 * shows it as nested, collapsible views. onCreateView stores the activity and view handles, then
 * loadLocal makes sure an index-first marker record exists and starts a background thread that
 * runs run(). That thread reads stream and item records and groups streams by the text before
 * their first underscore into a tree of IndexRecord objects in indexData. It then posts to
 * handlerDisplay, which rebuilds llContainer from that tree on the handler's thread and wires
 * collapse toggles and clicks that open FragmentCategories, FragmentList, FragmentDetails or
 * FragmentPlayer. The activity's loading handler gets message 1 when loading starts and message 0
 * when display ends.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCRunnable;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Implements ZCActivityLifecycle for the storeContext, storeUIHandles, assignUIListeners and
 * formatUI steps that onCreateView calls in order, and ZCRunnable so that this fragment itself is
 * the body of the load thread.
 */
public class FragmentIndex extends Fragment implements ZCActivityLifecycle, ZCRunnable {
    public static String NAME = "index";
    public static int IMG_PREFIX = 3000;
    public static int ZC_IMG_PREFIX = 4000;
    Boolean RUN_FLAG = false;
    MainActivity activity;
    View v;
    LinearLayout llContainer, llTextContainer;
    ScrollView sv;
    Thread thLoad;
    int cellHeight, cellWidth, factor, ivSpace;
    /**
     * Top-level entries of the index tree: each category record holds its streams in subItems, and
     * each stream holds its items; run() fills it and handlerDisplay only reads it.
     */
    ArrayList<IndexRecord> indexData;
    public String idStream;

    public int START = 0, BLOCK_SIZE = 15, RECORD_SIZE;
    /**
     * Given to the load thread in loadLocal and checked again in run(), so only a thread carrying
     * this name performs the load.
     */
    String thNameLoad = "loadThread";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned to the framework, which attaches it
        // to the container itself.
        v = inflater.inflate(R.layout.fragment_index, container, false);
        MLog.log("inindex");
        // storeContext must run before loadLocal, because loadLocal and the worker use activity
        // and append to the indexData list that storeContext creates; storeUIHandles needs v,
        // which was just inflated.
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        loadLocal();
        activity.setNav(1, "Table of Contents");
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts the navigation back to level 0 with the app's display name, undoing the setNav(1,
        // ...) call made in onCreateView.
        activity.setNav(0, getResources().getString(R.string.app_display_name));
    }

    /**
     * Sends the loading message, writes an index-first marker record if none exists, then starts
     * the worker thread that builds the index.
     */
    void loadLocal() {
        activity.zc.IS_CLICKED = false;
        // Message 1 here is paired with message 0, which handlerDisplay sends once it has
        // finished, whether or not it built any rows.
        activity.handlerLoading.sendEmptyMessage(1);
        HashMap<String, String> param = new HashMap<>();
        param.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_INDEX_FIRST);

        ArrayList<HashMap<String, String>> records = null;
        if (activity.dbC != null && activity.dbC.isOpen()) {
            activity.dbC.isAvailale();
            records = activity.dbC.retrieveRecords(param);
        }
        // A null result and an empty result are handled the same way, by inserting the marker
        // record; when at least one marker already exists nothing is written, so repeated visits
        // do not add duplicates.
        if (records == null) {
            if (activity.dbC != null && activity.dbC.isOpen()) {
                activity.dbC.isAvailale();
                activity.dbC.insertRecord(param);
            }
        } else if (records.size() == 0) {
            if (activity.dbC != null && activity.dbC.isOpen()) {
                activity.dbC.isAvailale();
                activity.dbC.insertRecord(param);
            }
        }
        // The thread's body is this fragment's run(), and the name set next is what run() checks
        // before doing any work.
        thLoad = new Thread(this);
        thLoad.setName(thNameLoad);
        thLoad.start();
    }

    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();
        factor = 7;
        ivSpace = 2;
        // Cell size is one seventh of the screen width minus the margin in pixels, using integer
        // division: with a width of 1080 and a margin of 10 px this gives 154 - 10 = 144.
        cellWidth = ((Globals.SCREEN_WIDTH / factor) - activity.dpToPixels(Globals.MARGIN));
        cellHeight = ((Globals.SCREEN_WIDTH / factor) - activity.dpToPixels(Globals.MARGIN));
        // A new list is created on each view creation, so a recreated view starts from an empty
        // tree instead of appending to the old categories.
        indexData = new ArrayList<>();
    }

    @Override
    public void storeUIHandles() {
        llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
        llTextContainer = (LinearLayout) v.findViewById(R.id.llTextContainer);
        sv = (ScrollView) v.findViewById(R.id.sv);
    }

    @Override
    public void assignUIListeners() {

    }

    @Override
    public void formatUI() {
    }

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * fragment, and handleMessage runs there; all view building happens in this method, not on the
     * load thread.
     */
    Handler handlerDisplay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no categories, or once the fragment has left its activity, nothing is rebuilt,
            // and whatever views llContainer already holds stay as they are.
            if (isAdded() && indexData.size() > 0) {
                // Clearing first means a repeated display message replaces the rows instead of
                // stacking a second copy of the index.
                llContainer.removeAllViews();
                // This padded block holds only the heading; category header rows and their bodies
                // are added directly to llContainer below it.
                LinearLayout ll = new LinearLayout(activity.context);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(activity.dpToPixels(Globals.MARGIN),
                        activity.dpToPixels(Globals.MARGIN),
                        activity.dpToPixels(Globals.MARGIN),
                        activity.dpToPixels(Globals.MARGIN));
                llContainer.addView(ll);

                TextView tvHeading = new TextView(activity.context);
                tvHeading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvHeading.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Large);
                tvHeading.setTextColor(getResources().getColor(R.color.tv_text_color));
                tvHeading.setText("Content in this App:");
                tvHeading.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                ll.addView(tvHeading);

                for (int i = 0; i < indexData.size(); i++) {
                    // Only category records make rows at this level, which matches run(), since
                    // run() adds only category records to indexData.
                    if (indexData.get(i).type.equals(Globals.DB_RECORD_TYPE_PARENT_CATAGORY)) {

                        //Create the layout for the Catagory name
                        LinearLayout llCatagoryMain = new LinearLayout(activity.context);
                        llCatagoryMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        llCatagoryMain.setOrientation(LinearLayout.HORIZONTAL);
                        llCatagoryMain.setPadding(activity.dpToPixels(Globals.MARGIN),
                                activity.dpToPixels(Globals.MARGIN),
                                activity.dpToPixels(Globals.MARGIN),
                                activity.dpToPixels(Globals.MARGIN));
                        // The header row is added before its body layout, so each category's name
                        // sits directly above the streams it contains.
                        llContainer.addView(llCatagoryMain);

                        final TextView tvArrowCatagory = new TextView(activity.context);
                        // Weights 1 and 8 split the row so the arrow takes one ninth of the width
                        // and the name takes eight ninths.
                        LinearLayout.LayoutParams paramsArrowCatagory = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsArrowCatagory.weight = 1;
                        tvArrowCatagory.setLayoutParams(paramsArrowCatagory);
                        tvArrowCatagory.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Large);
                        tvArrowCatagory.setTypeface(activity.tfIcomoon);
                        tvArrowCatagory.setTextColor(getResources().getColor(R.color.tv_text_color));
                        // Every category starts expanded, so the arrow starts as the up glyph; the
                        // click handler below switches it to the down glyph when the body is
                        // hidden.
                        tvArrowCatagory.setText(Globals.FONT_CHAR_UP + "");
                        tvArrowCatagory.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                        llCatagoryMain.addView(tvArrowCatagory);

                        final TextView tvCatagoryName = new TextView(activity.context);
                        LinearLayout.LayoutParams paramsCatagory = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsCatagory.weight = 8;
                        tvCatagoryName.setLayoutParams(paramsCatagory);
                        tvCatagoryName.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Large);
                        tvCatagoryName.setTextColor(getResources().getColor(R.color.tv_text_color));
                        tvCatagoryName.setText(indexData.get(i).title);
                        tvCatagoryName.setTypeface(tvCatagoryName.getTypeface(), Typeface.BOLD);
                        tvCatagoryName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        llCatagoryMain.addView(tvCatagoryName);

                        //Create the layout for the actual index
                        final LinearLayout llCatagory = new LinearLayout(activity.context);
                        llCatagory.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        llCatagory.setOrientation(LinearLayout.VERTICAL);
                        llCatagory.setPadding(activity.dpToPixels(Globals.MARGIN) * 2, 0,
                                0,
                                activity.dpToPixels(Globals.MARGIN));
                        llContainer.addView(llCatagory);

                        tvArrowCatagory.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // GONE removes the body from layout, so the rows below move up
                                // instead of leaving a blank gap.
                                if (llCatagory.getVisibility() == View.GONE) {
                                    llCatagory.setVisibility(View.VISIBLE);
                                    tvArrowCatagory.setText(Globals.FONT_CHAR_UP + "");
                                } else {
                                    llCatagory.setVisibility(View.GONE);
                                    tvArrowCatagory.setText(Globals.FONT_CHAR_DOWN + "");
                                }
                            }
                        });

                        // Saves this category as the current selection, then opens
                        // FragmentCategories on top of the index with add, so the index stays
                        // underneath and comes back on Back.
                        tvCatagoryName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, String> param = new HashMap<>();
                                param.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PARENT_CATAGORY);

                                if (activity.dbC != null && activity.dbC.isOpen()) {
                                    activity.dbC.isAvailale();
                                    // Records of the category type are deleted by type alone
                                    // before the insert, so the previous selection is cleared
                                    // before the new name is written.
                                    activity.dbC.deleteRecord(param);
                                    // Single quotes are doubled in the same way as inside an SQL
                                    // string literal, for example "Kid's" becomes "Kid''s".
                                    param.put(Globals.DB_COL_NAME, tvCatagoryName.getText().toString().replace("'", "''"));
                                    activity.dbC.insertRecord(param);
                                }

                                activity.fragMgr.beginTransaction().add(R.id.flMain, new FragmentCategories(), FragmentCategories.NAME)
                                        .addToBackStack(FragmentCategories.NAME).commit();
                            }
                        });

                        for (int ii = 0; ii < indexData.get(i).subItems.size(); ii++) {
                            // Held as a final local so the click listeners created in this pass
                            // capture this stream and not the loop variable.
                            final IndexRecord indexStream = indexData.get(i).subItems.get(ii);
                            MLog.log("Stream Index : " + ii + " Stream Title : " + indexStream.title);
                            //For each stream the layout will be created
                            LinearLayout llStreamMain = new LinearLayout(activity.context);
                            llStreamMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            llStreamMain.setOrientation(LinearLayout.HORIZONTAL);
                            llStreamMain.setPadding(activity.dpToPixels(Globals.MARGIN),
                                    activity.dpToPixels(Globals.MARGIN),
                                    activity.dpToPixels(Globals.MARGIN),
                                    activity.dpToPixels(Globals.MARGIN));
                            // The stream header and its item body are both added to the category
                            // body, so collapsing the category hides all of its streams together.
                            llCatagory.addView(llStreamMain);

                            final TextView tvArrowStream = new TextView(activity.context);
                            LinearLayout.LayoutParams paramsArrowStream = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            paramsArrowStream.weight = 1;
                            tvArrowStream.setLayoutParams(paramsArrowStream);
                            tvArrowStream.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                            tvArrowStream.setTypeface(activity.tfIcomoon);
                            tvArrowStream.setTextColor(getResources().getColor(R.color.tv_text_color));
                            tvArrowStream.setText(Globals.FONT_CHAR_UP + "");
                            tvArrowStream.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            llStreamMain.addView(tvArrowStream);

                            TextView tvStreamName = new TextView(activity.context);
                            LinearLayout.LayoutParams paramsStreamName = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            paramsStreamName.weight = 8;
                            tvStreamName.setLayoutParams(paramsStreamName);
                            tvStreamName.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                            tvStreamName.setTextColor(getResources().getColor(R.color.tv_text_color));
                            tvStreamName.setText(indexStream.title);
                            tvStreamName.setTypeface(tvStreamName.getTypeface(), Typeface.BOLD);
                            llStreamMain.addView(tvStreamName);

                            //If the stream is Expended then items will be displayed else not
                            final LinearLayout finalLlStream = new LinearLayout(activity.context);
                            finalLlStream.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            finalLlStream.setOrientation(LinearLayout.VERTICAL);
                            finalLlStream.setPadding(activity.dpToPixels(Globals.MARGIN) * 2, 0,
                                    0, activity.dpToPixels(Globals.MARGIN));
                            llCatagory.addView(finalLlStream);

                            tvArrowStream.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finalLlStream.getVisibility() == View.GONE) {
                                        finalLlStream.setVisibility(View.VISIBLE);
                                        tvArrowStream.setText(Globals.FONT_CHAR_UP + "");
                                    } else {
                                        finalLlStream.setVisibility(View.GONE);
                                        tvArrowStream.setText(Globals.FONT_CHAR_DOWN + "");
                                    }
                                }
                            });
                            // Stores the enclosing category's name, not the stream's name, as the
                            // selection, then opens FragmentList for this stream's server id,
                            // passing the current title text.
                            tvStreamName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HashMap<String, String> param = new HashMap<>();
                                    param.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PARENT_CATAGORY);

                                    if (activity.dbC != null && activity.dbC.isOpen()) {
                                        activity.dbC.isAvailale();
                                        activity.dbC.deleteRecord(param);
                                        param.put(Globals.DB_COL_NAME, tvCatagoryName.getText().toString().replace("'", "''"));
                                        activity.dbC.insertRecord(param);
                                    }
                                    FragmentTransaction ftPlay = activity.fragMgr.beginTransaction();
                                    FragmentList fragmentList = new FragmentList();
                                    fragmentList.idStream = indexStream.idStream;
                                    fragmentList.lastTitle = activity.tvTitle.getText().toString();
                                    ftPlay.add(R.id.flMain, fragmentList, FragmentList.NAME).addToBackStack(FragmentList.NAME).commit();
                                }
                            });

                            // Adds one bulleted row per item under this stream; a stream with no
                            // items shows only its header.
                            for (int iii = 0; iii < indexStream.subItems.size(); iii++) {
                                final IndexRecord indexItem = indexStream.subItems.get(iii);
                                MLog.log("Item Index : " + iii + " Item Title : " + indexItem.title);
                                //For each item the layout will be created
                                LinearLayout llItemMain = new LinearLayout(activity.context);
                                llItemMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                llItemMain.setOrientation(LinearLayout.HORIZONTAL);
                                llItemMain.setPadding(activity.dpToPixels(Globals.MARGIN),
                                        activity.dpToPixels(Globals.MARGIN),
                                        activity.dpToPixels(Globals.MARGIN),
                                        activity.dpToPixels(Globals.MARGIN));
                                finalLlStream.addView(llItemMain);

                                TextView tvDotItem = new TextView(activity.context);
                                LinearLayout.LayoutParams paramsDotItem = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                paramsDotItem.weight = 1;
                                tvDotItem.setLayoutParams(paramsDotItem);
                                tvDotItem.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                                tvDotItem.setTextColor(getResources().getColor(R.color.tv_text_color));
                                tvDotItem.setText("\u2022");
                                tvDotItem.setGravity(Gravity.CENTER);
                                llItemMain.addView(tvDotItem);

                                TextView tvItem = new TextView(activity.context);
                                LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                paramsItem.weight = 8;
                                tvItem.setLayoutParams(paramsItem);
                                tvItem.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
                                tvItem.setTextColor(getResources().getColor(R.color.tv_text_color));
                                tvItem.setText(indexItem.title);
                                llItemMain.addView(tvItem);

                                // Item clicks store the enclosing category as the selection, as
                                // the category and stream clicks do, then open a detail or player
                                // screen for the item.
                                tvItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HashMap<String, String> param = new HashMap<>();
                                        param.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PARENT_CATAGORY);
                                        if (activity.dbC != null && activity.dbC.isOpen()) {
                                            activity.dbC.isAvailale();
                                            activity.dbC.deleteRecord(param);
                                            param.put(Globals.DB_COL_NAME, tvCatagoryName.getText().toString().replace("'", "''"));
                                            activity.dbC.insertRecord(param);
                                        }

                                        // An item with an empty video id opens FragmentDetails
                                        // with all options enabled, and any other item opens
                                        // FragmentPlayer; run() sets idVideo from the item's extra
                                        // column.
                                        if (indexItem.idVideo.equals("")) {
                                            FragmentTransaction ftDetails = activity.fragMgr.beginTransaction();
                                            FragmentDetails fragmentDetails = new FragmentDetails();
                                            fragmentDetails.idStream = indexStream.idStream;
                                            fragmentDetails.idItem = indexItem.idItem;
                                            // run() sets indexStream.idStream and
                                            // indexItem.idStream from the same stream server id,
                                            // so idStream and serverStreamId get the same value
                                            // here.
                                            fragmentDetails.serverStreamId = indexItem.idStream;
                                            fragmentDetails.enableAll = true;
                                            fragmentDetails.lastTitle = activity.tvTitle.getText().toString();
                                            ftDetails.add(R.id.flMain, fragmentDetails, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();
                                        } else {
                                            FragmentTransaction ftPlay = activity.fragMgr.beginTransaction();
                                            FragmentPlayer fragmentPlayer = new FragmentPlayer();
                                            fragmentPlayer.idStream = indexStream.idStream;
                                            fragmentPlayer.idItem = indexItem.idItem;
                                            fragmentPlayer.serverStreamId = indexItem.idStream;
                                            fragmentPlayer.lastTitle = activity.tvTitle.getText().toString();
                                            ftPlay.add(R.id.flMain, fragmentPlayer, FragmentPlayer.NAME).addToBackStack(FragmentPlayer.NAME).commit();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
            // Sent outside the isAdded check, so the loading indicator started in loadLocal is
            // ended even when nothing was drawn.
            activity.handlerLoading.sendEmptyMessage(0);
        }
    };

    @Override
    public void run() {
        Looper.prepare();
        String threadName = Thread.currentThread().getName();
        // Only the thread started by loadLocal under thNameLoad reaches the load; a run() on any
        // other thread does nothing.
        if (threadName.equals(thNameLoad)) {
            //Retrieve all streams
            HashMap<String, String> param = new HashMap<>();
            param.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
            ArrayList<HashMap<String, String>> records = new ArrayList<>();
            if (activity.dbC != null && activity.dbC.isOpen()) {
                activity.dbC.isAvailale();
                records = activity.dbC.retrieveRecords(param);
            }
            ArrayList<String> streamNames = new ArrayList<>();
            // With the database closed, records stays empty and no category is built.
            for (int i = 0; i < records.size(); i++) {
                HashMap<String, String> streamRecord = records.get(i);
                MLog.log(streamRecord.toString());
                // A stream name without an underscore belongs to no category and never appears in
                // the index; for one that has an underscore, only the text before the first one is
                // kept here.
                if (streamRecord.get(Globals.DB_COL_NAME).contains("_"))
                    streamNames.add(streamRecord.get(Globals.DB_COL_NAME).split("_")[0]);
            }

            MLog.log("Catagories Names : " + streamNames.toString());
            // LinkedHashSet removes duplicates and keeps the order in which names were first seen,
            // for example [Pop, Pop, Rock, Pop] becomes [Pop, Rock].
            ArrayList<String> catagories = new ArrayList<>(new LinkedHashSet<>(streamNames));
            MLog.log("Catagories: " + catagories.toString());

            // With no categories, indexData stays empty and handlerDisplay leaves the container
            // untouched.
            if (catagories.size() > 0) {
                for (int i = 0; i < catagories.size(); i++) {
                    IndexRecord indexCatagory = new IndexRecord();
                    indexCatagory.type = Globals.DB_RECORD_TYPE_PARENT_CATAGORY;
                    indexCatagory.title = catagories.get(i);
                    indexCatagory.idStream = "";
                    indexCatagory.idItem = "";
                    indexCatagory.idVideo = "";

                    ArrayList<IndexRecord> subItemsStream = new ArrayList<>();
                    // Every category rescans the whole stream list, so the work grows as the
                    // number of categories times the number of streams, plus one item query per
                    // matching stream.
                    for (int j = 0; j < records.size(); j++) {
                        HashMap<String, String> streamRecord = records.get(j);
                        if (streamRecord.get(Globals.DB_COL_NAME).contains("_")) {
                            // A stream joins the category named before its first underscore.
                            if (streamRecord.get(Globals.DB_COL_NAME).split("_")[0].equals(catagories.get(i))) {
                                //Create the stream index rows
                                IndexRecord indexStream = new IndexRecord();
                                indexStream.type = Globals.DB_RECORD_TYPE_STREAM;
                                // The part after the first underscore becomes the stream title.
                                // For example, "Bollywood_90s_Hits" gives category "Bollywood"
                                // and title "90s_Hits".
                                indexStream.title = streamRecord.get(Globals.DB_COL_NAME).substring(streamRecord.get(Globals.DB_COL_NAME).indexOf("_") + 1);
                                indexStream.idStream = streamRecord.get(Globals.DB_COL_SRV_ID);
                                //Stream doesn't have any item already selected
                                indexStream.idItem = "";
                                indexStream.idVideo = "";

                                //query for child of Stream item
                                HashMap<String, String> paramItem = new HashMap<>();
                                paramItem.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
                                // Items are linked to their stream by the stream's local id
                                // column, while the ids stored for navigation below are the server
                                // ids.
                                paramItem.put(Globals.DB_COL_FOREIGN_KEY, streamRecord.get(Globals.DB_COL_ID));
                                ArrayList<HashMap<String, String>> itemRecords = new ArrayList<>();
                                if (activity.dbC != null && activity.dbC.isOpen()) {
                                    activity.dbC.isAvailale();
                                    itemRecords = activity.dbC.retrieveRecords(paramItem);
                                }
                                ArrayList<IndexRecord> subItemsItem = new ArrayList<>();
                                for (int k = 0; k < itemRecords.size(); k++) {
                                    HashMap<String, String> itemRecord = itemRecords.get(k);

                                    //Create the item index rows
                                    IndexRecord indexItem = new IndexRecord();
                                    indexItem.type = Globals.DB_RECORD_TYPE_ITEM;
                                    // The shown item text comes from the subtitle column or the
                                    // title column, depending on the global SHOW_SUBTITLE_TOP
                                    // flag.
                                    if (Globals.SHOW_SUBTITLE_TOP)
                                        indexItem.title = itemRecord.get(Globals.DB_COL_SUB);
                                    else
                                        indexItem.title = itemRecord.get(Globals.DB_COL_TITLE);

                                    indexItem.idStream = streamRecord.get(Globals.DB_COL_SRV_ID);
                                    indexItem.idItem = itemRecord.get(Globals.DB_COL_SRV_ID);
                                    // This extra column decides the click route in handlerDisplay:
                                    // an empty value leads to details and any other value leads to
                                    // the player.
                                    indexItem.idVideo = itemRecord.get(Globals.DB_COL_EXTRA_1);

                                    subItemsItem.add(indexItem);
                                }
                                indexStream.subItems = subItemsItem;
                                subItemsStream.add(indexStream);
                            }
                        }
                    }
                    indexCatagory.subItems = subItemsStream;
                    indexData.add(indexCatagory);
                }
            }
            MLog.log("Updated Index Record : " + indexData.size());
            // Posted only after the whole tree is in indexData, so the handler never reads a
            // half-built list from this thread.
            handlerDisplay.sendEmptyMessage(0);
        }
    }

    @Override
    public void setRunFlag(Boolean flag) {
        this.RUN_FLAG = flag;
    }
}
