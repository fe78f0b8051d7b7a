/*
 * Shows the step where the user zooms, pans and optionally crops the picture for a picture
 * message, then passes the result on in activity.memeObj.bmpPicture. The picture comes from
 * memeObj.bmp if it is set, otherwise from a cached file under Globals.STORAGE_PATH, otherwise
 * from a download from Globals.UPLOADS that is then written back to that cache. onCreateView must
 * call storeContext, storeUIHandles, assignUIListeners and formatUI in that order, because each
 * one reads fields set by the ones before it. Background work and the timer report through Handler
 * fields, which apply view changes on the thread that created the fragment. Those handlers also
 * switch between three menu states: uncropped, cropping and cropped.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.TouchImageView;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.ui.CropImageView;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentPictureMessageCrop extends Fragment implements ZCActivityLifecycle {
    public static String NAME = "picturemessage_crop";
    public static int IMG_ID_BUCKET = 100;

    public static int IMG_PREFIX = 3000;
    public static int ZC_IMG_PREFIX = 4000;

    MainActivity activity;
    View rootView;
    /**
     * The full-size picture shown in iv. It is set either from the decoded cache file or by
     * ivHandler once a download finishes.
     */
    Bitmap bmp;

    TouchImageView iv;
    ImageView ivCropped;
    CropImageView cropIv;
    RelativeLayout rlCont;
    TextView tvPinch;
    ProgressBar progDl;

    LinearLayout llMenuBotText;
    LinearLayout llMenuBotCroppedText;
    LinearLayout llMenuBotInCropped;

    Button butCrop;
    Button butCancel;
    Button butDone;
    Button butReset;
    Button butProceed;
    Button butProceedNoCrop;

    float dX;
    float dY;

    private GestureDetector gestureDetector;

    Typeface tfText;

    /**
     * CropImageView gets this handler in assignUIListeners. Each message carries a MotionEvent in
     * obj, which is handed to iv's own touch handling, so touches on the crop overlay still reach
     * the zoomable picture beneath it.
     */
    Handler touchPassHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MotionEvent ev = (MotionEvent) msg.obj;
            iv.onTouchEvent(ev);
            MLog.log("Dispatching event down...");
        }
    };

    /**
     * Receives the bitmap from DownloadImageTask.onPostExecute and records it in bmp. A message
     * with null obj is ignored, and the view is looked up again by id, so nothing happens if
     * zoomImage is absent.
     */
    Handler ivHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj==null)
                return;
            ImageView iv = (ImageView) rootView.findViewById(R.id.zoomImage);
            if(iv!=null) {
                bmp = (Bitmap) msg.obj;
                iv.setImageBitmap((Bitmap)msg.obj);
            }
        }
    };

    /**
     * The timer in formatUI runs on its own thread, so it sends here instead of touching tvPinch
     * directly.
     */
    Handler handlePinchGone = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tvPinch.setVisibility(View.GONE);
        }
    };

    /**
     * Receives the result of ProceedImageTask. The 0 sent to handlerLoading matches the 1 the task
     * sent when it started. With no bitmap, for example while the picture is still downloading,
     * the screen stays as it is. Otherwise the uncropped bitmap becomes bmpPicture and
     * butProceed's click opens the font step.
     */
    Handler noCropHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity.handlerLoading.sendEmptyMessage(0);
            Bitmap b=(Bitmap)msg.obj;
            if (b!=null){
                activity.memeObj.bmpPicture=b;
                butProceed.performClick();
            }
        }
    };

    /**
     * Runs after CropImageTask has stored the crop, and ends the loading state it started. If a
     * cropped bitmap exists, only ivCropped stays visible and the cropped menu replaces the crop
     * controls.
     */
    Handler cropImagehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity.handlerLoading.sendEmptyMessage(0);
            if(activity.memeObj.bmpPicture!=null){
                ivCropped.setImageBitmap(activity.memeObj.bmpPicture);
                iv.setVisibility(View.GONE);
                cropIv.setVisibility(View.GONE);
                ivCropped.setVisibility(View.VISIBLE);
                llMenuBotText.setVisibility(View.GONE);
                llMenuBotInCropped.setVisibility(View.GONE);
                llMenuBotCroppedText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Builds the view and loads the picture. The storage directory is created first, so that a
     * later download can write its cache file there.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_picturemessage_crop,container,false);
        File f=new File(Globals.STORAGE_PATH);
        if(!f.exists())
            f.mkdir();

        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        loadLocal();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.setBackgroundColor(activity.bgColor);
        } else
            rootView.setBackgroundColor(activity.bgColor);

        // Logs reaching the crop step, with the message text and the step name.
        if(activity.memeObj!=null){
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, activity.memeObj.msg);
            params.putString(FirebaseAnalytics.Param.CHECKOUT_STEP, "Crop");
            activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.CHECKOUT_PROGRESS, params);
        }

        if(activity.memeObj.bmp==null) {
            String fname = activity.memeObj.pictureUrl;

            // The local cache path and the download URL share the same file name. The view id goes
            // in as decimal text because the task takes only Strings, and doInBackground parses it
            // back.
            String lPath = Globals.STORAGE_PATH + fname;
            String url = Globals.UPLOADS + "/" + fname;
            String id = R.id.zoomImage + "";

            String[] param = new String[3];
            param[0] = url;
            param[1] = id;
            param[2] = fname;

            try {
                File cacheFile = new File(lPath);
                if (cacheFile.exists()) {
                    MLog.log("File path exists");
                    // A cached file of 10 bytes or less counts as incomplete, and one that cannot
                    // be decoded as broken. Either is deleted and downloaded again.
                    if(cacheFile.length()>10L) {
                        ImageProcessingFunctions ipf = new ImageProcessingFunctions();
                        bmp = ipf.decodeSampledBitmapFromFile(lPath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                        if (bmp != null) {
                            iv.setImageBitmap(bmp);
                            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                iv.setCropToPadding(true);
                            }
                            progDl.setVisibility(View.GONE);
                        } else {
                            cacheFile.delete();
                            new DownloadImageTask().execute(param);
                            return rootView;
                        }
                    }else{
                        cacheFile.delete();
                        new DownloadImageTask().execute(param);
                    }

                } else
                    new DownloadImageTask().execute(param);

            }catch (OutOfMemoryError omm){
                //do_nothing
            }
        }else{
            // A bitmap already held by memeObj is shown directly, without reading the cache or the
            // network.
            iv.setImageBitmap(activity.memeObj.bmp);
            progDl.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Puts back the title of the previous step, because formatUI replaced it with this step's
     * title.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity.tvTitle.setText("(2/5) Compose Text");
    }

    /**
     * Must run first: every later method reads activity.
     */
    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();
        gestureDetector = new GestureDetector(activity.context, new SingleTapConfirm());
    }

    /**
     * All later setup dereferences these views, so this must run before assignUIListeners and
     * formatUI.
     */
    @Override
    public void storeUIHandles() {
        progDl = (ProgressBar) rootView.findViewById(R.id.progress_dl);
        iv = (TouchImageView) rootView.findViewById(R.id.zoomImage);
        ivCropped = (ImageView) rootView.findViewById(R.id.ivCropped);
        rlCont = (RelativeLayout) rootView.findViewById(R.id.rlCont);
        llMenuBotText = (LinearLayout) rootView.findViewById(R.id.llMenuBotText);
        llMenuBotCroppedText = (LinearLayout) rootView.findViewById(R.id.llMenuBotCroppedText);
        llMenuBotInCropped = (LinearLayout) rootView.findViewById(R.id.llMenuBotInCrop);

        cropIv = (CropImageView) rootView.findViewById(R.id.crImage);
        butCrop = (Button) rootView.findViewById(R.id.butCrop);
        butCancel = (Button) rootView.findViewById(R.id.butCancel);
        butDone = (Button) rootView.findViewById(R.id.butDone);
        butReset = (Button) rootView.findViewById(R.id.butReset);
        butProceed = (Button) rootView.findViewById(R.id.butProceed);
        butProceedNoCrop = (Button) rootView.findViewById(R.id.butProceedNoCrop);

        tvPinch = (TextView) rootView.findViewById(R.id.tvPinch);
    }

    @Override
    public void assignUIListeners() {

        cropIv.updateTouchPassHandler(touchPassHandler);

        // Enters cropping mode: the crop overlay appears over the still-zoomable picture, and the
        // crop menu shows.
        butCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv.setVisibility(View.VISIBLE);
                cropIv.setVisibility(View.VISIBLE);
                ivCropped.setVisibility(View.GONE);
                llMenuBotText.setVisibility(View.GONE);
                llMenuBotInCropped.setVisibility(View.VISIBLE);
                llMenuBotCroppedText.setVisibility(View.VISIBLE);
            }
        });

        // Crops what is currently visible in iv and logs the action.
        butDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params= new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_crop_cropping_done");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                // Runs here on the main thread, because the crop reads the views and builds
                // their drawing cache.
                CropImageTask task = new CropImageTask();
                task.run();
            }
        });

        // Discards any earlier crop, so formatUI will also start uncropped if this fragment is
        // built again. It then returns the screen to its initial state.
        butReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params= new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_crop_cropping_reset");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                activity.memeObj.bmpPicture=null;
                iv.setVisibility(View.VISIBLE);
                cropIv.setVisibility(View.GONE);
                ivCropped.setVisibility(View.GONE);
                llMenuBotText.setVisibility(View.VISIBLE);
                llMenuBotInCropped.setVisibility(View.GONE);
                llMenuBotCroppedText.setVisibility(View.GONE);
            }
        });

        // Leaves cropping mode with the same view state as Reset, but keeps any earlier crop in
        // bmpPicture.
        butCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params= new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_crop_cropping_cancelled");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                iv.setVisibility(View.VISIBLE);
                cropIv.setVisibility(View.GONE);
                ivCropped.setVisibility(View.GONE);
                llMenuBotText.setVisibility(View.VISIBLE);
                llMenuBotInCropped.setVisibility(View.GONE);
                llMenuBotCroppedText.setVisibility(View.GONE);
            }
        });

        // Adds the font step on top of this one and puts it on the back stack. Back then returns
        // to this fragment, whose formatUI restores the cropped state from bmpPicture.
        butProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params= new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_crop_proceed_after_cropping");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                activity.fragMgr.beginTransaction()
                        .add(R.id.flMain, new FragmentPictureMessageFont(), FragmentPictureMessageFont.NAME)
                        .addToBackStack(FragmentPictureMessageFont.NAME)
                        .commit();
            }
        });

        // Unlike Done, this reads iv on a separate thread, and noCropHandler finishes the work.
        butProceedNoCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params= new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_crop_proceed_without_cropping");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                ProceedImageTask task=new ProceedImageTask();
                task.start();

            }
        });
    }

    /**
     * Styles the views and picks the starting state. The progress bar shown here is hidden once a
     * picture is set. setTextAppearance(int) needs API 23, so older versions use the Context
     * overload.
     */
    @Override
    public void formatUI() {
        activity.tvTitle.setText("(3/5) Crop/Zoom Picture");

        progDl.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvPinch.setTextAppearance(android.R.style.TextAppearance_Material_Display1);
        } else {
            tvPinch.setTextAppearance(activity.context, android.R.style.TextAppearance_Material_Display2);
        }
        tvPinch.setTextColor(activity.getResources().getColor(R.color.title_text));
        tvPinch.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            butCrop.setTextAppearance(activity.textAppearance);
        } else {
            butCrop.setTextAppearance(activity.context, activity.textAppearance);
        }
        butCrop.setTextColor(activity.getResources().getColor(R.color.white));
        butCrop.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            butReset.setTextAppearance(activity.textAppearance);
        } else {
            butReset.setTextAppearance(activity.context, activity.textAppearance);
        }
        butReset.setTextColor(activity.getResources().getColor(R.color.white));
        butReset.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            butProceedNoCrop.setTextAppearance(activity.textAppearance);
        } else {
            butProceedNoCrop.setTextAppearance(activity.context, activity.textAppearance);
        }
        butProceedNoCrop.setTextColor(activity.getResources().getColor(R.color.white));
        butProceedNoCrop.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            butCancel.setTextAppearance(activity.textAppearance);
        } else {
            butCancel.setTextAppearance(activity.context, activity.textAppearance);
        }
        butCancel.setTextColor(activity.getResources().getColor(R.color.white));
        butCancel.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            butDone.setTextAppearance(activity.textAppearance);
        } else {
            butDone.setTextAppearance(activity.context, activity.textAppearance);
        }
        butDone.setTextColor(activity.getResources().getColor(R.color.white));
        butDone.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            butCancel.setTextAppearance(activity.textAppearance);
        } else {
            butCancel.setTextAppearance(activity.context, activity.textAppearance);
        }
        butCancel.setTextColor(activity.getResources().getColor(R.color.white));
        butCancel.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            butProceed.setTextAppearance(activity.textAppearance);
        } else {
            butProceed.setTextAppearance(activity.context, activity.textAppearance);
        }
        butProceed.setTextColor(activity.getResources().getColor(R.color.white));
        butProceed.setTypeface(activity.tfNormal);

        // Coming back to this step with an earlier crop starts in the cropped state. Otherwise the
        // pinch hint shows for 1200 ms.
        if(activity.memeObj.bmpPicture!=null){
            ivCropped.setImageBitmap(activity.memeObj.bmpPicture);
            iv.setVisibility(View.GONE);
            cropIv.setVisibility(View.GONE);
            ivCropped.setVisibility(View.VISIBLE);
            llMenuBotText.setVisibility(View.GONE);
            llMenuBotCroppedText.setVisibility(View.VISIBLE);
        }else{
            tvPinch.setVisibility(View.VISIBLE);
            final Timer t= new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    handlePinchGone.sendEmptyMessage(0);
                    // The timer's thread ends with its one task.
                    t.cancel();
                }
            },1200);
        }

    }

    void loadLocal() {
    }

    /**
     * Downloads the picture off the main thread and caches it. It expects exactly three
     * parameters: URL, view id as decimal text, and file name. Any other shape yields null.
     */
    class DownloadImageTask extends AsyncTask<String,String,Bitmap> {

        String url;int id;
        String filename;

        public DownloadImageTask() {
        }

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
            filename=params[2];
            // Throws NumberFormatException on non-numeric text. onCreateView always passes a
            // resource id turned into a string.
            id = Integer.parseInt(params[1]);
            MLog.log("Background Params : "+params[0]+" "+params[1]+" "+params[2]);
            Bitmap bmp=null;
            try {
                ImageProcessingFunctions ipf = new ImageProcessingFunctions();
                // Decodes from the URL, limited by Globals.IMG_TH_MAX_SIZE in both dimensions. If
                // memory runs out, the result is null.
                bmp = ipf.decodeSampledBitmapFromStream(params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
            }catch (OutOfMemoryError omm){

            }
            return bmp;

        }

        /**
         * Runs on the main thread. On a null result the progress bar stays visible and nothing is
         * cached.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap==null)
                return;

            progDl.setVisibility(View.GONE);
            MLog.log("Downloaded Image size : "+bitmap.getByteCount());
            ImageView iv = (ImageView) rootView.findViewById(id);
            iv.setImageBitmap(bitmap);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iv.setCropToPadding(true);
            }

            // Hands the bitmap to ivHandler so it is also recorded in bmp.
            Message msg=new Message();
            msg.obj=bitmap;
            ivHandler.sendMessage(msg);

            //storing image in local storage
            File f = new File(Globals.STORAGE_PATH);
            MLog.log("Globals Storage Path : "+Globals.STORAGE_PATH);
            MLog.log("Globals Storage Path Exists : "+f.exists());


            // Built the same way as lPath in onCreateView, so the next visit finds this file. PNG
            // ignores the quality value of 100.
            filename=Globals.STORAGE_PATH+filename;
            MLog.log("Writing to file path "+filename);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filename);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Crops the picture as it appears on screen, zoom and pan included, because it cuts from iv's
     * drawing cache rather than from the source bitmap. The Done button calls run() directly, so
     * this runs on the caller's thread, not a new one.
     */
    class CropImageTask extends Thread{

        @Override
        public void run() {
            super.run();

            activity.handlerLoading.sendEmptyMessage(1);
            // These three values are only logged; the crop uses the drawing cache.
            PointF scrollPos = iv.getScrollPosition();
            float currentZoom = iv.getCurrentZoom();
            RectF currentRect = iv.getZoomedRect();

            RectF cropRect = cropIv.getCroppedRectangle();

            MLog.log("current zoom = " + currentZoom);
            MLog.log("current scroll = " + scrollPos.toString());
            MLog.log("current rect = " + currentRect.toString());
            MLog.log("current cropped rect = " + cropRect.toString());

            iv.buildDrawingCache();
            Bitmap bmp = iv.getDrawingCache();
            // crop rectangle is relative to the view, scale it to the drawing cache size
            float left = cropRect.left * bmp.getWidth();
            float top = cropRect.top * bmp.getHeight();
            float width = (cropRect.right - cropRect.left) * bmp.getWidth();
            float height = (cropRect.bottom - cropRect.top) * bmp.getHeight();

            activity.memeObj.bmpPicture = Bitmap.createBitmap(bmp, (int) left, (int) top, (int) width, (int) height);
            // Because run() is on the same thread as the handler, this message is processed only
            // after the click handler returns.
            cropImagehandler.sendEmptyMessage(0);
        }
    }

    /**
     * Hands over the bitmap held by iv without cropping. That is a BitmapDrawable, which
     * setImageBitmap produces; while the picture is still on its way there is none, and no bitmap
     * is handed over.
     */
    class ProceedImageTask extends Thread{
        @Override
        public void run() {
            super.run();
            // This is started with start(), so it runs on a new thread. The 1 sent here is matched
            // by the 0 in noCropHandler.
            activity.handlerLoading.sendEmptyMessage(1);
            BitmapDrawable bd=iv.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable)iv.getDrawable() : null;
            Bitmap bitmap=bd==null ? null : bd.getBitmap();

            Message m= new Message();
            m.obj=bitmap;
            m.what=0;
            // The message is processed on noCropHandler's thread, where the views may be changed.
            noCropHandler.sendMessage(m);
        }
    }

    /**
     * Listener of gestureDetector built in storeContext. It reports every single tap-up as handled
     * by returning true.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
}
