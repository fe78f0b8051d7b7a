/*
 * Shows a scrolling list of feed items fetched from a JSON endpoint, each row with a thumbnail, a
 * bold one-line title and a two-line description, and opens a details fragment when a row is
 * tapped. onCreateView wires up the views and starts RssGetFull, a background thread that posts
 * the product id, parses the reply into four index-aligned lists and then messages
 * rssFullJsonHandler. That handler runs on the fragment's Looper and rebuilds llContainer row by
 * row. It fills each thumbnail from a file cache or, on a miss, from a DownloadImageTask that
 * finds the ImageView again by its id IMG_PREFIX + index and writes the image back to the cache.
 * onDetach resets the activity's navigation title and logs an analytics event.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.ui.ZCScrollView;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Fragment Purpose: To display RSS Feed items
 * User Actions: Select an RSS item
 * Navigation: Goes to FragmentRssDetails
 */
public class FragmentRssList extends Fragment implements ZCActivityLifecycle{
	/**
	 * Set in storeContext; the other methods reach the activity's handlers, colours, fragment
	 * manager and analytics through it, so storeContext must run before any of them.
	 */
	MainActivity activity;
    public static String NAME = "rssList";

    /**
     * Inflated root view; DownloadImageTask looks thumbnails up inside it by id, so it must stay
     * the view the rows were added to.
     */
    View v;

    /**
     * Written by RssGetFull and read by rssFullJsonHandler. On every path all four lists are
     * replaced together and filled one item at a time, so entry i of each belongs to the same feed
     * item.
     */
    ArrayList<String> arrRssTitles;
    ArrayList<String> arrRssDesc;
    ArrayList<String> arrRssPubDates;
    ArrayList<String> arrRssLink;

    LinearLayout llContainer;
    LinearLayout llTextContainer;
    /**
     * Screen width is split into this many columns; a thumbnail cell is one column less the
     * margin.
     */
    int factor;
    int ivSpace;
    /**
     * Largest side, in pixels, of the square cut from a thumbnail. With a 1080 px screen and a
     * margin that converts to 16 px, it is 1080 / 5 - 16 = 200.
     */
    int cellWidth;
	int cellHeight;
    /**
     * Thumbnail ImageViews get the id IMG_PREFIX + row index, for example 3004 for row 4, so a
     * finished download can find its view again.
     */
    public static int IMG_PREFIX = 3000;
   /**
    * Title put back in the navigation bar by onDetach; when it is empty, the app's display name is
    * shown instead.
    */
   public String lastTitle = "";
    public String idStream;
    ZCScrollView sv;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // Inflated first because storeUIHandles and every row hang off v; storeContext must come
        // before formatUI and the thread, which both use activity.
        v = inflater.inflate(R.layout.fragment_rss_list, container, false);
        MLog.log("inlist");
		storeContext();
		storeUIHandles();
		assignUIListeners();
		formatUI();		

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            v.setBackgroundColor(activity.bgColor);
        else
            v.setBackgroundColor(activity.bgColor);

        // The constructor runs here on the calling thread and messages the loading handler; the
        // network work happens only once run starts on the new thread.
        new RssGetFull().start();

        // Cleared once this screen has been created and the fetch has started.
        activity.GO_TO_RSS = false;

		return v;
	}


	@Override
	public void onDetach() {
		super.onDetach();
        if(lastTitle.equals("")){
            activity.setNav(0,getResources().getString(R.string.app_display_name));
        }
        else{
            activity.setNav(1, lastTitle);
        }
        // The activity's selected range records are emptied when this screen leaves, if that list
        // exists.
        if(activity.selectedRangeRecords!=null)
            activity.selectedRangeRecords.clear();
        // Analytics event for leaving this screen, with the hard-back location and empty data.
        Bundle bundle = new Bundle();
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.HARD_BACK);
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,"");
        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
	}


	@Override
	public void storeContext() {
		activity = (MainActivity) getActivity();
        // Cell sizes come from Globals.SCREEN_WIDTH, so it must be set before this fragment is
        // created.
        factor = 5;
        ivSpace = 2;	
        cellWidth = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
		// Same formula as cellWidth, so the cropped squares come out the same size whichever side
		// of the image is shorter.
		cellHeight = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
	}


	@Override
	public void storeUIHandles() {		
		 llContainer = (LinearLayout)v.findViewById(R.id.llContainer);
        llTextContainer = (LinearLayout)v.findViewById(R.id.llTextContainer);
        sv = (ZCScrollView)v.findViewById(R.id.sv);
	}


	@Override
	public void formatUI() {        
        // Navigation shows the fixed title "Buzz" while this list is up; onDetach puts the earlier
        // title back.
        activity.setNav(1, "Buzz");
	}


	@Override
	public void assignUIListeners() {
	}

    /**
     * Background fetch. It writes the four lists and only then posts to rssFullJsonHandler, their
     * sole reader, so the lists are complete before the main thread touches them.
     */
    class RssGetFull extends Thread{

        String url = Globals.API_GET_RSS_FULL_JSON;
        /**
         * Form value is a one-element JSON array holding the product id, for example ["abc"] when
         * Globals.PID is abc.
         */
        String PARAMS = "[\"" + Globals.PID + "\"]" ;

        public RssGetFull(){
            // Sends 1 to the activity's loading handler as soon as the object is built; each path
            // out of run ends with a 0 sent through rssFullJsonHandler.
            activity.handlerLoading.sendEmptyMessage(1);
        }

        @Override
        public void run() {
            super.run();

            String str = null;

            List<NameValuePair> reqParams = new ArrayList<NameValuePair>(1);
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            DefaultHttpClient client = new DefaultHttpClient(params);

            BasicHttpParams params_server = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params_server, 10000);
            HttpConnectionParams.setSoTimeout(params_server, 10000);
            // The request goes through this client, which has 10-second connect and read timeouts.
            HttpClient httpClient = new DefaultHttpClient(params_server);

            HttpPost httpPost = new HttpPost(url);
            reqParams = new ArrayList<NameValuePair>(1);

            // Sent as a single form-encoded field named params.
            reqParams.add(new BasicNameValuePair("params", PARAMS));

            MLog.log("params:" + PARAMS);

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(reqParams));

                // Execute POST request to the given URL
                HttpResponse httpResponse = httpClient.execute(httpPost);


                // The whole body is buffered in memory and turned into a string with the platform
                // default charset.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(baos);
                baos.close();

                str = baos.toString();
                MLog.log("json rss response+++++++++++++++++: " + str);
            } catch (UnsupportedEncodingException e) {
                // Any failure here leaves str null, which the parse below turns into empty lists.
                e.printStackTrace();
                activity.handlerLoading.sendEmptyMessage(0);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                activity.handlerLoading.sendEmptyMessage(0);
            } catch (IOException e) {
                e.printStackTrace();
                activity.handlerLoading.sendEmptyMessage(0);
            } catch (Exception e){
                e.printStackTrace();
                activity.handlerLoading.sendEmptyMessage(0);
            }
            try {
                // No response body: treat like an unparseable response
                if (str == null)
                    throw new JSONException("Empty response");
                // Expected reply: a JSON array whose element 0 is a status string and, on SUCCESS,
                // whose element 1 is a string that itself holds a JSON array of item objects.
                JSONArray jsonArray = new JSONArray(str);
                if(jsonArray.getString(0).equals("SUCCESS")){

                    jsonArray = new JSONArray(jsonArray.getString(1));
                    arrRssTitles = new ArrayList<>();
                    arrRssDesc = new ArrayList<>();
                    arrRssPubDates = new ArrayList<>();
                    arrRssLink = new ArrayList<>();
                    for(int i=0; i<jsonArray.length(); i++){
                        // Only items with DESCRIPTION are kept. Each kept item must also have
                        // TITLE, PUBDATE and LINK, or getString throws and the catch replaces all
                        // four lists with empty ones, dropping items already read.
                        if(jsonArray.getJSONObject(i).has("DESCRIPTION")){
                            MLog.log("RSS Item No." + (i+1));
                            MLog.log("RSS Item Title: " + jsonArray.getJSONObject(i).getString("TITLE"));
                            MLog.log("RSS Item Description: " + jsonArray.getJSONObject(i).getString("DESCRIPTION"));
                            MLog.log("RSS Item Published: " + jsonArray.getJSONObject(i).getString("PUBDATE"));
                            arrRssTitles.add(jsonArray.getJSONObject(i).getString("TITLE"));
                            arrRssDesc.add(jsonArray.getJSONObject(i).getString("DESCRIPTION"));
                            arrRssPubDates.add(jsonArray.getJSONObject(i).getString("PUBDATE"));
                            arrRssLink.add(jsonArray.getJSONObject(i).getString("LINK"));
                        }
                    }
                }
                else{
                    // A non-SUCCESS status gives empty lists rather than null, so the handler's
                    // loop simply builds no rows.
                    arrRssTitles = new ArrayList<>();
                    arrRssDesc = new ArrayList<>();
                    arrRssPubDates = new ArrayList<>();
                    arrRssLink = new ArrayList<>();
                }



            } catch (JSONException e) {
                e.printStackTrace();
                arrRssTitles = new ArrayList<>();
                arrRssDesc = new ArrayList<>();
                arrRssPubDates = new ArrayList<>();
                arrRssLink = new ArrayList<>();
                activity.handlerLoading.sendEmptyMessage(0);
            }


            // Posted on every path, success or failure, so the handler always sends the loading
            // handler its 0 and redraws the list.
            rssFullJsonHandler.sendEmptyMessage(0);

        }
    }

    /*
    * Handler run after the full RSS JSON has been loaded
    * */
    Handler rssFullJsonHandler = new Handler(){
        // Built with the no-argument Handler constructor, so it is bound to the Looper of the
        // thread that creates the fragment; handleMessage runs there and may touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            activity.handlerLoading.sendEmptyMessage(0);
            // A reply after the user has left this screen is dropped.
            if (!isAdded())
                return;

            // Existing rows are removed first, so a second message redraws the list instead of
            // appending to it.
            llContainer.removeAllViews();

            for(int i=0; i<arrRssTitles.size(); i++){

                // Same value as cellWidth, recomputed for each row; it sizes the square ImageView
                // and sets the minimum text heights.
                int width = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
                ivSpace = 2;

                LinearLayout llContainerRss = new LinearLayout(activity.context);
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Rows are separated by a 2 dp top margin over the darker background colour.
                llParams.setMargins(0, activity.dpToPixels(2), 0, 0);
                llContainerRss.setLayoutParams(llParams);
                llContainerRss.setOrientation(LinearLayout.HORIZONTAL);
                llContainerRss.setBackgroundColor(activity.bgColorDark);

                String imgSrc = null;
                // A null description stops the loop at this row; rows already added stay on
                // screen.
                if (arrRssDesc.get(i) == null)
                    return;
                // The description holds its HTML with backslash-escaped quotes, so the image
                // source is searched for as the six characters src=\".
                int sourceindex = arrRssDesc.get(i).indexOf("src=\\\"");
                MLog.log("sourceIndex-------------" + sourceindex);
                if (sourceindex >= 0) {
                    imgSrc = arrRssDesc.get(i).substring(sourceindex + 6, arrRssDesc.get(i).length() - 1);
                    imgSrc = imgSrc.substring(0, imgSrc.indexOf("\\\""));
                    MLog.log("ImageURL+++++++" + imgSrc);

                }
                String titleFinal = arrRssTitles.get(i);
                // The non-greedy pattern removes each <img ...> tag up to its first >, leaving
                // text only for the details screen.
                String descFinal = arrRssDesc.get(i).replaceAll("<img.+?>", "");
                String pubDateFinal = arrRssPubDates.get(i);
                String linkFinal = arrRssLink.get(i);
                // Copied into finals so the click listener can capture them; imgFinal is null when
                // no image source was found.
                final String imgFinal = imgSrc;
                llContainerRss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // IS_CLICKED is raised before the transaction and lowered again only
                            // if commit throws IllegalStateException, as it does once the activity
                            // has saved its state.
                            activity.zc.IS_CLICKED = true;
                            FragmentTransaction ft = activity.fragMgr.beginTransaction();
                            FragmentRssDetails fragment = new FragmentRssDetails();
                            fragment.titleRss = titleFinal;
                            fragment.descRss = descFinal;
                            fragment.imgRss = imgFinal;
                            fragment.linkRss = linkFinal;
                            fragment.pubDateRss = pubDateFinal;
                            // The details fragment is added on top of this one rather than
                            // replacing it, with a back-stack entry so back returns to the list.
                            ft.add(R.id.flMain, fragment, FragmentRssDetails.NAME).
                                    addToBackStack(FragmentRssDetails.NAME).commit();

                            Bundle bundle = new Bundle();
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.RSS_FEED);
                            // The tapped item's title is sent as the event data.
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, titleFinal);
                            bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);

                        } catch (IllegalStateException E) {
                            activity.zc.IS_CLICKED = false;
                        }
                    }
                });
                llContainer.addView(llContainerRss);

                // Image column starts GONE and is made visible only when the description held an
                // image source.
                LinearLayout llImg = new LinearLayout(activity.context);
                LinearLayout.LayoutParams llParamsImg = new LinearLayout.LayoutParams(
                        Globals.SCREEN_WIDTH / factor, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Weights 1 and 7 split the row between the image column and the text column.
                llParamsImg.weight = 1;
                llImg.setLayoutParams(llParamsImg);
                llImg.setOrientation(LinearLayout.VERTICAL);
                llImg.setVisibility(View.GONE);
                llContainerRss.addView(llImg);
                ImageView iv = new ImageView(activity.context);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(width, width);
                params3.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0, 0);
                iv.setLayoutParams(params3);
                // This id links the view to any download task started for the same row.
                iv.setId(IMG_PREFIX + i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    iv.setBackground(activity.getResources().getDrawable(activity.imgBgDrawable));
                else
                    iv.setBackgroundDrawable(activity.getResources().getDrawable(activity.imgBgDrawable));
                // The padding, together with crop-to-padding, keeps the image inside the padding
                // so the background drawable shows in a 2 px band around it.
                iv.setPadding(ivSpace, ivSpace, ivSpace, ivSpace);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    iv.setCropToPadding(true);

                // Placeholder: the launcher icon cut to a square of side min(icon width,
                // cellWidth), centred vertically. A 192 px square icon with cellWidth 200 gives
                // the whole 192 x 192 icon from y = 0.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                Bitmap output = Bitmap.createBitmap(bitmap,
                        0,
                        (bitmap.getHeight() - Math.min(bitmap.getWidth(), cellWidth)) / 2,
                        Math.min(bitmap.getWidth(), cellWidth),
                        Math.min(bitmap.getWidth(), cellWidth));
                MLog.log("Bitmap Width : " + output.getWidth() + " Bitmap Height : " + output.getHeight());
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), output);
                roundedBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
                roundedBitmapDrawable.setAntiAlias(true);
                iv.setImageDrawable(roundedBitmapDrawable);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                llImg.addView(iv);

                LinearLayout llTextContainer = new LinearLayout(activity.context);
                // Text column width is the screen less two columns, for example 1080 - 216 * 2 =
                // 648 px.
                LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(
                        Globals.SCREEN_WIDTH - (Globals.SCREEN_WIDTH / factor) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                llParams2.weight = 7;
                llTextContainer.setLayoutParams(llParams2);
                llTextContainer.setOrientation(LinearLayout.VERTICAL);
                // Each row is at least a thumbnail tall plus the spacing.
                llTextContainer.setMinimumHeight(width + activity.dpToPixels(Globals.SPACING));
                llContainerRss.addView(llTextContainer);

                // The title gets one third of the thumbnail width as its minimum height and the
                // description two thirds, so together they match the image cell.
                int minHeight = width / 3;
                TextView tvTitle = new TextView(activity.context);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0);
                tvTitle.setLayoutParams(params1);
                tvTitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                tvTitle.setTextColor(activity.tvColor);
                // Title is wrapped in <b> and parsed as HTML; FROM_HTML_MODE_COMPACT is used from
                // Android N, the single-argument form before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    tvTitle.setText(Html.fromHtml("<b>" + arrRssTitles.get(i) + "</b>", Html.FROM_HTML_MODE_COMPACT));
                else
                    tvTitle.setText(Html.fromHtml("<b>" + arrRssTitles.get(i) + "</b>"));
                tvTitle.setMaxLines(1);
                tvTitle.setMinHeight(minHeight);
                tvTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                llTextContainer.addView(tvTitle);

                TextView tvDesc = new TextView(activity.context);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
                tvDesc.setLayoutParams(params2);
                tvDesc.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
                tvDesc.setTextColor(activity.tvColor);
                // img tags are stripped before HTML parsing, so the image never shows inline in
                // the text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    tvDesc.setText(Html.fromHtml(arrRssDesc.get(i).replaceAll("<img.+?>", ""), Html.FROM_HTML_MODE_COMPACT));
                else
                    tvDesc.setText(Html.fromHtml(arrRssDesc.get(i).replaceAll("<img.+?>", "")));
                tvDesc.setMaxLines(2);
                tvDesc.setMinHeight(minHeight * 2);
                tvDesc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                llTextContainer.addView(tvDesc);

                if (imgSrc != null) {
                    String imgUrl = imgSrc;
                    MLog.log("Rss Img Src: " + imgUrl);
                    String filePath = null;
                    // The cache name is the hash of the whole URL, in hex, before the last path
                    // segment cut to its last two dot-separated parts. For example,
                    // .../photo.large.jpg becomes <hash>large.jpg, img.png <hash>img.png and photo
                    // <hash>photo. So two URLs ending in the same name get their own cache files,
                    // and the details screen finds the same file.
                    String fileName = imgUrl.split("/")[imgUrl.split("/").length - 1];
                    String[] splitFileName = fileName.split("\\.");
                    if (splitFileName.length > 1) {
                        fileName = splitFileName[splitFileName.length - 2] + "." +
                                splitFileName[splitFileName.length - 1];
                    } else {
                        fileName = splitFileName[splitFileName.length - 1];
                    }
                    fileName = Integer.toHexString(imgUrl.hashCode()) + fileName;
                    // Same path that DownloadImageTask writes to, so a finished download is found
                    // here on the next redraw.
                    filePath = Globals.STORAGE_PATH + fileName;

                    // Task arguments in fixed order: URL, ImageView id as text, cache file name;
                    // the task returns nothing unless there are exactly three.
                    String[] arrStr = {imgUrl, "" + (IMG_PREFIX + i), fileName};
                    Bitmap bmpThumbnail = null;
                    MLog.log("File path " + filePath);
                    llImg.setVisibility(View.VISIBLE);
                    try {
                        File file = new File(filePath);
                        if (file.exists()) {
                            MLog.log("File path exists");
                            // A cached file of 10 bytes or less counts as a failed earlier write,
                            // and a larger one that fails to decode as broken, so either is
                            // deleted and fetched again.
                            if (file.length() > 10) {
                                ImageProcessingFunctions ir = new ImageProcessingFunctions();

                                bmpThumbnail = ir.decodeSampledBitmapFromFile(filePath,
                                        Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                                if (bmpThumbnail != null) {
                                    // Portrait: side = min(width, cellWidth), cut at the vertical
                                    // centre. A 300 x 500 image with cellWidth 200 gives a 200 x
                                    // 200 square starting at y = (500 - 200) / 2 = 150.
                                    if (bmpThumbnail.getHeight() > bmpThumbnail.getWidth()) {
                                        Bitmap thumbOutput = Bitmap.createBitmap(bmpThumbnail,
                                                0,
                                                (bmpThumbnail.getHeight() - Math.min(bmpThumbnail.getWidth(), cellWidth)) / 2,
                                                Math.min(bmpThumbnail.getWidth(), cellWidth),
                                                Math.min(bmpThumbnail.getWidth(), cellWidth));
                                        MLog.log("Bitmap Width : " + thumbOutput.getWidth() + " Bitmap Height : " + thumbOutput.getHeight());
                                        RoundedBitmapDrawable thumbDrawable = RoundedBitmapDrawableFactory.create(getResources(), thumbOutput);
                                        thumbDrawable.setCornerRadius(activity.dpToPixels(4));
                                        thumbDrawable.setAntiAlias(true);
                                        iv.setImageDrawable(thumbDrawable);
                                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                            iv.setCropToPadding(true);
                                    } else {
                                        // Landscape or square: side = min(height, cellHeight), cut
                                        // at the horizontal centre. A 500 x 300 image with
                                        // cellHeight 200 gives a 200 x 200 square starting at x =
                                        // 150.
                                        Bitmap thumbOutput = Bitmap.createBitmap(bmpThumbnail,
                                                (bmpThumbnail.getWidth() - Math.min(bmpThumbnail.getHeight(), cellHeight)) / 2,
                                                0,
                                                Math.min(bmpThumbnail.getHeight(), cellHeight),
                                                Math.min(bmpThumbnail.getHeight(), cellHeight));
                                        MLog.log("Bitmap Width : " + thumbOutput.getWidth() + " Bitmap Height : " + thumbOutput.getHeight());
                                        RoundedBitmapDrawable thumbDrawable = RoundedBitmapDrawableFactory.create(getResources(), thumbOutput);
                                        thumbDrawable.setCornerRadius(activity.dpToPixels(4));
                                        thumbDrawable.setAntiAlias(true);
                                        iv.setImageDrawable(thumbDrawable);
                                        iv.setScaleType(ImageView.ScaleType.FIT_START);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                            iv.setCropToPadding(true);
                                    }
                                } else {
                                    file.delete();
                                    new DownloadImageTask().execute(arrStr);
                                }
                            } else {
                                file.delete();
                                DownloadImageTask task = new DownloadImageTask();
                                task.execute(arrStr);
                            }
                        } else {
                            // No cached file: the image is downloaded in the background and the
                            // placeholder stays until the download finishes.
                            DownloadImageTask task = new DownloadImageTask();
                            task.execute(arrStr);
                        }
                    } catch (OutOfMemoryError e) {

                    }
                }
            }
        }
    };

    /**
     * Fetches one thumbnail off the main thread, then on the main thread crops it into its row's
     * ImageView and saves it under the cache name. The fields id and filename carry the arguments
     * from doInBackground to onPostExecute.
     */
    class DownloadImageTask extends AsyncTask<String, String,Bitmap> {

        int id;
        String filename;
        String url;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bmp = null;
            // Calls without exactly three arguments return null, which onPostExecute treats as
            // nothing to do.
            if(params==null)
                return null;
            if(params.length !=3)
                return null;

            url = params[0];
            filename = params[2];
            // The id arrives as decimal text; Integer.parseInt throws NumberFormatException on
            // anything else.
            id = Integer.parseInt(params[1]);
            MLog.log("Background Params : " + params);
            try {
                ImageProcessingFunctions ir = new ImageProcessingFunctions();
                // Decoded with sampling bounded by IMG_TH_MAX_SIZE on both sides; an
                // OutOfMemoryError leaves bmp null.
                bmp = ir.decodeSampledBitmapFromStream(params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);

            } catch (OutOfMemoryError e) {
                //Do nothing
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result skips both display and caching, so the next redraw starts the download
            // again.
            if(result==null)
                return;

            // Looked up by id in the current root. If the list was rebuilt, the new row at the
            // same index gets the image; if no view is found, only the cache write happens.
            ImageView iv = (ImageView)v.findViewById(id);
            if(iv!=null)
            {
                try {
                    // Same centred square crop as in rssFullJsonHandler, with the same worked
                    // sizes.
                    if (result.getHeight() > result.getWidth()) {
                        Bitmap output = Bitmap.createBitmap(result,
                                0,
                                (result.getHeight() - Math.min(result.getWidth(), cellWidth)) / 2,
                                Math.min(result.getWidth(), cellWidth),
                                Math.min(result.getWidth(), cellWidth));
                        MLog.log("Bitmap Width : " + output.getWidth() + " Bitmap Height : " + output.getHeight());
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), output);
                        roundedBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
                        roundedBitmapDrawable.setAntiAlias(true);
                        iv.setImageDrawable(roundedBitmapDrawable);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            iv.setCropToPadding(true);
                    } else {
                        Bitmap output = Bitmap.createBitmap(result,
                                (result.getWidth() - Math.min(result.getHeight(), cellHeight)) / 2,
                                0,
                                Math.min(result.getHeight(), cellHeight),
                                Math.min(result.getHeight(), cellHeight));
                        MLog.log("Bitmap Width : " + output.getWidth() + " Bitmap Height : " + output.getHeight());
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), output);
                        roundedBitmapDrawable.setCornerRadius(activity.dpToPixels(4));
                        roundedBitmapDrawable.setAntiAlias(true);
                        iv.setImageDrawable(roundedBitmapDrawable);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            iv.setCropToPadding(true);
                    }
                } catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }

            // Turns the bare cache name into the full path that rssFullJsonHandler checks.
            filename = Globals.STORAGE_PATH + filename;
            MLog.log("Writing to file path " + filename);
            FileOutputStream out = null;

            try {
                // Errors while opening or writing are printed and the stream is closed in finally;
                // a short or undecodable file is deleted on the next redraw by the size and decode
                // checks there.
                out = new FileOutputStream(filename);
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
    }
