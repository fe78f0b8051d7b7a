package com.beltator.hindisongswithlyrics.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.beltator.hindisongswithlyrics.ArtistModel;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.LaunchActivity;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCRunnable;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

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
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategories extends Fragment implements ZCActivityLifecycle, ZCRunnable {

    public static String NAME = "categories";
    public static int IMG_FILTER_SELECTED = 8000;
    MainActivity activity;
    View v;
    ArrayList<ArtistModel> artistModelArrayList = new ArrayList<>();
    LinearLayout llGridView;
    List<String> selectedFilterList;
    int idTvCountCombined;
    ArtistAdapter adapter;

    Handler postViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = (String) msg.obj;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    };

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
            if (output != null)
                MLog.log("Post View Response : " + output);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = urlForward;
            postViewHandler.sendMessage(msg);
        }
    }

    class ArtistAdapter extends ArrayAdapter<ArtistModel> {
        ArrayList<ArtistModel> artistModels;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_card_item, parent, false);
            }

            final ArtistModel artistModel = getItem(position);
            final String url = activity.artistImages.get(artistModel.getImageIndex());

            ImageView iv = (ImageView) convertView.findViewById(R.id.artistImage);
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
                    iv.setId(IMG_FILTER_SELECTED + artistModel.getImageIndex());
                    iv.setImageResource(artistModel.getArtistImage());
                }

// Adding Thumb Image using BG Task
                if (url != null) {
                    MLog.log("artist image " + url);
                    String[] v = url.split("/");
                    String[] ak = v[v.length - 1].split("\\.");
                    String f = (ak.length > 1 ? (ak[ak.length - 2] + "." + ak[ak.length - 1]) : ak[ak.length - 1]);
                    String dPath = Globals.STORAGE_PATH + f;
                    String[] pa = {url, "" + (IMG_FILTER_SELECTED + position), f};

                    String FILE_PATH = dPath;
                    MLog.log("File path " + FILE_PATH);

                    try {
                        final File file = new File(FILE_PATH);
                        if (file.exists()) {
                            MLog.log("File path exists");
                            if (file.length() > 10) {

                                ImageProcessingFunctions imageProcessingFunctions = new ImageProcessingFunctions();
                                Bitmap b = imageProcessingFunctions.decodeSampledBitmapFromFile(dPath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                                if (b == null) {
                                    file.delete();
                                }

                                iv.setImageBitmap(b);
                                iv.setCropToPadding(true);

                            } else {
                                file.delete();
                                new DownloadImageTask().execute(pa);
                            }
                        } else {
                            new DownloadImageTask().execute(pa);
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
                            artistModelArrayList.remove(position);
                            adapter.notifyDataSetChanged();
                            String filterString = activity.getSelectedFilters();
                            String filterText = selectedFilterList.get(position);
                            if (filterString.contains(filterText + ", ")) {
                                filterString = filterString.replace(filterText + ", ", "");
                            } else {
                                filterString = filterString.replace(filterText, "");
                            }
                            activity.modifySelectedFilterToDB(filterString);
                            selectedFilterList.remove(filterText);
                            activity.revokeAccess();

                            List<String> s = new ArrayList<>();
                            for (int i = 0; i < selectedFilterList.size(); i++) {
                                s.add(Arrays.asList(selectedFilterList.get(i).split(":")).get(0));
                            }
                            String selectedText = TextUtils.join(", ", s);
                            if (selectedFilterList.size() == 0) {
                                llGridView.removeAllViews();
                            }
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
                int contentLength = imageUrl.openConnection().getContentLength();
                DataInputStream stream = new DataInputStream(imageUrl.openStream());

                byte[] buffer = new byte[contentLength];
                stream.readFully(buffer);
                stream.close();

                DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
                fos.write(buffer);
                fos.flush();
                fos.close();
            } catch (IOException e) {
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

    public class FetchFilterHash extends Thread {

        @Override
        public void run() {
            super.run();

            HashMap<String, String> map = new HashMap<>();
            map.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
            ArrayList<HashMap<String, String>> streamRecords = new ArrayList<>();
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
                            if (!uidList.get(0).get(Globals.DB_COL_NAME).equals(value)) {
                                // Replace old checksum
                                if (activity.dbC != null && activity.dbC.isOpen()) {
                                    activity.dbC.isAvailale();
                                    activity.dbC.deleteRecord(uidMap);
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
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ely) {
                ely.printStackTrace();
            }
            megoAdvhandler.sendEmptyMessage(0);

        }
    }


}
