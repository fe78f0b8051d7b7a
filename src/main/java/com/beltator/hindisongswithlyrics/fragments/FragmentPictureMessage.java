/*
 * Shows a picture from local storage or downloads it, and lets the user lay text over it that can
 * be dragged and restyled. onCreateView inflates the layout, then runs storeContext,
 * storeUIHandles, assignUIListeners and formatUI in that order, because each step reads fields the
 * earlier ones set: the activity, the views and the font adapter. The picture is decoded from
 * Globals.STORAGE_PATH plus pictureUrl when a usable file exists there. Otherwise
 * DownloadImageTask fetches it from Globals.UPLOADS, shows it and writes it back to that same path
 * as PNG, so the next open can load it locally. Text typed in editText is mirrored into tvImg,
 * which moves by touch and takes a font and size chosen from the two picker panels.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.TouchImageView;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.adapter.AdapterFont;
import com.beltator.hindisongswithlyrics.adapter.AdapterSizePoint;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.ui.CropImageView;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Implements the four setup methods of the lifecycle interface; onCreateView calls them itself
 * rather than relying on the host to do so.
 */
public class FragmentPictureMessage extends Fragment implements ZCActivityLifecycle
{
    public static int IMG_PREFIX = 3000, ZC_IMG_PREFIX = 4000, IMG_ID_BUCKET = 100;
    /**
     * The decoded picture currently shown, set either from the local file in onCreateView or from
     * a finished download through ivHandler.
     */
    Bitmap bmp;
    public static String NAME = "picturemessage";
    /**
     * Must be set before onCreateView, since it is both the local file name and the remote path
     * suffix; for "a.png" the local path is STORAGE_PATH + "a.png" and the remote one is UPLOADS +
     * "/a.png".
     */
    public String pictureUrl;
    MainActivity activity;
    View rootView;
    TouchImageView iv;
    RelativeLayout rlCont, rlFont, rlSize;
    CropImageView cropIv;
    float currentTextSize;
    Typeface tfText;
    AdapterFont adpFont;
    AdapterSizePoint adpSize;
    ArrayList<String> arrFont, arrSize;
    TextView tvImg, tvSelectFont, tvSelectSize, tvFontLabel, tvSizeLabel;
    ProgressBar progDl;
    LinearLayout llMenuTopGen, llMenuTopText, llMenuBotText;
    EditText editText;
    TextView tvAddText, tvAdjustPicture, tvFont, tvSize, tvColor, tvTextDone;
    Spinner spinFont, spinSize;
    private GestureDetector gestureDetector;
    /**
     * Offset between the text view's position and the finger's raw screen position, taken on
     * ACTION_DOWN so ACTION_MOVE keeps the view at the same place relative to the finger.
     */
    float dX, dY;
    float currZoom;


    String zoomableStr = "";


    /**
     * Replays the MotionEvent carried in each message on the zoomable image view iv; cropIv is
     * given this handler in assignUIListeners. Built with the no-argument constructor, it runs on
     * the looper of the thread that created the fragment.
     */
    Handler touchPassHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            MotionEvent event = (MotionEvent) msg.obj;

            iv.onTouchEvent(event);

            MLog.log("Dispatching event down...");

        }
    };


    /**
     * Expects a Bitmap in msg.obj, keeps it in bmp and shows it in the zoomImage view; a message
     * with no object is ignored. The local iv declared below shadows the field of the same name.
     */
    Handler ivHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.obj != null)
            {
                ImageView iv = (ImageView) rootView.findViewById(R.id.zoomImage);

                if (iv != null)
                {
                    bmp = (Bitmap) msg.obj;
                    iv.setImageBitmap((Bitmap) msg.obj);

                }
            }
        }
    };

    Timer zoomEndDetectTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, because the fragment framework adds the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_picturemessage, container, false);

        // Makes sure the folder exists so a finished download can write its PNG there; mkdir
        // creates only the last level of the path.
        File storageDir = new File(Globals.STORAGE_PATH);

        if (!storageDir.exists())
            storageDir.mkdir();


        // The setup order matters: storeUIHandles needs rootView, and formatUI needs both the
        // activity and the font adapter from storeContext.
        storeContext();
        storeUIHandles();

        assignUIListeners();
        formatUI();

        loadLocal();


        if (Build.VERSION.SDK_INT >= 21)
            rootView.setBackgroundColor(activity.bgColor);
        else
            rootView.setBackgroundColor(activity.bgColor);

        String fileName = pictureUrl, fullFilePath = Globals.STORAGE_PATH + fileName;

        // Layout expected by DownloadImageTask: [0] remote URL, [1] the target view id as a
        // decimal string (parsed back with Integer.parseInt), [2] the bare file name used for
        // saving. The task ignores any array whose length is not exactly three.
        String paramArr[] = {Globals.UPLOADS + "/" + fileName, R.id.fragment_picturemessage_img_wrapped + "", fileName};

        File orig = null;


        try
        {
            orig = new File(fullFilePath);

            if (orig.exists())
            {
                MLog.log("File path exists");

                // A file of 10 bytes or less is treated as a broken earlier write and replaced
                // with a fresh download.
                if (orig.length() > 10)
                {
                    ImageProcessingFunctions imgPr = new ImageProcessingFunctions();

                    // Decoded with the same maximum size in both dimensions, so the helper can
                    // downsample large files before they reach memory.
                    bmp = imgPr.decodeSampledBitmapFromFile(fullFilePath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);

                    // The file exists but cannot be decoded, so it is deleted and downloaded
                    // again.
                    if (bmp == null)
                    {
                        orig.delete();
                        new DownloadImageTask().execute(paramArr);
                        // Returns at once; the progress bar stays visible until the download
                        // finishes.
                        return rootView;
                    }

                    iv.setImageBitmap(bmp);


                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    // setCropToPadding exists only from API 16, hence the version check.
                    if (Build.VERSION.SDK_INT >= 16)
                        iv.setCropToPadding(true);

                    // The picture came from disk, so the spinner set visible in formatUI is hidden
                    // here.
                    progDl.setVisibility(View.GONE);
                }
                else
                {
                    // delete and load new
                    orig.delete();

                    new DownloadImageTask().execute(paramArr);
                }
            }
            else
                new DownloadImageTask().execute(paramArr);
        }
        catch (OutOfMemoryError er)
        {
            // low memory: leave the image unloaded
        }

        return rootView;
    }


    @Override
    public void onDetach()
    {
        super.onDetach();

        // Undoes the title set in formatUI when the fragment leaves its activity.
        activity.tvTitle.setText("Wallpapers");
    }

    @Override
    public void storeContext()
    {
        // The host must be a MainActivity, otherwise this cast throws ClassCastException.
        activity = (MainActivity) getActivity();

        // The order here is the spinner order; tvSelectFont maps the chosen position back to a
        // name, lowercases it and adds ".ttf" to find the asset, so a name "Abc" loads "abc.ttf".
        arrFont = new ArrayList<>();

        arrFont.add(Globals.FONT_ECZAR);
        arrFont.add(Globals.FONT_INKNUT);
        arrFont.add(Globals.FONT_NOTO_SANS);
        arrFont.add(Globals.FONT_KALAM);
        arrFont.add(Globals.FONT_MODAK);
        arrFont.add(Globals.FONT_ROZHA);
        arrFont.add(Globals.FONT_TEKO);
        arrFont.add(Globals.FONT_TILLANA);
        arrFont.add(Globals.FONT_YATRA);

        adpFont = new AdapterFont(activity.context, android.R.layout.simple_dropdown_item_1line, arrFont);

        // SingleTapConfirm reports true only on a tap-up, so this detector returns true for a
        // plain tap and false while dragging.
        gestureDetector = new GestureDetector(activity.context, new SingleTapConfirm());
    }

    @Override
    public void storeUIHandles()
    {
        // Every lookup goes through rootView, so this must run after inflation in onCreateView.
        progDl = (ProgressBar) rootView.findViewById(R.id.progress_dl);
        iv = (TouchImageView) rootView.findViewById(R.id.zoomImage);

        rlCont = (RelativeLayout) rootView.findViewById(R.id.rlCont);
        rlFont = (RelativeLayout) rootView.findViewById(R.id.rlFont);
        rlSize = (RelativeLayout) rootView.findViewById(R.id.rlSize);

        llMenuTopGen = (LinearLayout) rootView.findViewById(R.id.llMenuTopGen);
        llMenuTopText = (LinearLayout) rootView.findViewById(R.id.llMenuTopText);
        llMenuBotText = (LinearLayout) rootView.findViewById(R.id.llMenuBotText);

        tvAddText = (TextView) rootView.findViewById(R.id.tvAddText);

        tvAdjustPicture = (TextView) rootView.findViewById(R.id.tvAdjustPicture);
        tvTextDone = (TextView) rootView.findViewById(R.id.tvTextDone);
        tvImg = (TextView) rootView.findViewById(R.id.tvImg);

        tvFont = (TextView) rootView.findViewById(R.id.tvFont);
        tvSize = (TextView) rootView.findViewById(R.id.tvSize);
        tvColor = (TextView) rootView.findViewById(R.id.tvColor);

        spinFont = (Spinner) rootView.findViewById(R.id.spinFont);
        spinSize = (Spinner) rootView.findViewById(R.id.spinSize);

        editText = (EditText) rootView.findViewById(R.id.editText);

        tvSelectFont = (TextView) rootView.findViewById(R.id.tvSelectFont);
        tvFontLabel = (TextView) rootView.findViewById(R.id.tvFontLabel);

        tvSelectSize = (TextView) rootView.findViewById(R.id.tvSelectSize);
        tvSizeLabel = (TextView) rootView.findViewById(R.id.tvSizeLabel);

        cropIv = (CropImageView) rootView.findViewById(R.id.crImage);
    }


    @Override
    public void assignUIListeners()
    {
        tvAddText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switches from the general menu to the text menus and seeds the editor with the
                // current overlay text; setText fires the watcher, which copies the same text back
                // unchanged.
                llMenuTopText.setVisibility(View.VISIBLE);
                llMenuBotText.setVisibility(View.VISIBLE);
                llMenuTopGen.setVisibility(View.GONE);

                editText.setText(tvImg.getText());
            }
        });
        tvTextDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only swaps the menus back; the overlay keeps its text, font and size.
                llMenuTopText.setVisibility(View.GONE);
                llMenuBotText.setVisibility(View.GONE);
                llMenuTopGen.setVisibility(View.VISIBLE);
            }
        });

        tvFont.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MLog.log("Clicked here");

                rlFont.setVisibility(View.VISIBLE);
            }
        });

        tvSize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rebuilds the size list around the current size each time, so it follows the last
                // choice. Values run from size-20 up to below size+20 in steps of 2, dropping 10
                // and under; for 42.0 that is 22, 24, … 60, and for 24.0 it is 12 … 42.
                rlSize.setVisibility(View.VISIBLE);

                float curSize = tvImg.getTextSize();

                MLog.log("Current Text Size: " + curSize);

                arrSize = new ArrayList<>();

                for (int i = (int) (curSize - 20); i < curSize + 20; i += 2)
                {
                    if (i > 10)
                        arrSize.add("" + i);
                }

                adpSize = new AdapterSizePoint(activity.context, android.R.layout.simple_dropdown_item_1line, arrSize);

                spinSize.setAdapter(adpSize);

            }
        });

        tvSelectFont.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position indexes arrFont directly, which holds because formatUI gave
                // spinFont the adapter built from arrFont.
                int selectedIndex = spinFont.getSelectedItemPosition();

                tfText = Typeface.createFromAsset(activity.getAssets(), arrFont.get(selectedIndex).toLowerCase() + ".ttf");

                tvImg.setTypeface(tfText);

                rlFont.setVisibility(View.GONE);
            }
        });

        tvSelectSize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // arrSize is filled only by the tvSize click, which is also what opens this panel.
                int selectedIndex = spinSize.getSelectedItemPosition();

                float newTextSize = Float.valueOf(arrSize.get(selectedIndex));

                // the listed sizes come from getTextSize(), which is in pixels
                tvImg.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

                rlSize.setVisibility(View.GONE);
            }
        });

        // Each edit is copied into tvImg through the watcher tw.
        editText.addTextChangedListener(tw);

        // setting touch listener
        tvImg.setOnTouchListener(touchListener);

        tvImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click on the overlay opens the same text-editing menus as tvAddText.
                tvAddText.performClick();
            }
        });

        // Hands the crop view the handler that forwards its events to iv.
        cropIv.updateTouchPassHandler(touchPassHandler);
    }

    @Override
    public void formatUI()
    {
        // Set here and replaced in onDetach.
        activity.tvTitle.setText("Compose Picture Message");


        // Stays visible until a picture is shown, either from disk in onCreateView or on a
        // successful download.
        progDl.setVisibility(View.VISIBLE);

        // Needs adpFont from storeContext, so storeContext must run first.
        spinFont.setAdapter(adpFont);

        // Both pickers start hidden; the tvFont and tvSize clicks open them and the select buttons
        // close them.
        rlFont.setVisibility(View.GONE);
        rlSize.setVisibility(View.GONE);

        // apply text appearance and typeface to the menu labels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvAddText.setTextAppearance(activity.textAppearance);
        else
            tvAddText.setTextAppearance(activity.context, activity.textAppearance);
        tvAddText.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvAdjustPicture.setTextAppearance(activity.textAppearance);
        else
            tvAdjustPicture.setTextAppearance(activity.context, activity.textAppearance);
        tvAdjustPicture.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvFont.setTextAppearance(activity.textAppearance);
        else
            tvFont.setTextAppearance(activity.context, activity.textAppearance);
        tvFont.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvSize.setTextAppearance(activity.textAppearance);
        else
            tvSize.setTextAppearance(activity.context, activity.textAppearance);
        tvSize.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvColor.setTextAppearance(activity.textAppearance);
        else
            tvColor.setTextAppearance(activity.context, activity.textAppearance);
        tvColor.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvTextDone.setTextAppearance(activity.textAppearance);
        else
            tvTextDone.setTextAppearance(activity.context, activity.textAppearance);
        tvTextDone.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvFontLabel.setTextAppearance(activity.textAppearance);
        else
            tvFontLabel.setTextAppearance(activity.context, activity.textAppearance);
        tvFontLabel.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvSelectFont.setTextAppearance(activity.textAppearance);
        else
            tvSelectFont.setTextAppearance(activity.context, activity.textAppearance);
        tvSelectFont.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvSizeLabel.setTextAppearance(activity.textAppearance);
        else
            tvSizeLabel.setTextAppearance(activity.context, activity.textAppearance);
        tvSizeLabel.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvSelectSize.setTextAppearance(activity.textAppearance);
        else
            tvSelectSize.setTextAppearance(activity.context, activity.textAppearance);
        tvSelectSize.setTypeface(activity.tfNormal);
    }

    // text watcher to text area
    TextWatcher tw = new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
            tvImg.setText(s);
        }
    };

    /**
     * Lets the user drag the overlay text; a single tap is turned into a click on tvAddText
     * instead.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (gestureDetector.onTouchEvent(event))
            {
                // single tap opens text editing
                tvAddText.performClick();

                return true;
            }

            // ACTION_MASK strips the pointer index bits, so multi-touch variants compare against
            // the plain action values.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    // For example, with the view at x 100 and the finger at raw x 150, dX is -50;
                    // moving the finger to 200 then places the view at 150.
                    dX = v.getX() - event.getRawX();
                    dY = v.getY() - event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A zero duration moves the view at once, so it follows the finger with no
                    // lag.
                    v.animate().x(event.getRawX() + dX).y(event.getRawY() + dY).setDuration(0).start();
                    break;
                default:
                    break;
            }
            // Asks the container to redraw after every event so the moved text is painted in its
            // new place.
            rlCont.invalidate();
            // Consuming every event keeps the MOVE events of the drag coming to this listener.
            return true;
        }
    };

    /**
     * Returning true from onSingleTapUp is what makes gestureDetector.onTouchEvent report a tap.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            return true;
        }
    }


    void loadLocal()
    {

    }


    /**
     * Fetches the picture off the UI thread, then on the UI thread shows it and saves it as PNG
     * under Globals.STORAGE_PATH.
     */
    class DownloadImageTask extends AsyncTask<String, String, Bitmap>
    {

        String url, filename;
        int id;

        public DownloadImageTask()
        {
            super();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            Bitmap bitmap = null;

            // A missing or wrong-length array yields null, and onPostExecute then returns without
            // doing anything.
            if (params == null)
                return bitmap;
            if (params.length != 3)
                return bitmap;

            url = params[0];
            filename = params[2];
            // Throws NumberFormatException if the second entry is not numeric; onCreateView always
            // puts a resource id there.
            id = Integer.parseInt(params[1]);


            MLog.log("Background Params : " + params[0] + " " + params[1] + " " + params[2]);

            try
            {
                ImageProcessingFunctions imgPr = new ImageProcessingFunctions();

                // Receives the URL string and the same size limits used for local files, so both
                // paths give pictures of comparable size.
                bitmap = imgPr.decodeSampledBitmapFromStream(params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
            }
            catch (OutOfMemoryError er)
            {
                // low memory: return no bitmap
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);

            if (result == null)
                return; // return immediately here to avoid null pointer exception

            // Hidden only on success; a failed download leaves the progress bar showing.
            progDl.setVisibility(View.GONE);

            MLog.log("Downloaded Image size : " + result.getByteCount());


            // The view is found by the id passed in params[1], which onCreateView sets to the
            // wrapped image view.
            ImageView postImageView = (ImageView) rootView.findViewById(id);
            postImageView.setImageBitmap(result);

            postImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (Build.VERSION.SDK_INT >= 16)
                postImageView.setCropToPadding(true);

            // send to handler for bitmap
            Message msg = new Message();
            msg.obj = result;
            // ivHandler also shows the bitmap in zoomImage and stores it in bmp; the message is
            // handled later, on the handler's looper.
            ivHandler.sendMessage(msg);


            File dir = new File(Globals.STORAGE_PATH);

            MLog.log("Globals Storage Path : " + Globals.STORAGE_PATH);
            MLog.log("Globals Storage Path Exists : " + dir.exists());


            // The field now holds the full path, equal to fullFilePath in onCreateView, so the
            // next open finds the saved file.
            filename = Globals.STORAGE_PATH + filename;

            MLog.log("Writing to file path " + filename);

            FileOutputStream fos = null;

            try
            {
                fos = new FileOutputStream(filename);

                // PNG is lossless, and the quality value of 100 is ignored for it.
                result.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            catch (Exception e)
            {
                // Failures are only printed; on the next open a file of 10 bytes or less, or one
                // that fails to decode, is deleted and downloaded again.
                e.printStackTrace();
            }
            finally
            {
                // Closes the stream in finally so the file handle is released whether or not
                // compress succeeded.
                try
                {
                    if (fos != null)
                        fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
