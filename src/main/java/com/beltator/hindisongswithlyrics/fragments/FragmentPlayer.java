/*
 * Shows one song from the local database with a YouTube player and its texts, and below them a
 * paged list of other songs from the same stream. The caller sets idStream, idItem and
 * serverStreamId before the fragment is added, and onCreateView stores the activity and views
 * before loadLocal reads them. Unless playEnabled is set, a GetLocalList thread appends one page
 * to the parallel arrRelated lists and posts to relatedSongsHandler, which draws the new rows;
 * scrollHandler asks for later pages. Thumbnails come from a cached file or from
 * DownloadImageTask, and onVideoEnded swaps in a player for the next song.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.button.MaterialButton;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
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
import java.util.HashMap;

/**
 * Implements the YouTube player state callbacks so that, once assignPlayerListener registers it on
 * the activity's shared player, the end of a video can move on to the next song; the other
 * callbacks are left empty.
 */
public class FragmentPlayer extends Fragment implements ZCActivityLifecycle, YouTubePlayer.PlayerStateChangeListener{

    /**
     * Root view inflated in onCreateView; DownloadImageTask searches it for thumbnail views by id.
     */
    View v;
    /**
     * Host activity cast from getActivity(); it holds the database handle, analytics, ads,
     * navigation title, fragment manager and shared player used throughout, so nothing here works
     * before storeContext sets it.
     */
    MainActivity activity;
    /**
     * Transaction that onVideoEnded uses to add the next player.
     */
    FragmentTransaction fragmentTransaction;
    public int factor, ivSpace;
    /**
     * Largest side, in pixels, of the square cut out of a thumbnail: screen width over factor
     * minus one margin. With a 1080 px screen and a 16 px margin, 1080 / 7 = 154 and 154 - 16 =
     * 138. cellWidth limits the crop of tall images, cellHeight that of wide ones.
     */
    public int cellWidth, cellHeight;
    /**
     * Scroll view holding the page; formatUI gives it scrollHandler.
     */
    ZCScrollView scView;

    /**
     * Set by whoever creates the fragment before it is shown. idStream is matched against the
     * server id of a stream record, idItem against the server id of an item record and
     * serverStreamId against the item's EXTRA_6 column; lastTitle, when not empty, becomes the
     * navigation title in onDetach.
     */
    public String idStream,idItem,serverStreamId,lastTitle;

    /**
     * Parallel lists for the related rows: index i of each describes the same song. GetLocalList
     * appends to them on its own thread, and relatedSongsHandler reads them after its message,
     * starting at BEGIN.
     */
    ArrayList<String> arrRelatedIdItem,arrRelatedIdStream,arrRelatedSrvIdStream,arrRelatedTitle,arrRelatedSubtitle,arrRelatedAuthor,arrRelatedPicture;

    /**
     * True for a player opened by onVideoEnded; loadLocal then builds no related list.
     */
    public boolean playEnabled = false;
    /**
     * When true, each related row's text column takes the full screen width instead of the width
     * left beside the thumbnail column.
     */
    public boolean FROM_DETAILS = false;

    /**
     * Player view that loadLocal initializes when the item has a YouTube link.
     */
    YouTubePlayerView youTubeView;

    /**
     * llListContainer receives the YouTube button, the song texts and the related rows.
     */
    LinearLayout llContainer,llListContainer;


    /**
     * Order matters: storeContext sets activity, which every later step reads, and storeUIHandles
     * must find the views before formatUI and loadLocal use them. After building the page it logs
     * a screen event and clears IS_CLICKED so the next tap can navigate again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_player, container, false);

        storeContext();

        storeUIHandles();

        assignUIListeners();

        formatUI();

        loadLocal();

        // Screen event carrying this screen's name, the player location, this build's PID and no
        // data.
        Bundle bundle = new Bundle();
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.PLAYER_SCREEN);
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);

        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);

        activity.zc.IS_CLICKED = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundColor(activity.bgColor);
        } else {
            v.setBackgroundColor(activity.bgColor);
        }

        return v;
    }

    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();
        // Seven cells across the screen; cellWidth and cellHeight come out equal because both are
        // derived from the width.
        factor = 7;
        ivSpace = 2;

        cellWidth = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
        cellHeight =  Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
    }

    @Override
    public void storeUIHandles() {
        scView = v.findViewById(R.id.scView);

        youTubeView = v.findViewById(R.id.youtube_view);

        llContainer = v.findViewById(R.id.llContainer);
        llListContainer = v.findViewById(R.id.llListContainer);
    }

    @Override
    public void formatUI() {
        // Hands the scroll view the handler whose messages ask for the next page of related songs.
        scView.updateHandler(scrollHandler);
    }

    /**
     * Nothing to wire here; the listeners are set on views built in loadLocal and
     * relatedSongsHandler.
     */
    @Override
    public void assignUIListeners() {

    }

    @Override
    public void onDetach() {
        // Logs an event with the hard-back location, lets ads show again, pauses and releases the
        // shared player, and puts back a navigation title.
        Bundle bundle = new Bundle();
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.HARD_BACK);
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);

        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
        super.onDetach();


        // Undoes the ad hiding done at the start of loadLocal.
        activity.PREVENT_AD = false;
        activity.showAd();


        // Any IllegalStateException from these calls is swallowed, so the rest of the block is
        // skipped but detaching completes. The title falls back to the text already in the
        // activity's title view when lastTitle is null or empty.
        try{
            if(activity.yPlayer!=null){
                activity.yPlayer.pause();
                activity.yPlayer.release();
            }
            if(lastTitle!=null){
                if(lastTitle.length()>0){
                    activity.setNav(1,lastTitle);
                }else{
                    activity.setNav(1,activity.tvTitle.getText().toString());
                }
            }else{
                activity.setNav(1,activity.tvTitle.getText().toString());
            }
        }catch(IllegalStateException e){

        }
    }

    /**
     * Returns without effect until storeContext has set activity and the activity holds a player.
     * Once registered, this fragment receives the player's state changes, so onVideoEnded can load
     * the next song.
     */
    public void assignPlayerListener(){
        if(activity==null){
            return;
        }

        if(activity.yPlayer==null){
            return;
        }

        activity.yPlayer.setPlayerStateChangeListener(this);
    }

    void loadLocal(){
        // Ads stay hidden while the player is on screen; onDetach shows them again.
        activity.zc.IS_CLICKED = false;
        activity.PREVENT_AD = true;
        activity.hideAd();

        // Clears views from an earlier build so rows are not added twice.
        llListContainer.removeAllViews();

        // Step one: find the stream record whose server id is idStream. If the database is closed
        // or nothing matches, the method returns and the page stays empty.
        HashMap<String,String> whereMap = null;

        whereMap = new HashMap<>();
        whereMap.put(Globals.DB_COL_TYPE,Globals.DB_RECORD_TYPE_STREAM);
        whereMap.put(Globals.DB_COL_SRV_ID,idStream);

        ArrayList<HashMap<String,String>> recordListStream = null;

        if (activity.dbC != null) {
            if (activity.dbC.isOpen() == true) {
                activity.dbC.isAvailale();
                recordListStream = activity.dbC.retrieveRecords(whereMap);
            }
        }

        if(recordListStream==null){
            return;
        }

        if(recordListStream.size()<1){
            return;
        }

        // Only the first match is used; its local row id links items to the stream.
        HashMap<String,String> streamMap = recordListStream.get(0);

        String streamTitle = streamMap.get(Globals.DB_COL_NAME);
        String id = streamMap.get(Globals.DB_COL_ID);

        // A stream name with '::' keeps only the part before it for the title, so 'Hits::More'
        // becomes 'Hits'.
        if(streamTitle.contains("::")){
            streamTitle = streamTitle.split("::")[0];
        }

        activity.setNav(1,streamTitle);

        // Step two: the item must belong to this stream's row and match idItem and serverStreamId;
        // again only the first match is used and a miss ends the build.
        whereMap = new HashMap<>();
        whereMap.put(Globals.DB_COL_TYPE,Globals.DB_RECORD_TYPE_ITEM);
        whereMap.put(Globals.DB_COL_FOREIGN_KEY, id);
        whereMap.put(Globals.DB_COL_SRV_ID, idItem);
        whereMap.put(Globals.DB_COL_EXTRA_6, serverStreamId);

        ArrayList<HashMap<String,String>> recordList = null;

        if (activity.dbC != null) {
            if (activity.dbC.isOpen() == true) {
                activity.dbC.isAvailale();
                recordList = activity.dbC.retrieveRecords(whereMap);
            }
        }

        if(recordList==null){
            return;
        }

        if(recordList.size()<1){
            return;
        }

        // Item fields: TITLE, SUB, CONTENT as description, EXTRA_1 as author, EXTRA_2 as the video
        // link, and the row id that the recently viewed list stores.
        HashMap<String,String> tmpMap = recordList.get(0);

        String requiredString = null;

        String title = tmpMap.get(Globals.DB_COL_TITLE);
        String subtitle = tmpMap.get(Globals.DB_COL_SUB);

        String shortDescription = tmpMap.get(Globals.DB_COL_CONTENT);

        String author = tmpMap.get(Globals.DB_COL_EXTRA_1);

        String recordId = tmpMap.get(Globals.DB_COL_ID);

        // HTML line breaks in the stored text become newlines for the TextView.
        if(shortDescription!=null)
            shortDescription = shortDescription.replace("<br />","\n");

        String youtubeLink = tmpMap.get(Globals.DB_COL_EXTRA_2);

        MLog.log("Youtube Link: "+youtubeLink);

        if(youtubeLink!=null){
            if(youtubeLink.contains("v=")){
                if(youtubeLink.toLowerCase().contains("youtube")){
                    requiredString = youtubeLink.substring(youtubeLink.indexOf("v=")+2);
                    if(requiredString.contains("&")){
                        requiredString = requiredString.substring(0,requiredString.indexOf("&"));
                    }else {
                        if(requiredString.contains("#")){
                            requiredString = requiredString.substring(0,requiredString.indexOf("#"));
                        }
                    }
                    MLog.log("ID Video requiredString : "+requiredString);
                    if(!requiredString.equals("")){
                        // Kept on the activity, which is also the callback target passed to
                        // initialize below.
                        activity.idVideo = requiredString;
                        MLog.log("ID Video : "+activity.idVideo);
                        MaterialButton btnYoutube = new MaterialButton(activity.context);
                        btnYoutube.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        llp3.setMargins(activity.dpToPixels(Globals.MARGIN),activity.dpToPixels(Globals.MARGIN),activity.dpToPixels(Globals.MARGIN),0);
                        btnYoutube.setLayoutParams(llp3);
                        btnYoutube.setText("Play on youtube");
                        // The button opens the video outside the app and logs the click with the
                        // song title.
                        String videoLink = Globals.YOUTUBE_VIDEO_PREFIX+requiredString;
                        btnYoutube.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink));
                                startActivity(browserIntent);

                                Bundle bundle = new Bundle();
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.PLAY_ON_YOUTUBE);
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
                                bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);

                                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                            }
                        });
                        llListContainer.addView(btnYoutube);
                        // If initialization throws, the failure is logged as a content event
                        // carrying the title, stream id and item id, and the rest of the page is
                        // still built.
                        try{
                            youTubeView.initialize("YOUR_YOUTUBE_API_KEY", activity);
                        }catch (Exception e){
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "error_youtube");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, title+"-"+idStream+"-"+idItem);

                            activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        }
                    }
                }
            }
        }


        // Step three: update the recently viewed records, each holding a stream row id in TITLE
        // and an item row id in SUB.
        whereMap = new HashMap<>();
        whereMap.put(Globals.DB_COL_TYPE,Globals.DB_RECORD_TYPE_RECENTLY_VIEWED);

        recordList = null;

        if (activity.dbC != null) {
            if (activity.dbC.isOpen() == true) {
                activity.dbC.isAvailale();
                recordList = activity.dbC.retrieveRecords(whereMap);
            }
        }

        // Keep the recently viewed list short by dropping the oldest entry
        if(recordList.size()>=5){
            // The entry at index 0 is taken as the oldest and deleted by its row id. With five
            // stored entries one is removed and a new one may be added, keeping five.
            HashMap<String, String> rList = recordList.get(0);
            whereMap = new HashMap<>();
            whereMap.put(Globals.DB_COL_TYPE,Globals.DB_RECORD_TYPE_RECENTLY_VIEWED);
            whereMap.put(Globals.DB_COL_ID, recordList.get(0).get(Globals.DB_COL_ID));

            if (activity.dbC != null) {
                if (activity.dbC.isOpen() == true) {
                    activity.dbC.isAvailale();
                    activity.dbC.deleteRecord(whereMap);
                }
            }
        }

        // The check uses the list read before the delete, so the removed entry still counts as
        // present; a song already in the list is not added again and keeps its place.
        boolean alreadyExists = false;
        for(int i=0;i<recordList.size();i++){
            HashMap<String,String> rList = recordList.get(i);
            String sub = rList.get(Globals.DB_COL_SUB);
            if(sub.equals(recordId)){
                alreadyExists = true;
            }
        }

        if(!alreadyExists) {
            whereMap = new HashMap<>();
            whereMap.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_RECENTLY_VIEWED);
            whereMap.put(Globals.DB_COL_TITLE, id);
            whereMap.put(Globals.DB_COL_SUB, recordId);

            if (activity.dbC != null) {
                if (activity.dbC.isOpen() == true) {
                    activity.dbC.isAvailale();
                    activity.dbC.insertRecord(whereMap);
                }
            }
        }


        // Logs the song view as a wishlist-add event with the stream and item ids, the song title
        // and the stream title.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, idStream+"-"+idItem);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, streamTitle);
        bundle.putString(FirebaseAnalytics.Param.QUANTITY, "1");

        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);

        TextView tvTitle = new TextView(activity.context);
        tvTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvTitle.setPadding(activity.dpToPixels(Globals.MARGIN),activity.dpToPixels(Globals.MARGIN),activity.dpToPixels(Globals.MARGIN),0);
        tvTitle.setText(title);
        tvTitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Large);
        tvTitle.setTextColor(activity.tvColor);
        llListContainer.addView(tvTitle);

        // With a subtitle, SHOW_SUBTITLE_TOP decides which text goes in the large top view and
        // which in the medium one below; without a subtitle the title stands alone.
        if(subtitle!=null){
            if(subtitle.length()>0){
                TextView tvSubtitle = new TextView(activity.context);
                tvSubtitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvSubtitle.setPadding(activity.dpToPixels(Globals.MARGIN),activity.dpToPixels(Globals.MARGIN),activity.dpToPixels(Globals.MARGIN),0);
                if(Globals.SHOW_SUBTITLE_TOP){
                    tvTitle.setText(subtitle);
                    tvSubtitle.setText(title);
                }else{
                    tvTitle.setText(title);
                    tvSubtitle.setText(subtitle);
                }
                tvSubtitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                tvSubtitle.setTextColor(activity.tvColor);
                llListContainer.addView(tvSubtitle);
            }
        }

        // The description shows only when present and not empty.
        if(shortDescription!=null) {
            if (shortDescription.length()>0) {
                TextView tvShortDescription = new TextView(activity.context);
                tvShortDescription.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvShortDescription.setPadding(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0);
                tvShortDescription.setText(shortDescription);
                tvShortDescription.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault);
                tvShortDescription.setTextColor(activity.tvColor);
                llListContainer.addView(tvShortDescription);
            }
        }

        int size = Globals.SCREEN_WIDTH/7;
        int gap = activity.dpToPixels(Globals.MARGIN);

        int imgId = ZC_IMG_PREFIX;



        // Otherwise the header is added, the lists are reset and the first page is fetched from
        // offset BEGIN, which is 0 on a new fragment.
        if(!playEnabled){

            TextView tvRelatedHeader = new TextView(activity.context);
            tvRelatedHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvRelatedHeader.setPadding(activity.dpToPixels(Globals.MARGIN),activity.dpToPixels(Globals.MARGIN),activity.dpToPixels(Globals.MARGIN),0);
            tvRelatedHeader.setText("Related Songs");
            tvRelatedHeader.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
            tvRelatedHeader.setTextColor(activity.tvColor);
            tvRelatedHeader.setTypeface(null,Typeface.BOLD);
            llListContainer.addView(tvRelatedHeader);

            arrRelatedIdStream = new ArrayList<>();
            arrRelatedSrvIdStream = new ArrayList<>();
            arrRelatedIdItem = new ArrayList<>();
            arrRelatedTitle = new ArrayList<>();
            arrRelatedSubtitle = new ArrayList<>();
            arrRelatedAuthor = new ArrayList<>();
            arrRelatedPicture = new ArrayList<>();


            new GetLocalList(BEGIN).start();
        }
    }

    /**
     * START counts related rows drawn so far; BEGIN is set to START after each page and serves
     * both as the next query offset and as the first list index relatedSongsHandler draws;
     * BLOCK_SIZE is the page length.
     */
    public int START = 0, BEGIN = 0, BLOCK_SIZE = 15;
    /** The offset of the last page a scroll asked for. */
    int requestedBegin = -1;

    @SuppressLint("HandlerLeak")
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Loads more only after the first page has been rendered (BEGIN > 0). A scroll
            // message starts a new GetLocalList at offset BEGIN, which is the number of rows
            // already shown, once per offset: scrolls while that page is on its way start no
            // second fetch of it. When a page comes back empty, no message is sent, so BEGIN stops
            // advancing and later scrolls ask for nothing more.
            if(BEGIN>0 && BEGIN!=requestedBegin && START<arrRelatedIdItem.size()+1){
                requestedBegin = BEGIN;
                new GetLocalList(BEGIN).start();
            }
        }
    };

    /**
     * Full item record of each drawn row whose lookup matched, in drawing order. Every
     * FragmentDetails opened from a row gets this same list, so records added by later pages reach
     * it too.
     */
    final ArrayList<HashMap<String,String>> selectedRecords = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    Handler relatedSongsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                if(arrRelatedIdStream!=null){
                    if(arrRelatedIdStream.size()>0) {
                        HashMap<String, String> whereMap = new HashMap<>();

                        for (int i = BEGIN; i < arrRelatedIdStream.size(); i++) {
                            START++;
                            ArrayList<HashMap<String, String>> recordList = null;

                            whereMap = new HashMap<>();
                            whereMap.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
                            // Looks up the full item record by the row's server id and stream
                            // server id, for selectedRecords.
                            whereMap.put(Globals.DB_COL_SRV_ID, arrRelatedIdItem.get(i));
                            whereMap.put(Globals.DB_COL_EXTRA_6, arrRelatedSrvIdStream.get(i));

                            if (activity.dbC != null) {
                                if (activity.dbC.isOpen() == true) {
                                    activity.dbC.isAvailale();
                                    recordList = activity.dbC.retrieveRecords(whereMap);
                                }
                            }

                            if (recordList.size() > 0) {
                                selectedRecords.add(recordList.get(0));
                            }

                            String title = arrRelatedTitle.get(i);
                            String subtitle = arrRelatedSubtitle.get(i);
                            final String idStream = arrRelatedIdStream.get(i);
                            final String idSrvStream = arrRelatedSrvIdStream.get(i);
                            final String idItem = arrRelatedIdItem.get(i);
                            final String picture = arrRelatedPicture.get(i);


                            LinearLayout linearLayout = new LinearLayout(activity.context);
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            // Tapping a row sets IS_CLICKED, pops the top two back-stack entries
                            // at once, adds a FragmentDetails for that song with the shared
                            // selectedRecords and 'Related Songs' as parent title, then logs the
                            // tap. If the fragment manager throws IllegalStateException,
                            // IS_CLICKED is cleared so later taps work.
                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        activity.zc.IS_CLICKED = true;
                                        activity.fragMgr.popBackStackImmediate();
                                        activity.fragMgr.popBackStackImmediate();
                                        FragmentTransaction fTrans = activity.fragMgr.beginTransaction();
                                        FragmentDetails frag = new FragmentDetails();
                                        frag.idStream = idStream;
                                        frag.idItem = idItem;
                                        frag.serverStreamId = idSrvStream;
                                        frag.selectedRecords = selectedRecords;
                                        frag.parentTitle = "Related Songs";
                                        fTrans.add(R.id.flMain, frag, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();

                                        Bundle bundle = new Bundle();
                                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.RELATED_SONG);
                                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
                                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);

                                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);

                                    }catch(IllegalStateException e){
                                        activity.zc.IS_CLICKED = false;
                                    }
                                }
                            });
                            llListContainer.addView(linearLayout);

                            // Each row has a thumbnail column one seventh of the screen wide and a
                            // text column beside it.
                            LinearLayout llImageHolder = new LinearLayout(activity.context);
                            llImageHolder.setLayoutParams(new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH/7, LinearLayout.LayoutParams.WRAP_CONTENT));
                            llImageHolder.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.addView(llImageHolder);

                            LinearLayout llTextHolder = new LinearLayout(activity.context);
                            if(FROM_DETAILS){
                                llTextHolder.setLayoutParams(new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));
                            }else{
                                llTextHolder.setLayoutParams(new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH-Globals.SCREEN_WIDTH/7, LinearLayout.LayoutParams.WRAP_CONTENT));
                            }
                            llTextHolder.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.addView(llTextHolder);


                            // The thumbnail side is the column width minus one margin; the view id
                            // is IMG_PREFIX plus the list index, so row 3 gets 3003 and
                            // DownloadImageTask can find it later.
                            int dim = Globals.SCREEN_WIDTH/7 - activity.dpToPixels(Globals.MARGIN);
                            ImageView img = new ImageView(activity.context);
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dim,dim);
                            llp.setMargins(activity.dpToPixels(Globals.MARGIN),activity.dpToPixels(Globals.MARGIN),0,0);
                            img.setLayoutParams(llp);
                            img.setId(IMG_PREFIX + i);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                img.setBackground(activity.getResources().getDrawable(activity.imgBgDrawable));
                            } else {
                                img.setBackgroundDrawable(activity.getResources().getDrawable(activity.imgBgDrawable));
                            }

                            // A 2 px padding with crop-to-padding leaves the background drawable
                            // visible as a frame.
                            img.setPadding(2, 2, 2, 2);
                            img.setCropToPadding(true);

                            // Placeholder image until the thumbnail is loaded
                            Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                            // The launcher icon is cut to a square of side min(icon width,
                            // cellWidth) from x 0, centered vertically. A 192 px icon with
                            // cellWidth 138 gives a 138 px square starting at y (192 - 138) / 2 =
                            // 27.
                            Bitmap croppedBitmap = Bitmap.createBitmap(placeholder, 0, (placeholder.getHeight() - Math.min(placeholder.getWidth(), cellWidth)) / 2, Math.min(placeholder.getWidth(), cellWidth), Math.min(placeholder.getWidth(), cellWidth));

                            MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                            roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                            roundedDrawable.setAntiAlias(true);
                            img.setImageDrawable(roundedDrawable);
                            llImageHolder.addView(img);

                            // Two captions of half the image side each fill the row's height.
                            int captionHeight =  dim/2;

                            TextView textView = new TextView(activity.context);
                            LinearLayout.LayoutParams llTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, captionHeight);
                            // A picture key of "1" drops the title's top margin.
                            if (picture.trim().equals("1")) {
                                llTV.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
                            } else {
                                llTV.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0);
                            }
                            textView.setLayoutParams(llTV);
                            textView.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                            textView.setTextColor(activity.tvColor);
                            textView.setMaxLines(1);
                            textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                            llTextHolder.addView(textView);

                            TextView textViewSub = new TextView(activity.context);
                            LinearLayout.LayoutParams llTVSub = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, captionHeight);
                            if (picture.trim().equals("1")) {
                                llTVSub.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
                            } else {
                                llTVSub.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
                            }
                            textViewSub.setLayoutParams(llTVSub);
                            textViewSub.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
                            textViewSub.setTextColor(activity.tvColor);
                            textViewSub.setMaxLines(1);
                            textViewSub.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                            llTextHolder.addView(textViewSub);

                            // When the activity title is 'English' the title goes in the large
                            // line and the subtitle below; otherwise the two swap.
                            if (activity.title.equals("English")) {
                                textView.setText(title);
                                textViewSub.setText(subtitle);
                            } else {
                                textView.setText(subtitle);
                                textViewSub.setText(title);
                            }

                            if(picture.length()>0) {

                                String storagePath = Globals.STORAGE_PATH+picture;

                                String url = Globals.YOUTUBE_TH_PREFIX + picture + Globals.YOUTUBE_TH_POSTFIX;
                                String requiredString = picture;

                                String[] toDownload = new String[3];
                                toDownload[0] = url;
                                toDownload[1] = IMG_PREFIX + i + "";
                                toDownload[2] = requiredString;

                                MLog.log("File path "+ storagePath);

                                // An OutOfMemoryError while reading or cropping is swallowed and
                                // the row keeps its placeholder.
                                try{
                                    File fImage = new File(storagePath);


                                    if(fImage.exists()) {
                                        MLog.log("File path exists");
                                        // A cached file of 10 bytes or less, or one that fails to
                                        // decode, is treated as broken: it is deleted and
                                        // downloaded again.
                                        if (fImage.length() > 10) {

                                            ImageProcessingFunctions ipf = new ImageProcessingFunctions();
                                            Bitmap bThumb = ipf.decodeSampledBitmapFromFile(storagePath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                                            if (bThumb == null) {
                                                fImage.delete();
                                                new DownloadImageTask().execute(toDownload);
                                            } else {
                                                // A tall bitmap is cut to a square of side
                                                // min(width, cellWidth) centered vertically; a wide
                                                // or square one to side min(height, cellHeight)
                                                // centered horizontally. A 480 x 360 thumbnail with
                                                // cellHeight 138 yields a 138 px square from x (480
                                                // - 138) / 2 = 171.
                                                if (bThumb.getHeight() > bThumb.getWidth()) {
                                                    croppedBitmap = Bitmap.createBitmap(bThumb, 0, (bThumb.getHeight() - Math.min(bThumb.getWidth(), cellWidth)) / 2, Math.min(bThumb.getWidth(), cellWidth), Math.min(bThumb.getWidth(), cellWidth));

                                                    MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                                                    roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                                    roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                                                    roundedDrawable.setAntiAlias(true);
                                                    img.setImageDrawable(roundedDrawable);
                                                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                        img.setCropToPadding(true);
                                                    }
                                                } else {
                                                    croppedBitmap = Bitmap.createBitmap(bThumb, (bThumb.getWidth() - Math.min(bThumb.getHeight(), cellHeight)) / 2, 0, Math.min(bThumb.getHeight(), cellHeight), Math.min(bThumb.getHeight(), cellHeight));

                                                    MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                                                    roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                                                    roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                                                    roundedDrawable.setAntiAlias(true);
                                                    img.setImageDrawable(roundedDrawable);
                                                    img.setScaleType(ImageView.ScaleType.FIT_START);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                        img.setCropToPadding(true);
                                                    }
                                                }
                                            }
                                        } else {
                                            fImage.delete();
                                            DownloadImageTask downloadTask = new DownloadImageTask();
                                            downloadTask.execute(toDownload);
                                        }
                                    }else{
                                        DownloadImageTask downloadTask = new DownloadImageTask();
                                        downloadTask.execute(toDownload);
                                    }
                                }catch(OutOfMemoryError e){

                                }
                            }
                        }

                        // The next page starts after every row drawn so far.
                        BEGIN = START;
                    }
                }
            }catch(IllegalStateException e){
                // getResources throws IllegalStateException when the fragment is no longer
                // attached; drawing then stops for the rest of this page and BEGIN is not
                // advanced.
                e.printStackTrace();
            }
        }
    };

    /**
     * Fetches one thumbnail off the main thread, then on the main thread crops it into the row's
     * image view and saves the uncropped bitmap under STORAGE_PATH, where the next render finds
     * it. It takes exactly three strings: URL, view id as decimal text, file name.
     */
    class DownloadImageTask extends AsyncTask<String, String, Bitmap> {

        /**
         * Copied from the arguments in doInBackground and read in onPostExecute.
         */
        String url;
        String filename;
        int id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            // A missing or wrong-sized argument list yields null, which onPostExecute ignores.
            if (strings == null) {
                return null;
            }

            if (strings.length != 3) {
                return null;
            }

            url = strings[0];
            filename = strings[2];
            id = Integer.parseInt(strings[1]);
            Bitmap bMap = null;

            try {
                ImageProcessingFunctions ipf = new ImageProcessingFunctions();
                // Running out of memory while decoding leaves the result null.
                bMap = ipf.decodeSampledBitmapFromStream(strings[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
            } catch (OutOfMemoryError e) {
            }
            return bMap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // With no bitmap nothing is shown and nothing is cached, so the next render of the row
            // tries the download again.
            if (bitmap == null) {
                return;
            }

            try {
                // The view is looked up by id in this fragment's root; if the row no longer
                // exists, the bitmap is still cached below.
                ImageView img = v.findViewById(id);
                if (img != null) {

                    Bitmap croppedBitmap;

                    RoundedBitmapDrawable roundedDrawable;

                    // Same square crop as relatedSongsHandler uses for cached files.
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        croppedBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - Math.min(bitmap.getWidth(), cellWidth)) / 2, Math.min(bitmap.getWidth(), cellWidth), Math.min(bitmap.getWidth(), cellWidth));

                        MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                        roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                        roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                        roundedDrawable.setAntiAlias(true);
                        img.setImageDrawable(roundedDrawable);
                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            img.setCropToPadding(true);
                        }
                    } else {
                        croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - Math.min(bitmap.getHeight(), cellHeight)) / 2, 0, Math.min(bitmap.getHeight(), cellHeight), Math.min(bitmap.getHeight(), cellHeight));

                        MLog.log("Bitmap Width : " + croppedBitmap.getWidth() + " Bitmap Height : " + croppedBitmap.getHeight());
                        roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), croppedBitmap);
                        roundedDrawable.setCornerRadius(activity.dpToPixels(4));
                        roundedDrawable.setAntiAlias(true);
                        img.setImageDrawable(roundedDrawable);
                        img.setScaleType(ImageView.ScaleType.FIT_START);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            img.setCropToPadding(true);
                        }
                    }

                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }


            // The full bitmap, not the crop, is written as PNG, for which the quality argument has
            // no effect. Write errors are only printed, and the stream is closed in finally.
            filename = Globals.STORAGE_PATH + filename;

            MLog.log("Writing to file path " + filename);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filename);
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

    /**
     * Loads one page of related songs on its own thread: at most BLOCK_SIZE of the stream's item
     * records from offset, appended to the arrRelated lists, then one empty message to
     * relatedSongsHandler. Without a stream or with an empty page it returns before posting, so
     * nothing is drawn and BEGIN stays put.
     */
    public class GetLocalList extends Thread{
        int offset;
        public GetLocalList(int off){
            offset = off;
        }
        public void run(){
            super.run();
            HashMap<String,String> whereMap = null;
            String requiredString;

            whereMap = new HashMap<>();
            // Same stream lookup as loadLocal; its row id selects the items of the page.
            whereMap.put(Globals.DB_COL_TYPE,Globals.DB_RECORD_TYPE_STREAM);
            whereMap.put(Globals.DB_COL_SRV_ID,idStream);

            MLog.log("map+++++++++++++++++++++++"+whereMap);

            ArrayList<HashMap<String,String>> recordListStream = null;

            if (activity.dbC != null) {
                if (activity.dbC.isOpen() == true) {
                    activity.dbC.isAvailale();
                    recordListStream = activity.dbC.retrieveRecords(whereMap);
                }
            }

            if(recordListStream==null){
                return;
            }

            if(recordListStream.size()<1){
                return;
            }

            HashMap<String,String> streamMap = recordListStream.get(0);

            String streamTitle = streamMap.get(Globals.DB_COL_NAME);
            String id = streamMap.get(Globals.DB_COL_ID);

            whereMap = new HashMap<>();
            whereMap.put(Globals.DB_COL_TYPE,Globals.DB_RECORD_TYPE_ITEM);
            whereMap.put(Globals.DB_COL_FOREIGN_KEY, id);

            ArrayList<HashMap<String,String>> recordList = null;

            if (activity.dbC != null) {
                if (activity.dbC.isOpen() == true) {
                    activity.dbC.isAvailale();
                    // Related items are all items of the stream, the current song included, in the
                    // order the database returns them.
                    recordList = activity.dbC.retrieveRecords(whereMap, BLOCK_SIZE, offset);
                }
            }

            if(recordList==null){
                return;
            }

            if(recordList.size()<1){
                return;
            }

            MLog.log("RecordList++++++++++++++"+recordList.size());

            // Rows are walked in pairs, i and i + 1 bounded by the size, so each row is visited
            // once in order: a page of 5 gives (0,1), (2,3), (4). Each row waits 50 ms first, so a
            // full page of 15 takes at least 750 ms before the message is posted.
            for(int i=0;i<recordList.size();i+=2) {

                for(int j=i;j<=i+1 && j < recordList.size();j++) {

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    HashMap<String, String> tmpMap = recordList.get(j);

                    String title = tmpMap.get(Globals.DB_COL_TITLE);
                    String order = tmpMap.get(Globals.DB_COL_EXTRA_1);

                    String rowId = tmpMap.get(Globals.DB_COL_ID);
                    String srvId = tmpMap.get(Globals.DB_COL_SRV_ID);

                    String subtitle = tmpMap.get(Globals.DB_COL_SUB);

                    requiredString = tmpMap.get(Globals.DB_COL_EXTRA_2);

                    // A row without a link gets the empty picture key, so it shows no thumbnail.
                    String tmpString = tmpMap.get(Globals.DB_COL_EXTRA_2) == null ? "" : tmpMap.get(Globals.DB_COL_EXTRA_2);

                    String idSrvStream = tmpMap.get(Globals.DB_COL_EXTRA_6);

                    MLog.log("Title = "+title);

                    whereMap = new HashMap<>();
                    whereMap.put(Globals.DB_COL_TYPE,Globals.DB_RECORD_TYPE_URL);
                    whereMap.put(Globals.DB_COL_FOREIGN_KEY,rowId);

                    if (activity.dbC != null) {
                        if (activity.dbC.isOpen() == true) {
                            activity.dbC.isAvailale();
                            activity.dbC.retrieveRecords(whereMap);
                        }
                    }

                    if(tmpString.contains("v=")){
                        if(tmpString.toLowerCase().contains("youtube")){
                            requiredString = tmpString.substring(tmpString.indexOf("v=")+2);
                            if(requiredString.contains("&")){
                                requiredString = requiredString.substring(0,requiredString.indexOf("&"));
                            }else {
                                if(requiredString.contains("#")){
                                    requiredString = requiredString.substring(0,requiredString.indexOf("#"));
                                }
                            }

                            MLog.log("ID Video requiredString : "+requiredString);
                            if(requiredString.equals("")){
                                requiredString = tmpString;
                            }
                        }else{
                            requiredString = tmpString;
                        }
                    }else{
                        requiredString = tmpString;
                    }



                    // arrRelatedIdStream receives this fragment's idStream for every row, since
                    // all rows come from that stream. The lists are appended on this thread and
                    // read after the message below.
                    arrRelatedIdStream.add(idStream);
                    arrRelatedSrvIdStream.add(idSrvStream);
                    arrRelatedIdItem.add(srvId);
                    arrRelatedTitle.add(title);
                    arrRelatedSubtitle.add(subtitle);
                    arrRelatedPicture.add(requiredString);
                }
            }

            // One message per non-empty page; relatedSongsHandler draws from BEGIN onward.
            relatedSongsHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Player callbacks required by the listener interface; this screen takes no action on them.
     */
    public void onLoading() {

    }

    public void onLoaded(String s) {

    }

    public void onAdStarted() {

    }

    public void onVideoStarted() {

    }

    /**
     * When playback finishes, this player is replaced by a new one for the next item of the same
     * stream. The new one has playEnabled set, so it skips the related list, and its nav title is
     * "Songs".
     */
    public void onVideoEnded() {

        // Step one: the stream's local row id, used to list all items of the stream.
        MLog.log("youtube video is completed===================" + idItem + "======" + idStream);
        String idItemString = "" + idItem;
        String idStreamString = "" + idStream;

        HashMap<String, String> whereMapOrigines;
        ArrayList<HashMap<String, String>> records = null;

        whereMapOrigines = new HashMap<>();
        whereMapOrigines.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
        whereMapOrigines.put(Globals.DB_COL_SRV_ID, String.valueOf(idStream));
        records = null;
        ArrayList<HashMap<String, String>> streamRecords = null;
        String id = null;
        if (activity.dbC != null) {
            if (activity.dbC.isOpen() == true) {
                activity.dbC.isAvailale();
                id = activity.dbC.retrieveId(whereMapOrigines);
                streamRecords = activity.dbC.retrieveRecords(whereMapOrigines);
            }
        }

        HashMap<String, String> map = streamRecords.get(0);

        whereMapOrigines = new HashMap<>();
        whereMapOrigines.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
        whereMapOrigines.put(Globals.DB_COL_FOREIGN_KEY, id);
        records = null;
        if (activity.dbC != null) {
            if (activity.dbC.isOpen() == true) {
                activity.dbC.isAvailale();
                records = activity.dbC.retrieveRecords(whereMapOrigines);
            }
        }
        // Picks the song after the one that just played, wrapping to the first after the last; if
        // idItem is not found, index stays 0 and the first song plays. With four songs and the
        // current one at index 3 the next is index 0; at index 1 it is 2.
        int index = 0;

        for (int i = 0; i < records.size(); i++) {
            HashMap<String, String> recordItemSong = records.get(i);
            String currentItemId = "" + idItem;
            String itemId = recordItemSong.get(Globals.DB_COL_SRV_ID);
            if (currentItemId.equals(itemId)) {
                if (i == records.size() - 1) {
                    index = 0;
                } else {
                    index = i + 1;
                }
            }
        }
        HashMap<String, String> nextSong = records.get(index);

        try {
            // IS_CLICKED blocks a second navigation while one is under way; the new player's
            // onCreateView clears it again. The back-stack pop is queued rather than immediate,
            // then a player for the next song's server id in the same stream is added.
            if (activity.zc.IS_CLICKED != true) {
                activity.zc.IS_CLICKED = true;
                activity.fragMgr.popBackStack();
                fragmentTransaction = activity.fragMgr.beginTransaction();
                FragmentPlayer frg = new FragmentPlayer();
                frg.idStream = idStream;
                frg.idItem = nextSong.get(Globals.DB_COL_SRV_ID);
                frg.serverStreamId = serverStreamId;
                frg.lastTitle = "Songs";
                frg.playEnabled = true;
                fragmentTransaction.add(R.id.flMain, frg, FragmentPlayer.NAME).addToBackStack(FragmentPlayer.NAME).commit();
            }
        } catch (IllegalStateException e) {
            // A refused transaction clears the flag so a later tap or video end can navigate.
            activity.zc.IS_CLICKED = false;
        }
    }


    /**
     * Fragment tag and back-stack name, also sent as the screen name in analytics events.
     */
    public static String NAME = "player";
    /**
     * Base of thumbnail view ids: row i gets IMG_PREFIX + i.
     */
    public static int IMG_PREFIX = 3000;
    public static int ZC_IMG_PREFIX = 4000;



    /**
     * Playback errors are ignored; the page stays as built.
     */
    public void onError(YouTubePlayer.ErrorReason errorReason) {

    }

}
