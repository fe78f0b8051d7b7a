/*
 * Registers this device's Firebase messaging token with the app's backend and turns incoming
 * Firebase messages into system notifications. The token arrives by two paths: onNewToken, when
 * Firebase rotates it, and updateToken, which onCreate calls to fetch the current one. Both paths
 * hand the token, with Globals.PID, to UpdateDeviceTokenThread, which posts it off the main thread
 * and only logs the outcome. onMessageReceived builds a notification from the data payload, sets
 * it to open LaunchActivity when tapped, and then plays the default notification sound.
 * Notification id 0 and channel "notif_channel" are shared with NotificationService, so a post
 * from either service replaces the other's.
 */
package com.beltator.hindisongswithlyrics.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.LaunchActivity;
import com.beltator.hindisongswithlyrics.db.DbConnection;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCApplication;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FCMService extends FirebaseMessagingService {
	NotificationManager mNotificationManager;
	/**
	 * Used both as the notify id and as the PendingIntent request code, so each new message
	 * replaces the previous notification and overwrites the pending intent's extras.
	 */
	public static final int NOTIFICATION_ID = 0;
	public ZCApplication app;
	DbConnection dbC;

	@Override
	public void onNewToken(String s) {
		// Firebase calls this whenever the token changes; the upload runs on a new thread because
		// network access is not allowed on the main thread.
		super.onNewToken(s);
		MLog.log("Firebase Token Updated : "+s);
		new UpdateDeviceTokenThread(Globals.PID,s).start();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The cast only works while the application class is ZCApplication; with any other
		// application class it throws ClassCastException and the service fails to start.
		app = (ZCApplication)getApplicationContext();
		dbC = app.conn;
		MLog.log("Firebase Service oncreate");
		updateToken();
	}

	/**
	 * Fetches the instance ID asynchronously; only a successful task triggers an upload, and a
	 * failure is dropped without a retry. Every service creation therefore re-sends the token,
	 * even if it has not changed.
	 */
	public void updateToken(){
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (task.isSuccessful()) {
							MLog.log("Firebase Token Generated in Service : " + task.getResult().getToken());
							UpdateDeviceTokenThread updateDeviceTokenThread = new UpdateDeviceTokenThread(Globals.PID, task.getResult().getToken());
							updateDeviceTokenThread.start();
						}
					}
				});
	}
	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);
		MLog.log("Received Firebase Message : " + message.getFrom()+ " - " + message.getData());
		RemoteMessage.Notification noti =  message.getNotification();
		mNotificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// CLEAR_TOP brings an existing LaunchActivity to the front instead of stacking a new one.
		// toIntent copies the message's extras so the activity can read the pushed data.
		Intent intent = new Intent(this, LaunchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(message.toIntent());
		PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		MLog.log("Received Firebase Data : "+message.getData());
		// Title and body are read from the data map keys "title" and "body", not from the
		// notification payload, so a message without these keys shows empty text.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this, "notif_channel")
						.setSmallIcon(R.mipmap.notif_icon)
						.setLargeIcon(icon)
						.setContentTitle(message.getData().get("title"))
						.setDefaults(Notification.DEFAULT_ALL)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getData().get("body")))
						.setAutoCancel(true)
						.setContentText(message.getData().get("body"));

		mBuilder.setContentIntent(contentIntent);
		// From API 26 a notification is not shown unless its channel exists. Creating a channel
		// that already has this id does not add a second one, so repeating this on every message
		// is harmless.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel notificationChannel = new NotificationChannel("notif_channel", "Notification Channel Title", importance);
			mNotificationManager.createNotificationChannel(notificationChannel);
			mBuilder.setChannelId("notif_channel");
		}
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		//play notification sound
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The sound is played here in addition to DEFAULT_ALL, and getRingtone returning null
		// simply skips playback.
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		if(r != null) {
			r.play();
		}

	}

	/**
	 * One-shot thread that posts a project id and a token to the device-token endpoint; it needs a
	 * fresh instance for every upload because a Thread can only be started once.
	 */
	public static class UpdateDeviceTokenThread extends Thread {
		/**
		 * Template whose placeholders the constructor fills in: pid "12" and token "abc" produce
		 * ["12","abc"].
		 */
		String PARAMS = "[\"[PID]\",\"[TOKENFIREBASE]\"]";
		String URL = Globals.API_UPDATE_DEVICE_TOKEN;
		/**
		 * String.replace throws NullPointerException on a null replacement, so a null pid or token
		 * fails here, before any thread starts.
		 */
		public UpdateDeviceTokenThread(String pid,String tokenFirebase){
			PARAMS = PARAMS.replace("[PID]",pid);
			PARAMS = PARAMS.replace("[TOKENFIREBASE]",tokenFirebase);
		}
		@Override
		public void run() {
			super.run();
			String res_text ="";
			try {
				BasicHttpParams params = new BasicHttpParams();
				// The timeouts are twice the LaunchActivity values, which gives this background
				// upload more time than those base values allow.
				HttpConnectionParams.setConnectionTimeout(params, LaunchActivity.CONN_TIMEOUT*2);
				HttpConnectionParams.setSoTimeout(params, LaunchActivity.SOCK_TIMEOUT*2);

				// create an HTTP client
				HttpClient httpclient = new DefaultHttpClient(params);
				// create a post request to URL
				HttpPost httppost = new HttpPost(URL);

				// create array for post values
				List<NameValuePair> pair = new ArrayList<NameValuePair>(1);
				// put params in nameval pair
				pair.add(new BasicNameValuePair("params",PARAMS));
				// prepare a response stream
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				MLog.log("http request = " + URL);
				MLog.log("http params = " + PARAMS);

				// execute http post
				httppost.setEntity(new UrlEncodedFormEntity(pair,"UTF-8"));
				// The whole array is sent as a single form field named "params", UTF-8 encoded.
				HttpResponse httpresposne = httpclient.execute(httppost);
				// get the body (json)
				httpresposne.getEntity().writeTo(os);
				// close the stream
				os.close();
				// convert the stream to string
				res_text = os.toString();
			} catch (IOException e) {
				e.printStackTrace();
				// Null marks a network failure, so the check below logs it as a failed upload.
				res_text = null;
			}
			// Success is a case-insensitive substring test: a body such as {"result":"Success"}
			// passes, and any other body is only logged, never retried.
			if(res_text==null||(res_text!=null&&!res_text.toLowerCase().contains("success"))) {
				MLog.log("Retrieve Firebase Failed : " + res_text);
			}
			else {
				MLog.log("Retrieve Firebase Response : " + res_text);
			}
		}

	}
}
