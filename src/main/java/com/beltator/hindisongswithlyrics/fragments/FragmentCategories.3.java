package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.LaunchActivity;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCRunnable;
import com.beltator.hindisongswithlyrics.util.MLog;
import com.beltator.hindisongswithlyrics.util.ZonConApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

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
import org.json.JSONObject;

/**
 * Home screen of tiles that open the player, lyrics, copy-share, search and artist filter screens.
 * As a ZCRunnable, it also fetches the project list, from which it builds app entries filtered by
 * customer, tags and date ranges.
 */
public class FragmentCategories extends Fragment implements ZCActivityLifecycle, ZCRunnable {
    public static String NAME = "categories";

    LinearLayout llAdContainer;
    Boolean RUN_FLAG = false;
    MainActivity activity;
    UnifiedNativeAdView unifiedAdView;
    ArrayList<String> arrRssTitles, arrRssDesc;
    Timer timer;
    ImageView lyrics, videos, copy_share, filter_artist, search_songs;
    TextView tvNot;

    @Override
    public void assignUIListeners() {
        // Each tile adds its screen on top of R.id.flMain rather than replacing it, and pushes it
        // onto the back stack under its NAME, so Back returns here.
        videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fmntMgr = activity.fragMgr;
                FragmentTransaction fmntTxn = fmntMgr.beginTransaction();
                FragmentPlayer fmntPlay = new FragmentPlayer();
                // The player opens on the stream and item ids held in Globals.
                fmntPlay.idStream = Globals.ID_STREAM;
                fmntPlay.idItem = Globals.ID_ITEM;
                fmntPlay.serverStreamId = Globals.SERVERSTREAM_ID;
                fmntPlay.lastTitle = "Songs";
                fmntPlay.playEnabled = true;
                fmntTxn.add(R.id.flMain, fmntPlay, FragmentPlayer.NAME).addToBackStack(FragmentPlayer.NAME).commit();

                // Every tile logs the same custom event. Only the location parameter tells the
                // tiles apart, and the data parameter is always empty.
                Bundle params = new Bundle();
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.VIDEO_PLAY_TILE);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                MLog.log("video tile clicked");
            }
        });

        lyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fmntMgr = activity.fragMgr;
                FragmentTransaction fmntTxn = fmntMgr.beginTransaction();
                FragmentDetails fmntDetails = new FragmentDetails();
                fmntDetails.idItem = Globals.ID_ITEM;
                fmntDetails.idStream = Globals.ID_STREAM;
                fmntDetails.serverStreamId = Globals.SERVERSTREAM_ID;
                fmntDetails.lastTitle = getString(R.string.app_display_name);
                fmntDetails.parentTitle = "Lyrics";
                fmntDetails.selectedRecords = null;
                // The lyrics tile opens details with no preselected records and all entries
                // enabled.
                fmntDetails.enableAll = true;
                fmntTxn.add(R.id.flMain, fmntDetails, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();

                Bundle params = new Bundle();
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.LYRICS_SHOW_TILE);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                MLog.log("lyrics tile clicked");
            }
        });
        copy_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fmntMgr = activity.fragMgr;
                FragmentTransaction fmntTxn = fmntMgr.beginTransaction();
                FragmentDetails fmntDetails = new FragmentDetails();
                fmntDetails.idItem = Globals.ID_ITEM;
                fmntDetails.idStream = Globals.ID_STREAM;
                fmntDetails.serverStreamId = Globals.SERVERSTREAM_ID;
                fmntDetails.lastTitle = getString(R.string.app_display_name);
                // Copy-share reuses the details screen with the same ids as the lyrics tile. It
                // differs only in parentTitle and the isCopyShare flag.
                fmntDetails.parentTitle = "Video";
                fmntDetails.selectedRecords = null;
                fmntDetails.enableAll = true;
                fmntDetails.isCopyShare = true;
                fmntTxn.add(R.id.flMain, fmntDetails, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();

                Bundle params = new Bundle();
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.COPY_SHARE_TILE);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                MLog.log("copy share tile clicked");
            }
        });
        search_songs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSearched fmntSearched = new FragmentSearched();
                activity.fragMgr.beginTransaction().add(R.id.flMain, fmntSearched, FragmentSearched.NAME).addToBackStack(FragmentSearched.NAME).commit();

                Bundle params = new Bundle();
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.SEARCH_SONGS_TILE);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                MLog.log("search songs tile clicked");
            }
        });
        filter_artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFilters fmntFilters = new FragmentFilters();
                activity.fragMgr.beginTransaction().add(R.id.flMain, fmntFilters, FragmentFilters.NAME).addToBackStack(FragmentFilters.NAME).commit();

                Bundle params = new Bundle();
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.FILTER_ARTIST_TILE);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                MLog.log("filter artist tile clicked");
            }
        });
        // Opens the maker's autostart settings screen. Keep this list of makers in step with the
        // one in formatUI, which decides when this link is visible.
        tvNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    String manufacturer = Build.MANUFACTURER;

                    // Build.MANUFACTURER is compared ignoring case. A maker outside this list
                    // leaves the intent with no component.
                    if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                    } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                    } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                    } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                    }

                    List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // The activity is started only when the package manager resolves it. On
                    // devices without that vendor screen, the click opens nothing.
                    if (list.size() > 0) {
                        startActivity(intent);
                    }

                    // The analytics event is logged whether or not a settings screen was opened.
                    Bundle params = new Bundle();
                    params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.NOTF_NOT_RECIEVED);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                    params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                    activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                } catch (Exception e) {
                    Log.e("exc", String.valueOf(e));
                }
            }
        });

    }

    @Override
    public void formatUI() {
        try {
            // The link starts hidden and is shown only for the five makers that have a matching
            // settings screen in the click handler.
            tvNot.setVisibility(View.GONE);

            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;


            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                tvNot.setVisibility(View.VISIBLE);
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                tvNot.setVisibility(View.VISIBLE);
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                tvNot.setVisibility(View.VISIBLE);
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                tvNot.setVisibility(View.VISIBLE);
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                tvNot.setVisibility(View.VISIBLE);
            }
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("exc", String.valueOf(e));
        }

        // The RSS lists are recreated empty each time the UI is formatted.
        arrRssTitles = new ArrayList<String>();
        arrRssDesc = new ArrayList<String>();
        LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The ad view is inflated without a parent so it can be added to the container by hand.
        // The container starts hidden.
        unifiedAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.unified_ad_view, null);
        llAdContainer.addView(unifiedAdView);
        llAdContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A filter string that ends in ", " is trimmed and written back. For example, "Rock, Pop,
        // " is stored as "Rock, Pop". A string without that suffix is not written.
        if (activity != null) {
            String selectedFilters = activity.getSelectedFilters();
            if (selectedFilters != null && selectedFilters.endsWith(", ")) {
                selectedFilters = selectedFilters.substring(0, selectedFilters.length() - 2);
                activity.modifySelectedFilterToDB(selectedFilters);
            }
        }
        // The timer is cancelled and purged so its scheduled tasks stop once this fragment leaves
        // the activity.
        if (timer != null){
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    public void run() {
        // Looper.prepare() throws if this thread already has a Looper, so run() must execute at
        // most once per worker thread.
        Looper.prepare();

        String threadName = Thread.currentThread().getName();
        String[] params = threadName.split(";");
        // The thread's name selects the job; only the thread named Globals.TH_NAME_THREAD_MAIN
        // does any work here, and any other name returns without a request.
        if (threadName.equals(Globals.TH_NAME_THREAD_MAIN)) {

            String result = null;

            HttpParams parms = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(parms, LaunchActivity.CONN_TIMEOUT);
            HttpConnectionParams.setSoTimeout(parms, LaunchActivity.SOCK_TIMEOUT);
            HttpClient client = new DefaultHttpClient(parms);

            // Calling New Projects API
            HttpPost httppost = new HttpPost(Globals.API_NEW_STREAMS);

            // The body is a one-element JSON array. Every value, including the numeric country,
            // state and city ids, is sent as a quoted string.
            String json = "[{" +
                    "\"idProject\": \"" + Globals.PID_PROJECTS + "\"" +
                    ", \"idCountry\": \"" + 1 + "\"" +
                    ", \"idState\": \"" + 13 + "\"" +
                    ", \"idCity\": \"" + 147 + "\"" +
                    "}]";

            // The server reads the JSON from a single form field named "params" in a URL-encoded
            // POST body.
            List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
            parameters.add(new BasicNameValuePair("params", json));

            MLog.log("New Projects API=" + json);

            // Every failure is only printed, and result stays null, so a timeout or network error
            // skips parsing without notifying the caller.
            try {
                httppost.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse response = client.execute(httppost);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                result = out.toString();

                MLog.log("New Projects result = " + result);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                try {
                    JSONObject jObj = null;
                    jObj = new JSONObject(result);
                    // Only a reply whose "result" is "success" is read. "value" is itself a JSON
                    // string that holds the array of streams, so it is parsed a second time.
                    if (jObj.getString("result").equals("success")) {
                        String value = jObj.getString("value");
                        JSONArray jr = new JSONArray(value);
                        for (int i = 0; i < jr.length(); i++) {
                            JSONObject j1 = jr.getJSONObject(i);

                            if (j1.has("productstream")) {
                                JSONObject productstream = j1.getJSONObject("productstream");
                                String idStreamContainer = productstream.getString("idProductstreamContainer");

                                String nameStream = productstream.getString("name");
                                MLog.log("Namestream " + nameStream);

                                // Only streams whose name contains "all apps", in any letter case,
                                // are scanned for items.
                                if (nameStream.toLowerCase().contains("all apps")) {

                                    MLog.log("Projects Object : " + j1.toString());
                                    JSONArray jObjectProjectItems = j1.getJSONArray("productitems");

                                    for (int projIndex = 0; projIndex < jObjectProjectItems.length(); projIndex++) {
                                        JSONObject jObjectItem = jObjectProjectItems.getJSONObject(projIndex).getJSONObject("items");
                                        JSONArray jObjectImages = jObjectProjectItems.getJSONObject(projIndex).getJSONArray("pictures");
                                        JSONArray jArrayUrls = jObjectProjectItems.getJSONObject(projIndex).getJSONArray("urls");

                                        String id = jObjectItem.getString("idProductitems");
                                        String title = jObjectItem.getString("title");
                                        String subtitle = jObjectItem.getString("subtitle");
                                        String description = jObjectItem.getString("content");
                                        String extra1 = jObjectItem.getString("extra1");
                                        String extra2 = jObjectItem.getString("extra2");
                                        String extra9 = jObjectItem.getString("extra9");
                                        String extra10 = jObjectItem.getString("extra10");
                                        String[] tagsFromServer = extra10.split(", ");

                                        // An item is considered only when its extra9 appears,
                                        // ignoring case, inside Globals.CUSTOMER_NAME.
                                        if (Globals.CUSTOMER_NAME.toLowerCase().contains(extra9.toLowerCase())) {
                                            Boolean tagMatchFound = false;
                                            MLog.log("Tags : " + extra10);
                                            MLog.log("App Tags : " + Globals.TAGS);
                                            // One shared tag is enough. Server tags are split on
                                            // ", " and compared to Globals.TAGS after trimming and
                                            // lowercasing, so "Love " matches "love".
                                            for (int k = 0; k < tagsFromServer.length; k++) {
                                                for (int h = 0; h < Globals.TAGS.length; h++) {
                                                    if (Globals.TAGS[h].toLowerCase().trim().equals(tagsFromServer[k].toLowerCase().trim())) {
                                                        tagMatchFound = true;
                                                    }
                                                }
                                            }
                                            if (tagMatchFound) {
                                                ZonConApp app = new ZonConApp();
                                                app.name = title;
                                                app.extra1 = extra1;

                                                // extra1 holds "day/month-day/month" ranges and extra2 the matching
                                                // values, both separated by ';'
                                                String[] adDatesFull = extra1.split(";");
                                                String[] adDaysFull = extra2.split(";");
                                                if (adDatesFull.length == adDaysFull.length) {
                                                    for (int l = 0; l < adDatesFull.length; l++) {
                                                        // Empty entries, such as the one after a trailing
                                                        // ';', are skipped.
                                                        if (adDatesFull[l].length() > 0) {
                                                            String defaultStartDay = "";
                                                            String defaultStartMonth = "";
                                                            String defaultEndDay = "";
                                                            String defaultEndMonth = "";
                                                            String dateDayMonth = adDatesFull[l];
                                                            String[] dateParts = dateDayMonth.split("-");
                                                            // A range that does not split into exactly two "d/m"
                                                            // halves keeps empty strings for its day and month
                                                            // parts.
                                                            if (dateParts.length == 2) {
                                                                String startDate = dateParts[0];
                                                                String endDate = dateParts[1];
                                                                String[] daysParts = startDate.split("/");
                                                                if (daysParts.length == 2) {
                                                                    defaultStartDay = daysParts[0];
                                                                    defaultStartMonth = daysParts[1];
                                                                }
                                                                daysParts = endDate.split("/");
                                                                if (daysParts.length == 2) {
                                                                    defaultEndDay = daysParts[0];
                                                                    defaultEndMonth = daysParts[1];
                                                                }
                                                            }
                                                            Date currentDate = Calendar.getInstance().getTime();
                                                            // Date.getMonth() is zero-based, hence the +1.
                                                            // getDate() is the day of the month.
                                                            int dayZC = currentDate.getDate();
                                                            int monZC = currentDate.getMonth() + 1;
                                                            MLog.log("ZC " + defaultStartDay + "/" + defaultStartMonth + "-" + defaultEndDay + "/" + defaultEndMonth);
                                                            MLog.log("ZC " + dayZC + "/" + monZC);
                                                            // For a range spanning months, only the start month
                                                            // from its start day and the end month up to its end
                                                            // day are tested. For example, "25/3-5/4" matches 28
                                                            // March and 3 April.
                                                            if (Integer.parseInt(defaultEndMonth) > Integer.parseInt(defaultStartMonth)) {
                                                                if (monZC == Integer.parseInt(defaultStartMonth) && dayZC >= Integer.parseInt(defaultStartDay)) {
                                                                    // When several ranges match today, the later entry
                                                                    // in extra2 overwrites the earlier one.
                                                                    app.extra2 = adDaysFull[l];
                                                                }
                                                                if (monZC == Integer.parseInt(defaultEndMonth) && dayZC <= Integer.parseInt(defaultEndDay)) {
                                                                    app.extra2 = adDaysFull[l];
                                                                }
                                                            } else if (Integer.parseInt(defaultEndMonth) == Integer.parseInt(defaultStartMonth)) {
                                                                if (monZC == Integer.parseInt(defaultStartMonth) && dayZC >= Integer.parseInt(defaultStartDay) && dayZC <= Integer.parseInt(defaultEndDay)) {
                                                                    app.extra2 = adDaysFull[l];
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                                // Only the first picture is read, and its processed
                                                // path becomes the icon.
                                                if (jObjectImages.length() > 0) {
                                                    for (int m = 0; m < 1; m++) {
                                                        JSONObject jObjectImage = jObjectImages.getJSONObject(m);
                                                        String pathOriginal = jObjectImage.getString("pathOriginal");
                                                        String pathProcessed = jObjectImage.getString("pathProcessed");
                                                        String pathThumbnail = jObjectImage.getString("pathThumbnail");
                                                        app.urlIcon = pathProcessed;
                                                    }
                                                }
                                                if (jArrayUrls.length() > 0) {
                                                    // Every url entry is read, and the last one's value
                                                    // ends up as urlDownload.
                                                    for (int m = 0; m < jArrayUrls.length(); m++) {
                                                        JSONObject jObjectUrl = jArrayUrls.getJSONObject(m);
                                                        String caption = jObjectUrl.getString("caption");
                                                        String urlValue = jObjectUrl.getString("value");
                                                        app.urlDownload = urlValue;
                                                    }
                                                }
                                            }
                                        }

                                    }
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

    @Override
    public void setRunFlag(Boolean flag) {
        RUN_FLAG = flag;
    }

}
