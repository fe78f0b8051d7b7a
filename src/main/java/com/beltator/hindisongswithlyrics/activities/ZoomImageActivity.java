package com.beltator.hindisongswithlyrics.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.TouchImageView;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.File;

/**
 * Shows one gallery picture full screen, zoomable. FragmentGallery starts it with the picture's
 * file name (IMAGE_INTENT_KEY); the picture comes from the cache at STORAGE_PATH + name when it is
 * there, else from UPLOADS + "/" + name.
 */
public class ZoomImageActivity extends Activity implements ZCActivityLifecycle {

	public static String IMAGE_INTENT_KEY = "image";
	public static String IMAGE_INTENT_TRYOUT = "tryout";
	public static String IMAGE_INTENT_ZOOMABLE = "zoomable";

	Context context;

	TouchImageView iv;

	String pictureName;

	/**
	 * Puts the bitmap that DownloadImageTask fetched on the view. A failed download (no bitmap)
	 * leaves the screen empty.
	 */
	Handler ivHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj == null)
				return;
			iv.setImageBitmap((Bitmap) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoom_image);

		storeContext();
		storeUIHandles();
		assignUIListeners();
		formatUI();
	}

	@Override
	public void storeContext() {
		context = this;
		// FragmentGallery always passes IMAGE_INTENT_TRYOUT false and an empty
		// IMAGE_INTENT_ZOOMABLE: the picture is always shown zoomable.
		pictureName = getIntent().getStringExtra(IMAGE_INTENT_KEY);
		MLog.log("Zoom image " + pictureName);
	}

	@Override
	public void storeUIHandles() {
		iv = (TouchImageView) findViewById(R.id.zoomImage);
	}

	@Override
	public void assignUIListeners() {
	}

	@Override
	public void formatUI() {
		if (pictureName == null || pictureName.length() == 0)
			return;

		// Same cache as FragmentGallery's thumbnails: files of 10 bytes or less are broken writes.
		File f = new File(Globals.STORAGE_PATH + pictureName);
		if (f.exists() && f.length() > 10) {
			Bitmap b = null;
			try {
				b = new ImageProcessingFunctions().decodeSampledBitmapFromFile(f.getAbsolutePath(), Globals.IMG_DETAIL_MAX_SIZE, Globals.IMG_DETAIL_MAX_SIZE);
			} catch (OutOfMemoryError e) {
			}
			if (b != null) {
				iv.setImageBitmap(b);
				return;
			}
		}
		new DownloadImageTask(Globals.UPLOADS + "/" + pictureName).start();
	}

	/**
	 * Fetches the picture off the main thread and hands it to ivHandler.
	 */
	class DownloadImageTask extends Thread {

		String url;

		DownloadImageTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			Bitmap b = null;
			try {
				b = new ImageProcessingFunctions().decodeSampledBitmapFromStream(url, Globals.IMG_DETAIL_MAX_SIZE, Globals.IMG_DETAIL_MAX_SIZE);
			} catch (OutOfMemoryError e) {
			}
			MLog.log("Zoom image downloaded " + url + " : " + (b != null));
			Message m = new Message();
			m.obj = b;
			ivHandler.sendMessage(m);
		}
	}
}
