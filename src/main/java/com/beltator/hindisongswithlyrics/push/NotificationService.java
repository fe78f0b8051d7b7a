/*
 * Started service that polls the backend every 30 minutes on a background thread for the latest
 * notification of the current project and stream. It shows a notification when the item's numeric
 * server id is higher than the one saved in the database. onStartCommand launches at most one
 * polling thread at a time and asks to be restarted if the system kills the service. onDestroy
 * clears RUN_FLAG so the loop stops at its next check, and onTaskRemoved schedules a restart
 * through AlarmManager. The DbConnection comes from ZCApplication, and the channel and
 * notification id are shared with FCMService.
 */
package com.beltator.hindisongswithlyrics.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.LaunchActivity;
import com.beltator.hindisongswithlyrics.db.DbConnection;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCApplication;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service{
    NotificationManager mNotificationManager;
    public static final int NOTIFICATION_ID = 0;
    String previousNotifMsg = "";
    Thread checkNotifThread;
    /**
     * Loop condition of the polling thread; onStartCommand sets it true before starting a thread
     * and onDestroy sets it false.
     */
    Boolean RUN_FLAG = true;
    Boolean SHOW_NOTIF = false;
    public ZCApplication app;
    DbConnection dbC;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        MLog.log("Checking Notifications created");
        // Same cast as in FCMService: this only works while the application class is
        // ZCApplication.
        app = (ZCApplication)getApplicationContext();
        dbC = app.conn;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the live poller instead of starting a second one.
        // START_STICKY asks the system to recreate the service after it is killed.
        if(checkNotifThread!=null&&checkNotifThread.isAlive()){
            return Service.START_STICKY;
        }
        MLog.log("Checking Notifications started");
        RUN_FLAG = true;
        checkNotifThread = new Thread(new CheckNotifications());
        checkNotifThread.start();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The thread checks the flag only at the top of its loop and is not interrupted here, so
        // it may finish the current request and up to a 30-minute sleep before it exits.
        RUN_FLAG = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // When the app's task is swiped away, this schedules a one-shot start of this same service
        // about 100 ms later. ELAPSED_REALTIME alarms do not wake a sleeping device.
        Intent restartService = new Intent(getApplicationContext(),this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 100,
                restartServicePI);
    }

    /**
     * The poller passes the item content as title and "New Updates" as message. The server and
     * stream ids travel to LaunchActivity as a serializable map under "new-message".
     */
    public void showNotification(String title, String streamId, String message, String serverId) {
        ApplicationInfo applicationInfo = getApplicationContext().getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        final String applicationName = getApplicationContext().getString(stringId);
        mNotificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        HashMap<String,String> extras = new HashMap<String, String>();
        extras.put(Globals.DB_COL_SRV_ID,serverId);
        extras.put(Globals.DB_COL_STREAM_SRV_ID,streamId);
        Intent intent = new Intent(this,LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("new-message",extras);
        // The pending intent matches FCMService's (same activity, flags and request code 0), so
        // FLAG_UPDATE_CURRENT swaps its extras for those of whichever notification was posted
        // last.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // PRIORITY_HIGH only takes effect below API 26; from API 26 on, the channel's default
        // importance decides instead.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "notif_channel")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(icon)
                        .setContentTitle(title)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(message);

        mBuilder.setContentIntent(contentIntent);
        // From Android O a notification needs a channel (the same one FCMService uses).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("notif_channel", "Notification Channel Title", NotificationManager.IMPORTANCE_DEFAULT));
        }
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        //play notification sound
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        if (r != null) {
            r.play();
        }
    }
    private class CheckNotifications implements Runnable {
        @Override
        public void run() {
            while (RUN_FLAG) {
                MLog.log("Checking Notifications...");
                // The stream id is read again on every poll, so a change to
                // Globals.DYNAMIC_STREAM_ID takes effect at the next request.
                String streamId = Globals.DYNAMIC_STREAM_ID;
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Globals.API_NOTIFICATIONS);
                // For PID "7" and stream "3" this builds [{"idProject": "7", "idStream": "3"}].
                String API_STRING = "[{\"idProject\": \"" + Globals.PID + "\", \"idStream\": \"" + streamId + "\"}]";

                List<NameValuePair> pair = new ArrayList<NameValuePair>(1);
                pair.add(new BasicNameValuePair("params", API_STRING));
                MLog.log("Notifications API=" + API_STRING);

                String res_text = null;
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(pair));
                    HttpResponse httpresposne = httpclient.execute(httppost);

                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    httpresposne.getEntity().writeTo(os);
                    os.close();
                    res_text = os.toString();
                    MLog.log("Notifications=" + res_text);
                } catch (UnsupportedEncodingException e) {
                    // Any of these failures leaves res_text null, so the loop skips parsing and
                    // goes straight to the sleep.
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(res_text!=null){
                    try {
                        MLog.log("Res=" + res_text);
                        // Expected shape: {"result":"success","value":...}, where value is read as
                        // text and then parsed as a second JSON object.
                        JSONObject resObj = new JSONObject(res_text);
                        // A missing key throws JSONException, which the catch below logs before
                        // skipping to the next poll.
                        String result = resObj.getString("result");
                        if (result.equals("success")) {
                            String value = resObj.getString("value");
                            // A JSON null read with getString comes back as the text "null", so
                            // this test skips replies that carry no item.
                            if(value!=null&&!value.equals("null")) {
                                JSONObject valObj = new JSONObject(value);
                                // All five keys must be present, because any missing one throws
                                // and drops this poll.
                                String timestampPublish = valObj.getString("timestampPublish");
                                String title = valObj.getString("title");
                                // Line-break tags become spaces: "Line one<br />Line two" becomes
                                // "Line one Line two".
                                String content = valObj.getString("content").replace("<br />", " ");
                                String published = valObj.getString("published");
                                String serverId = valObj.getString("idProductitems");
                                MLog.log("Notifications server_id = " + serverId);

                                // This loop keeps a single record of the push type, holding the
                                // last server id it notified about.
                                HashMap<String, String> filter = new HashMap<>();
                                filter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MESSAGESTREAM_PUSH);
                                ArrayList<HashMap<String, String>> array = new ArrayList<>();
                                // If the database is not open, the list stays empty, and the
                                // insert branch below also skips, so nothing is shown.
                                if (dbC != null && dbC.isOpen()) {
                                    dbC.isAvailale();
                                    array = dbC.retrieveRecords(filter);
                                }
                                // On the first poll no record exists yet, so the first item seen
                                // is saved and always shown once.
                                if (array.size() == 0) {
                                    //insert in db
                                    HashMap<String, String> newRec = new HashMap<>();
                                    MLog.log("Notifications recorditems = 0");
                                    newRec.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MESSAGESTREAM_PUSH);
                                    newRec.put(Globals.DB_COL_SRV_ID, serverId);
                                    newRec.put(Globals.DB_COL_TITLE, "0");
                                    if (dbC != null && dbC.isOpen()) {
                                        dbC.isAvailale();
                                        dbC.insertRecord(newRec);
                                        //show notification
                                        showNotification(content, streamId, "New Updates", serverId);
                                    }
                                } else {
                                    MLog.log("Notifications recorditems > 0");
                                    HashMap<String, String> dbRec = array.get(0);
                                    MLog.log(dbRec.toString());
                                    String dbServerId = dbRec.get(Globals.DB_COL_SRV_ID);
                                    MLog.log("Notifications db server_id = " + dbServerId);

                                    // The ids are compared as numbers: a saved "41" against a
                                    // server "42" replaces the record and notifies, while equal or
                                    // lower ids do nothing. A null or non-numeric id throws
                                    // NumberFormatException, which is not caught here, so the
                                    // polling thread ends.
                                    if (Integer.parseInt(dbServerId) < Integer.parseInt(serverId)) {
                                        //del from db and insert new record
                                        HashMap<String, String> filter1 = new HashMap<>();
                                        filter1.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MESSAGESTREAM_PUSH);
                                        if (dbC != null && dbC.isOpen()) {
                                            dbC.isAvailale();
                                            // Deleting every record of the type before inserting
                                            // keeps the single-record rule.
                                            dbC.deleteRecord(filter1);

                                            //new record
                                            //insert in db
                                            HashMap<String, String> newRec = new HashMap<>();
                                            newRec.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MESSAGESTREAM_PUSH);
                                            newRec.put(Globals.DB_COL_SRV_ID, serverId);
                                            newRec.put(Globals.DB_COL_TITLE, "0");

                                            //show notification
                                            showNotification(content, streamId, "New Updates", serverId);
                                            dbC.insertRecord(newRec);
                                            MLog.log(newRec.toString());

                                        }
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // 1000 * 60 * 30 ms is 30 minutes. An interrupt is only logged, and the loop
                    // then polls again at once.
                    Thread.sleep(1000 * 60 * 30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
