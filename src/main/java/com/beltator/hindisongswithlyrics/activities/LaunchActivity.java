/*
 * Shows a full-screen splash layout and records the screen size and the app files path in Globals.
 * After Globals.TH_SPLASH_MIN_DURATION it opens MainActivity with the launching intent's extras
 * and finishes itself. onCreate calls the ZCActivityLifecycle hooks before it schedules the timer,
 * so context and the shared DbConnection are set by the time the task runs. The Runnable side logs
 * a timing event to Firebase Analytics.
 */
package com.beltator.hindisongswithlyrics.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.db.DbConnection;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCApplication;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends Activity implements
		ZCActivityLifecycle, Runnable {

	public static int CONN_TIMEOUT = 100000;
	public static int SOCK_TIMEOUT = 100000;

	/**
	 * Application object, cast in storeContext; the manifest must name ZCApplication as the
	 * application class, or the cast throws ClassCastException.
	 */
	ZCApplication zc;

	Context context;

	Timer timer;

	DbConnection dbC;

	Intent intentTemp;

	FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_launch);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// storeContext must run first because it sets context, which the timer task uses to build
		// the MainActivity intent.
		storeContext();
		storeUIHandles();
		assignUIListeners();
		formatUI();

		MLog.log("inLaunch");

		timer = new Timer();
		// The task runs on the Timer's own background thread once the delay has passed, not on the
		// UI thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				MLog.log("timer task in launch");

				Intent i = new Intent(context, MainActivity.class);
				// If a MainActivity is already in the task, the activities above it are cleared
				// instead of a second copy being stacked on top.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (intentTemp.getExtras() != null) {
					i.putExtras(intentTemp.getExtras());
				}
				startActivity(i);
				finish();
			}
		}, Globals.TH_SPLASH_MIN_DURATION);

		// The timer task reads intentTemp when it fires, so intentTemp must hold the launching
		// intent by then.
		intentTemp = getIntent();

	}

	@Override
	protected void onDestroy() {
		// Left before the delay ends: the main screen is not started; the timer thread ends.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void run() {
		MLog.log("Starting Stream thread.. ");
		// Gives the calling thread a message queue; Looper.prepare throws if that thread already
		// has one, so run() can be called at most once per thread.
		Looper.prepare();
		Long org = System.currentTimeMillis() / 1000;

		Long end = System.currentTimeMillis() / 1000;
		Long time = end - org;

		// Analytics Log--------------------------------------
		Bundle bundle = new Bundle();
		// The event is sent as SELECT_CONTENT, with content type "sync_time" and the elapsed whole
		// seconds, as text, in the item id.
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "sync_time");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + time);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,
				bundle);
	}

	@Override
	public void storeUIHandles() {
	}

	@Override
	public void storeContext() {
		// Also takes the application's shared DbConnection, so this screen uses the same
		// connection object as the rest of the app.
		zc = (ZCApplication) getApplicationContext();
		context = this;
		dbC = zc.conn;

		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize exists from API 13. Below that, or if the method is still missing at
		// runtime, getWidth and getHeight give the size in pixels instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			try {
				display.getSize(size);
				Globals.SCREEN_WIDTH = size.x;
				Globals.SCREEN_HEIGHT = size.y;
			} catch (java.lang.NoSuchMethodError ignore) {
				Globals.SCREEN_WIDTH = display.getWidth();
				Globals.SCREEN_HEIGHT = display.getHeight();
			}
		} else {
			Globals.SCREEN_WIDTH = display.getWidth(); // deprecated
			Globals.SCREEN_HEIGHT = display.getHeight(); // deprecated
		}
		// The trailing slash lets callers append a bare file name to the path directly.
		Globals.STORAGE_PATH = this.getFilesDir().getAbsolutePath() + "/";
		File folder = new File(Globals.STORAGE_PATH);
		// getFilesDir already creates the directory when it is missing, so this branch only acts
		// as a fallback; mkdir creates just this last directory.
		if (!folder.exists()) {

			folder.mkdir();
		}
	}

	@Override
	public void assignUIListeners() {
	}

	@Override
	public void formatUI() {
	}

}
