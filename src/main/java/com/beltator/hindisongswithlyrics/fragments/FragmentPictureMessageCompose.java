/*
 * Shows the picture chosen in the previous step and collects the message text, then hands both to
 * the crop step through the activity's memeObj. The picture comes from memeObj.bmp, or from a file
 * cached under Globals.STORAGE_PATH, or else from DownloadImageTask, which shows it and writes it
 * to that cache. Message suggestions are loaded by the LoadFromLocalDb thread from the activity's
 * database. That thread fills arrList and posts to messagesHandler, which builds the list adapter
 * on the handler's thread. A tap on a suggestion reaches handleItemClick, which copies the text
 * into the edit box.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.adapter.AdapterCompose;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentPictureMessageCompose extends Fragment implements ZCActivityLifecycle {
    public static int IMG_ID_BUCKET = 100, IMG_PREFIX = 3000, ZC_IMG_PREFIX = 4000;
    public static String NAME = "picturemessage_compose";

    MainActivity activity;
    View v;
    ArrayList<String> arrList;
    AdapterCompose adp;
    EditText editText;
    ListView listView;
    ImageView iv;
    ProgressBar progDl;
    LinearLayout llMenuTopText, llEditContainer;
    Button butDone;
    /**
     * Read in onCreateView as both the remote path under Globals.UPLOADS and the local cache file
     * name, so it must be set before the view is created; it is copied into memeObj when Done is
     * pressed.
     */
    public String pictureUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_picturemessage_compose, container, false);


        // mkdir creates only the last directory level, so this works only while the parent of
        // STORAGE_PATH already exists.
        File f = new File(Globals.STORAGE_PATH);
        if(!f.exists())
            f.mkdir();

        // Order matters: storeContext sets activity and arrList, which every later step and the
        // handlers use, and the views must be bound before listeners and formatting touch them.
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();

        // Returns at once; suggestions arrive later through messagesHandler.
        loadLocal();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            v.setBackgroundColor(activity.bgColor);
        else
            v.setBackgroundColor(activity.bgColor);

        Bundle params = new Bundle();
        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);

        // A bitmap already held in memeObj, as when coming back from a later step, skips both the
        // cache and the download.
        if(activity.memeObj.bmp == null) {
            String url = pictureUrl;
            String storePath = Globals.STORAGE_PATH + url;
            // remote url, target view id, local file name
            String[] paramArr = { Globals.UPLOADS + "/" + url, R.id.iv + "", url };
            try {
                File fi = new File(storePath);
                if (fi.exists()) {
                    MLog.log("File path exists");
                    // A cache file of 10 bytes or less is treated as incomplete, so it is deleted
                    // and fetched again.
                    if (fi.length() > 10) {
                        ImageProcessingFunctions imgProcess = new ImageProcessingFunctions();
                        Bitmap bmp;
                        // Decoded with subsampling bounded by IMG_TH_MAX_SIZE in both dimensions,
                        // the same bound the download uses.
                        bmp = imgProcess.decodeSampledBitmapFromFile(storePath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                        // When the cached file cannot be decoded it is deleted and the image is
                        // downloaded again.
                        if(bmp == null) {
                            fi.delete();
                            new DownloadImageTask().execute(paramArr);
                            // Early return gives the same view as the normal path; the download
                            // task hides the progress bar when it finishes.
                            return v;
                        }
                        iv.setImageBitmap(bmp);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if(Build.VERSION.SDK_INT >= 16)
                            iv.setCropToPadding(true);
                        progDl.setVisibility(View.GONE);
                    }
                    else {
                        fi.delete();
                        new DownloadImageTask().execute(paramArr);
                    }
                } else {
                    new DownloadImageTask().execute(paramArr);
                }
            }
            catch (OutOfMemoryError e) {

            }
        }
        else {
            iv.setImageBitmap(activity.memeObj.bmp);
            progDl.setVisibility(View.GONE);
        }

        return v;
    }


    /**
     * Leaving this step resets the gallery fragment's selection and reloads it, then puts the
     * navigation back on step 1.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        FragmentGallery fg = (FragmentGallery) activity.fragMgr.findFragmentByTag(FragmentGallery.NAME);
        if(fg != null) {
            MLog.log("Frag Gal Present");
            fg.SELECTED = false;
            fg.loadLocal();
        }
        activity.hideKeyboard();
        activity.setNav(0, "(1/5) Choose Picture");

    }

    /**
     * msg.what is used directly as an index into arrList, so the sender, which receives this
     * handler through updateProperties, must post a position inside the list.
     */
    Handler handleItemClick = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_compose_text_selected");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, arrList.get(msg.what));
            activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            editText.setText(arrList.get(msg.what));
        }
    };

    /**
     * Each call starts a separate thread that repopulates the shared arrList.
     */
    void loadLocal() {
        new LoadFromLocalDb().start();
    }


    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();

        // Created empty here and filled later by LoadFromLocalDb; the adapter is built over this
        // same list instance.
        arrList = new ArrayList<>();
    }

    @Override
    public void storeUIHandles() {
        editText = (EditText) v.findViewById(R.id.editText);
        butDone = (Button) v.findViewById(R.id.tvTextDone);

        listView = (ListView) v.findViewById(R.id.lv);
        iv = (ImageView) v.findViewById(R.id.iv);
        progDl = (ProgressBar) v.findViewById(R.id.progress_dl);
        llMenuTopText = (LinearLayout) v.findViewById(R.id.llMenuTopText);
        llEditContainer = (LinearLayout) v.findViewById(R.id.llEditContainer);
    }

    @Override
    public void assignUIListeners() {
        butDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only text counts as empty; the message stored in memeObj is the
                // trimmed text.
                if(editText.getText().toString().trim().length() == 0)
                    editText.setError("Message empty!");
                else {

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_compose_text_confirmed");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, editText.getText().toString().trim());
                    activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);


                    llEditContainer.setBackgroundColor(Color.TRANSPARENT);
                    activity.hideKeyboard();
                    activity.memeObj.msg = editText.getText().toString().trim();
                    activity.memeObj.pictureUrl = pictureUrl;
                    // The crop fragment is added on top rather than replacing this one, and it
                    // goes on the back stack, so Back returns to this compose screen with its
                    // text.
                    activity.fragMgr.beginTransaction().add(R.id.flMain, new FragmentPictureMessageCrop(), FragmentPictureMessageCrop.NAME).addToBackStack(FragmentPictureMessageCrop.NAME).commit();
                }
            }
        });
    }

    @Override
    public void formatUI() {
        activity.setNav(1, "(2/5) Compose Text");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            butDone.setTextAppearance(activity.textAppearance);
        else
            butDone.setTextAppearance(activity.context, activity.textAppearance);

        butDone.setTextColor(activity.getResources().getColor(R.color.white));
        butDone.setTypeface(activity.tfNormal);

        editText.setTextColor(activity.tvColor);

        // Restores a message typed earlier when the user comes back to this step; memeObj.msg must
        // be non-null here.
        if(activity.memeObj.msg.length() > 0)
            editText.setText(activity.memeObj.msg);
    }






    /**
     * Always sends 0 to handlerLoading, ending the loading state that LoadFromLocalDb began with
     * 1. An empty list leaves the ListView without an adapter.
     */
    Handler messagesHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity.handlerLoading.sendEmptyMessage(0);
            if(arrList.size() > 0) {
                adp = new AdapterCompose(activity.context, android.R.layout.simple_dropdown_item_1line, arrList);
                adp.updateProperties(activity.tfNormal, activity.textAppearance, handleItemClick);
                listView.setAdapter(adp);
            }
        }
    };










    TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };








    /**
     * Runs two lookups. The first finds the id of the stream record for messages, and the second
     * finds the item record linked to that id. Each failure path still posts to messagesHandler so
     * the loading indicator is cleared.
     */
    class LoadFromLocalDb extends Thread {
        @Override
        public void run() {
            super.run();
            activity.handlerLoading.sendEmptyMessage(1);

            HashMap<String, String> hm = new HashMap<>();
            // First query filter: records of the stream type only.
            hm.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);

            ArrayList<HashMap<String, String>> arrListDbResults = new ArrayList<>();

            if(activity.dbC != null) {
                if(activity.dbC.isOpen()) {
                    boolean available = activity.dbC.isAvailale();
                    arrListDbResults = activity.dbC.retrieveRecords(hm);
                }
            }

            MLog.log("Records found = " + arrListDbResults.size());
            String FKey = "";
            // Fewer than NUM_INIT_STREAMS stream records is taken to mean the streams are not
            // loaded yet, and the thread gives up without suggestions.
            if(arrListDbResults.size() >= Globals.NUM_INIT_STREAMS) {

                for (int i=0; i<arrListDbResults.size(); i++) {
                    HashMap<String, String> m = arrListDbResults.get(i);
                    String name = m.get(Globals.DB_COL_NAME);
                    MLog.log("name = " + name);
                    // The first record whose name contains "messages" in any case wins; for
                    // example, "Hindi Messages" matches.
                    if(name.toLowerCase().contains("messages")) {
                        FKey = m.get(Globals.DB_COL_ID);
                        break;
                    }
                }

                MLog.log("FKey = " + FKey);

                if(FKey.length() == 0) {
                    messagesHandler.sendEmptyMessage(0);
                    return;
                }

            } else {
                messagesHandler.sendEmptyMessage(0);
                return;
            }

            // Second query: item records whose foreign key is the messages stream id.
            HashMap<String, String> hmItems = new HashMap<>();
            hmItems.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
            hmItems.put(Globals.DB_COL_FOREIGN_KEY, FKey);

            ArrayList<HashMap<String, String>> arr = new ArrayList<>();
            // If dbC exists but is not open, arr stays empty and the size check below ends the
            // thread.
            if(activity.dbC != null) {
                if(activity.dbC.isOpen()) {
                    boolean available = activity.dbC.isAvailale();
                    arr = activity.dbC.retrieveRecords(hmItems);
                }
            }
            else {
                messagesHandler.sendEmptyMessage(0);
                return;
            }
            if (arr.size() == 0) {
                messagesHandler.sendEmptyMessage(0);
                return;
            }

            // Only the first matching item is used. Its content is split on the literal "<br />",
            // so "Hi<br />Bye" gives two suggestions, "Hi" and "Bye".
            String contents = arr.get(0).get(Globals.DB_COL_CONTENT);
            String[] arrCont = contents.split("<br />");
            MLog.log("Content = " + contents);

            // arrList is changed on this worker thread. The adapter is only created afterwards,
            // when messagesHandler handles the message posted below.
            arrList.clear();

            for(int i=0; i<arrCont.length; i++) {
                String s = arrCont[i];
                arrList.add(s);
            }

            messagesHandler.sendEmptyMessage(0);
        }
    }



















    /**
     * Expects exactly three parameters: the remote URL, the target view id as a decimal string,
     * and the file name to cache under STORAGE_PATH.
     */
    class DownloadImageTask extends AsyncTask<String, String, Bitmap> {
        int id;
        String filename;
        String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap b = null;
            if(params == null)
                return b;
            // Any other parameter count yields a null bitmap, which onPostExecute ignores.
            if(params.length != 3)
                return b;
            url = params[0];
            filename = params[2];
            // The view id travels as text because the parameters are Strings; it is looked up
            // again in onPostExecute.
            id = Integer.parseInt(params[1]);
            MLog.log("Background Params : " + params[0] + " " + params[1] + " " + params[2]);
            try {
                b = new ImageProcessingFunctions().decodeSampledBitmapFromStream(params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
            } catch (OutOfMemoryError e) {

            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);
            // On failure the progress bar stays visible and nothing is cached, so the next visit
            // tries the download again.
            if(b == null) {
                return;
            }
            progDl.setVisibility(View.GONE);
            MLog.log("Downloaded Image size : " + (b.getByteCount()));
            ImageView view = (ImageView) v.findViewById(id);
            view.setImageBitmap(b);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if(Build.VERSION.SDK_INT >= 16)
                view.setCropToPadding(true);

            // Also offers the bitmap to the zoom view through ivHandler, which ignores it when
            // that view is absent.
            Message m = new Message();
            m.obj = b;
            ivHandler.sendMessage(m);

            File file = new File(Globals.STORAGE_PATH);
            MLog.log("Globals Storage Path : " + Globals.STORAGE_PATH);
            MLog.log("Globals Storage Path Exists : " + file.exists());
            // filename becomes the full cache path that onCreateView checks on the next visit.
            filename = Globals.STORAGE_PATH + filename;
            MLog.log("Writing to file path " + filename);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filename);
                // Runs in onPostExecute, so the PNG encode and write happen on the UI thread. PNG
                // is lossless, so the quality argument has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // The stream is closed even if compress or the open failed, and close errors are
                // only logged.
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
     * The zoom image may not be in this layout, so the lookup is null-checked before the bitmap is
     * set.
     */
    Handler ivHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj == null)
                return;
            ImageView ivZoom = (ImageView) v.findViewById(R.id.zoomImage);
            if(ivZoom != null)
                ivZoom.setImageBitmap((Bitmap) msg.obj);
        }
    };






}
