/*
 * Shows one RSS entry as a page built in code: a bold title, an optional square thumbnail, the
 * HTML description, an optional button that opens the entry's link in a browser, and a native ad
 * in its own container. The caller fills the public title, description, link and image fields
 * before the view is created, because onCreateView reads them once through loadLocal. The
 * thumbnail first comes from a cached file under the storage path. Otherwise DownloadImageTask
 * fetches it in the background, finds the image view by its fixed id, shows it and writes it as a
 * PNG to that cache file. Analytics events are logged when the link is opened and when the
 * fragment detaches.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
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

/**
 * Implements the ZCActivityLifecycle steps that onCreateView calls in a fixed order before loading
 * the content and the ad.
 */
public class FragmentRssDetails extends Fragment implements ZCActivityLifecycle{

    /**
     * Used as the screen value in both analytics events this fragment logs.
     */
    public static String NAME = "fragmentRssDetails";
    /**
     * Set in storeContext. Every later step reaches the context, colors, analytics and ad loader
     * through it, so storeContext has to run first.
     */
    MainActivity activity;
    /**
     * The inflated root. DownloadImageTask searches it by id for the thumbnail view.
     */
    View v;
    LinearLayout llContainer, llAdContainer, llTextContainer;
    ZCScrollView sv;
    public String lastTitle="";
    /**
     * Inputs read only while onCreateView runs. A null or empty image or link skips the thumbnail
     * or the button, and changing these afterwards does not rebuild the page.
     */
    public String titleRss="", descRss="", linkRss="", imgRss="", pubDateRss="";

    //Ads
    UnifiedNativeAdView unifiedAdView;

    /**
     * Fixed view id given to the thumbnail and passed as a string to DownloadImageTask, which
     * parses it back to find the view. There is only one thumbnail per page, so one id is enough.
     */
    public static int IMG_PREFIX=3000;

    public FragmentRssDetails() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        // Logs a hard-back event for this screen when the fragment leaves its activity, using the
        // activity stored during onCreateView.
        super.onDetach();
        Bundle params = new Bundle();
        params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
        params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.HARD_BACK);
        params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
        params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v=inflater.inflate(R.layout.fragment_rss_details, container, false);
        // The order matters. storeContext sets the activity used by every later step, and
        // storeUIHandles finds the containers that formatUI and loadLocal fill. formatUI also
        // creates unifiedAdView before the ad callbacks below can touch it.
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        loadLocal();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

            v.setBackgroundColor(activity.bgColor);
        }
        else v.setBackgroundColor(activity.bgColor);


        // Ad width is a third of the screen less a margin, and the height is 5/4 of that width.
        // With a 1080 px screen and a 24 px margin, the width is 360-24=336 and the height is
        // 336*5/4=420.
        int widthAd = Globals.SCREEN_WIDTH/3-activity.dpToPixels(Globals.MARGIN);
        final int heightGridAd = (widthAd *5)/4;

        // The loader is kept on the activity. A loaded ad is filled into unifiedAdView at nearly
        // full screen width with the computed height, and a failed load hides that view so no
        // empty slot remains.
        activity.adLoader = new AdLoader.Builder(activity.context, Globals.NATIVE_AD_UNIT)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        MLog.log("Unified Native Ad: "+unifiedNativeAd.getHeadline());
                        // Show the ad.
                        activity.populateUnifiedNativeAdView(unifiedNativeAd, unifiedAdView, Globals.SCREEN_WIDTH-8*((int)activity.getResources().getDimension(R.dimen.margin)), heightGridAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Hide the ad view on failure.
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
        // The result arrives later through the callbacks built above, not as a return value.
        activity.adLoader.loadAd(new AdRequest.Builder().build());

        return v;
    }


    @Override
    public void storeContext() {

        // The host must be a MainActivity, since any other activity makes this cast throw
        // ClassCastException.
        activity=(MainActivity)getActivity();

    }

    @Override
    public void storeUIHandles() {
        llContainer=(LinearLayout)v.findViewById(R.id.llContainer);
        llAdContainer=(LinearLayout)v.findViewById(R.id.llAdContainer);
        llTextContainer=(LinearLayout)v.findViewById(R.id.llTextContainer);
        sv=(ZCScrollView)v.findViewById(R.id.sv);
    }


    @Override
    public void formatUI() {


        //-----Create Ad Container-------------
        LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be added to the ad container next. The ad callbacks
        // later populate or hide this same view.
        unifiedAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.unified_ad_view, null);
        llAdContainer.addView(unifiedAdView);
    }

    public void loadLocal(){

        activity.setNav(1, "Blog Details");

        // Sizes scale with the screen. With a 1080 px width, margin is 1080/16=67 (integer
        // division) and the square image side is 1080-134=946. With a 1920 px height, tvSize is
        // 192, so the title's top padding is 67+19=86.
        final int margin = Globals.SCREEN_WIDTH/16;
        final int imgSize = Globals.SCREEN_WIDTH -2*margin;

        final int tvSize = Globals.SCREEN_HEIGHT/10;

        //---------------------------------------------------------
        //Display Title
        //---------------------------------------------------------
        final LinearLayout llContainerTitle=new LinearLayout(activity.context);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        llContainerTitle.setLayoutParams(lp);
        llContainerTitle.setOrientation(LinearLayout.HORIZONTAL);
        llContainerTitle.setPadding(margin,margin+tvSize/10, margin, 0);

        llContainerTitle.setGravity(Gravity.CENTER);

        llContainer.addView(llContainerTitle);




        TextView tvTitle=new TextView(activity.context);

        // Zero width with weight 6 gives the title the row's free width, and as the only child it
        // takes all of it. Long text is ellipsized at the end.
        LinearLayout.LayoutParams lpTitle=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTitle.weight=6;
        tvTitle.setLayoutParams(lpTitle);
        tvTitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Large);
        tvTitle.setTextColor(activity.tvColor);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setGravity(Gravity.CENTER);

        // Wraps the title in bold tags and parses it as HTML, so tags and entities in the title
        // render. Android N and later take the mode flag, while older versions use the
        // one-argument form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)tvTitle.setText(Html.fromHtml("<b>"+titleRss+"</b>", Html.FROM_HTML_MODE_COMPACT));
        else tvTitle.setText(Html.fromHtml("<b>"+titleRss+"</b>"));
        llContainerTitle.addView(tvTitle);

        MLog.log("Title Text: "+tvTitle.getText());

        //---------------------------------------------------------
        //Display Image
        //---------------------------------------------------------

        final ImageView ivTh=new ImageView(activity.context);

        if(imgRss!=null &&!imgRss.equals("")) {

            LinearLayout llContainerImg = new LinearLayout(activity.context);
            LinearLayout.LayoutParams lpImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpImg.setMargins(0, margin, 0, 0);
            llContainerImg.setLayoutParams(lpImg);
            llContainerImg.setOrientation(LinearLayout.VERTICAL);
            llContainer.addView(llContainerImg);

            RelativeLayout rlImgContainer = new RelativeLayout(activity.context);
            LinearLayout.LayoutParams lpImgContainer = new LinearLayout.LayoutParams(imgSize, imgSize);
            lpImgContainer.setMargins(margin, 0, margin, 0);
            rlImgContainer.setLayoutParams(lpImgContainer);
            llContainerImg.addView(rlImgContainer);

            RelativeLayout.LayoutParams lpIvTh = new RelativeLayout.LayoutParams(imgSize, imgSize);
            lpIvTh.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            lpIvTh.setMargins(1, 1, 1, 1);
            ivTh.setPadding(2, 2, 2, 2);
            ivTh.setLayoutParams(lpIvTh);
            // Lets DownloadImageTask find this view in v after its background fetch.
            ivTh.setId(IMG_PREFIX);
            ivTh.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // This placeholder stays visible until a cached or downloaded bitmap replaces it, and
            // remains if both fail.
            ivTh.setImageDrawable(getResources().getDrawable(R.mipmap.no_thumbnail));

            try {

                // setCropToPadding exists from Jelly Bean on. The version check and the
                // NoSuchMethodError catch keep older devices from failing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ivTh.setCropToPadding(true);

            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
            rlImgContainer.addView(ivTh);
        }


        //---------------------------------------------------------
        //Display Description
        //---------------------------------------------------------
        final TextView tvDesc=new TextView(activity.context);
        tvDesc.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
        tvDesc.setTextColor(activity.tvColor);

        // Parsed like the title but without added tags, then padded by the margin on all sides
        // with 1.2 times the normal line spacing.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)tvDesc.setText(Html.fromHtml(descRss, Html.FROM_HTML_MODE_COMPACT));
        else tvDesc.setText(Html.fromHtml(descRss));

        tvDesc.setPadding(margin, margin, margin, margin);
        tvDesc.setLineSpacing(0f,1.2f);
        llContainer.addView(tvDesc);

        //---------------------------------------------------------
        //Add Open Link Button
        //---------------------------------------------------------
        if(linkRss!=null && !linkRss.equals("")) {
            final RelativeLayout rlContainerLink = new RelativeLayout(activity.context);
            rlContainerLink.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            llContainer.addView(rlContainerLink);

            MaterialButton btnWeb = new MaterialButton(activity.context);
            btnWeb.setGravity(Gravity.CENTER);
            // The width is the screen width less both margins, matching the image's 946 px in the
            // 1080 px example, and the left margin lines it up with the image.
            final RelativeLayout.LayoutParams lpBtn=new RelativeLayout.LayoutParams(Globals.SCREEN_WIDTH-2*margin, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lpBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            lpBtn.setMargins(margin, Globals.SPACING,margin,0);
            btnWeb.setText("Open In Browser");
            btnWeb.setLayoutParams(lpBtn);
            btnWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkRss));
                    startActivity(i);

                    final Bundle params = new Bundle();
                    params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.RSS_DETAILS);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, titleRss);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                    activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                }
            });

            rlContainerLink.addView(btnWeb);
        }

        //---------------------------------------------------------
        //Add Bottom Spacer
        //---------------------------------------------------------
        final View vSpacer = new View(activity.context);
        // Ends the content with 10 dp of empty space below the last view.
        vSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dpToPixels(10)));
        llContainer.addView(vSpacer);



        //---------------------------------------------------------
        //Load Thumbnail
        //---------------------------------------------------------
        if(imgRss!=null && !imgRss.equals("")){

            MLog.log("Rss Img Src: "+imgRss);
            // The cache name is the hash of the whole URL, in hex, before the last path segment's
            // final two dot-separated parts: "a/b/photo.large.jpg" gives "<hash>large.jpg" and
            // "a/img" gives "<hash>img". So pictures of the same name in other folders get their
            // own files, and the list's cached thumbnail is the same file.
            String[] arrImgPath=imgRss.split("/");
            String fileName = arrImgPath[arrImgPath.length-1];
            String[] arrFileName=fileName.split("\\.");
            if(arrFileName.length>1) fileName=arrFileName[arrFileName.length-2]+"."+arrFileName[arrFileName.length-1];
            else fileName=arrFileName[arrFileName.length-1];
            fileName = Integer.toHexString(imgRss.hashCode()) + fileName;

            // The same file name is used to read the cache here and, through params[2], to write
            // it in DownloadImageTask, so a downloaded image is found on the next visit.
            String path = Globals.STORAGE_PATH+ fileName;

            // The layout DownloadImageTask expects is URL, view id as a string, then cache file
            // name. Any other length makes it return nothing.
            String[] params=new String[3];
            params[0]=imgRss;
            params[1]=""+IMG_PREFIX;
            params[2]=fileName;

            MLog.log("File path "+path);
            activity.handlerLoading.sendEmptyMessage(0);



            try {
                File file = new File(path);
                if (file.exists()) {
                    MLog.log("File path exists");
                    // A file of 10 bytes or less is treated as broken: it is deleted and the image
                    // is downloaded again, just as when no file exists.
                    if(file.length()>10) {
                        Bitmap bmp = new ImageProcessingFunctions().decodeSampledBitmapFromFile(path, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                        if(bmp!=null) {
                            ivTh.setImageBitmap(bmp);
                            ivTh.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ivTh.setCropToPadding(true);
                        }
                        else{
                            // A file that fails to decode is deleted and downloaded again.
                            file.delete();
                            new DownloadImageTask().execute(params);
                        }
                    }
                    else {
                        file.delete();
                        new DownloadImageTask().execute(params);
                    }

                } else {
                    new DownloadImageTask().execute(params);
                }
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches and decodes the thumbnail off the UI thread. Then, on the UI thread, it shows the
     * bitmap in the view with the given id and saves it as a PNG to the cache. Its inputs are kept
     * in fields so onPostExecute can use them.
     */
    class DownloadImageTask extends AsyncTask<String, String, Bitmap>{


        String url;
        String filename;
        int id;
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... params) {


            // Null or wrong-length params yield null, which onPostExecute treats as a failure and
            // ignores.
            if(params==null) return null;
            if(params.length!=3) return null;


            url=params[0];
            filename = params[2];
            id = Integer.parseInt(params[1]);
            MLog.log("Background Params : " + params);

            Bitmap bmp=null;

            try {
                // An OutOfMemoryError while decoding is swallowed and leaves bmp null, so nothing
                // is shown or saved.
                bmp = new ImageProcessingFunctions().decodeSampledBitmapFromStream(params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
            }
            catch (OutOfMemoryError e){

            }

            return bmp;
        }
        @Override
        protected void onPostExecute(Bitmap result) {

            super.onPostExecute(result);

            // On failure nothing is written, so the next visit tries the download again.
            if(result==null) return;

            // The view is looked up by id rather than held directly. If it is not found, the
            // bitmap is still written to the cache.
            ImageView iv=(ImageView)v.findViewById(id);
            if(iv!=null){
                try {
                    iv.setImageBitmap(result);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)iv.setCropToPadding(true);
                }
                catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }

            //Write the image to the storage path
            FileOutputStream out = null;
            // filename now becomes the full path under the storage directory, the same path
            // loadLocal checks.
            filename = Globals.STORAGE_PATH + filename;

            MLog.log("Writing to file path "+filename);

            try {


                // Any failure to open or write is printed and leaves the page unchanged. The
                // finally block closes the stream whenever it was opened.
                out = new FileOutputStream(filename);
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
                // PNG is a lossless format, the compression factor (100) is ignored //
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
     * There is nothing to assign here, because the link button's listener is set inside loadLocal.
     */
    @Override
    public void assignUIListeners() {

    }
}
