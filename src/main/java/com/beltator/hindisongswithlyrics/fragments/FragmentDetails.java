/*
 * Shows one song item read from the local database and builds its whole screen in code: a title
 * bar with previous and next arrows, a row of favourite, play, copy and share buttons, the
 * subtitle and the lyric text, all appended to llContainer. onCreateView inflates the layout and
 * runs the lifecycle hooks, then loadLocal starts a background view-count post and calls
 * loadBlock, which builds the screen on the UI thread. The creator must set idItem, idStream,
 * serverStreamId, parentTitle, lastTitle and, unless enableAll is true, selectedRecords before the
 * fragment is added. Copy and share first look up an invite document in Firestore keyed by a
 * locally stored value, and open an invite dialog leading to the contact picker when none exists.
 * Item pictures and video thumbnails are read from STORAGE_PATH or downloaded by
 * DownloadImageTask, which also writes them back there.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.LaunchActivity;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.ui.ZCScrollView;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The ZCActivityLifecycle hooks are called from onCreateView in a fixed order: storeContext first,
 * because every later step reads activity, then storeUIHandles, which needs the inflated v. The
 * other two hooks are empty here, since every listener is attached inside loadBlock to views it
 * creates itself.
 */
public class FragmentDetails extends Fragment implements ZCActivityLifecycle {
	
	/**
	 * Set by storeContext and null before it; database access, fragment transactions, colours,
	 * typefaces, the loading handler and analytics are all reached through it.
	 */
	MainActivity activity;
	/**
	 * Serves as the fragment tag and back stack name in transactions, and as the screen value of
	 * every custom analytics event sent from here.
	 */
	public static String NAME = "details";
	
		
	// Views
	View v;
	/**
	 * loadBlock appends its views here in this order: title bar, parent title line, button row,
	 * subtitle, lyric text and a bottom spacer.
	 */
	LinearLayout llContainer;
	LinearLayout llTextContainer;
	TextView llButtonPlay;
	TextView llButtonShare;
	TextView llButtonCopyToClip;
	/**
	 * View id given to the item's picture ImageView. DownloadImageTask receives it as text in
	 * params[1] and finds the view again with v.findViewById, so the two must stay equal.
	 */
	public static int IMG_PREFIX = 3000;
	public static int ZC_IMG_PREFIX = 4000;
	ZCScrollView sv;
	
	// Data
	public String idItem;
	/**
	 * Server id of the stream. loadBlock matches it against DB_COL_SRV_ID to find the stream
	 * record, and it forms the first half of the analytics item id.
	 */
	public String idStream;
	/**
	 * Shown as the small line under the title bar, and passed on unchanged to every details
	 * fragment opened with the arrows.
	 */
	public String parentTitle;
	/**
	 * Read in onDetach to decide which title the navigation bar returns to; it is copied forward
	 * to neighbouring details fragments.
	 */
	public String lastTitle;
	/**
	 * The six neighbour fields stay null until loadBlock finds the current item in
	 * selectedRecords. They are then filled from the entries just before and after it, so each is
	 * null at the ends of the list.
	 */
	public String idItemNext;
	public String idItemPrev;
	public String idStreamNext;
	public String idStreamPrev;
	/**
	 * Matched against the item record's DB_COL_EXTRA_6 column when loading, and sent as idStream
	 * in the view-count post.
	 */
	public String serverStreamId;
	public String serverStreamIdNext;
	public String serverStreamIdPrev;
	/**
	 * When true, loadBlock skips the arrows, title and parent title line, leaving the title bar
	 * empty, and logs the opening as DETAIL_PAGE_OPENED_FROM_LYRICS.
	 */
	public boolean enableAll = false;
	/**
	 * When true, the copy and share icons get size 30 and the copy/share colour, taken from the
	 * activity by day and from resources by night.
	 */
	public boolean isCopyShare = false;
	/**
	 * Ordered list that the arrows walk through. Each entry needs DB_COL_SRV_ID and DB_COL_EXTRA_6
	 * values, and the list must be set whenever enableAll is false.
	 */
	public ArrayList<HashMap<String, String>> selectedRecords;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		v = inflater.inflate(R.layout.fragment_details, container, false);
		MLog.log("indetails"+parentTitle);
		// storeContext must run first, since storeUIHandles and everything after it read activity;
		// loadLocal then builds the whole screen before the view is returned.
		storeContext();
		storeUIHandles();
		assignUIListeners();
		formatUI();
		loadLocal();

		// Interstitial
		Globals.INTERSTITIAL_CLIKS++;
		MLog.log("Inter Count : " + Globals.INTERSTITIAL_CLIKS
				+ " Inter Freq : " + Globals.INTERSTITIAL_FREQ);
		// INTERSTITIAL_CLIKS is global, so it counts detail openings across all instances. The
		// first opening only preloads the ad. Once the count reaches INTERSTITIAL_FREQ, a loaded
		// ad is shown and the count resets; otherwise a new load is requested on each further
		// opening until one is ready. With a frequency of 5, the fifth opening shows the ad if it
		// has loaded, and the following opening counts 1 and preloads again.
		if (Globals.INTERSTITIAL_CLIKS == 1) {
			// Preload ad
			if (!activity.mInterstitialAd.isLoaded()) {
				activity.requestNewInterstitial();
			}
		} else if (Globals.INTERSTITIAL_CLIKS >= Globals.INTERSTITIAL_FREQ) {
			if (activity.mInterstitialAd.isLoaded()) {
				Globals.INTERSTITIAL_CLIKS = 0;
				activity.mInterstitialAd.show();
			} else {
				activity.requestNewInterstitial();
			}
		}
		
		// Day/Night
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// bgColor is the activity's current day or night background, so the fragment's root
			// matches the rest of the screen.
			v.setBackgroundColor(activity.bgColor);
		}else {
			v.setBackgroundColor(activity.bgColor);
		}
		
		return v;
	}

	@Override
	public void onDetach() {
		// The navigation title goes back to the screen below. Search, Favourites and the app's
		// display name are replaced by parentTitle; any other non-empty lastTitle is used as is; a
		// null or empty lastTitle keeps whatever activity.tvTitle already shows.
		super.onDetach();
		
		// When the fragment is detached, set the navigation bar to the
		// previous title
		if(lastTitle !=null){
		if(lastTitle.length() > 0){
			if(lastTitle.equalsIgnoreCase("Search") ||lastTitle.equalsIgnoreCase("Favourites")|| lastTitle.equals(activity.getString(R.string.app_display_name))){
				activity.setNav(1, parentTitle);
			}else{
				activity.setNav(1, lastTitle);
			}
			
		}else{
			activity.setNav(1, activity.tvTitle.getText()
					.toString());
		}
		}else{
			activity.setNav(1, activity.tvTitle.getText()
					.toString());
		}
	}
	

	/**
	 * Builds the screen from the local database in three lookups: the stream by idStream, then
	 * exactly one item under that stream, then its pictures. Any failed lookup returns early after
	 * hiding the loading indicator, so only the inflated layout is left. After the views, it logs
	 * analytics and loads the picture and video thumbnail from disk or the network.
	 */
	public void loadBlock(int index) {

		// 1 shows the loading indicator and 0 hides it. The lookup exits and the end of this
		// method send 0.
		activity.handlerLoading.sendEmptyMessage(1);

		// The stream is found by record type and server id; only the first match is used.
		HashMap<String, String> recordIdQuery = new HashMap<String, String>();
		recordIdQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
		recordIdQuery.put(Globals.DB_COL_SRV_ID, idStream);
		ArrayList<HashMap<String, String>> streamRecords = null;
		if (activity.dbC != null) {
			if (activity.dbC.isOpen()) {
				activity.dbC.isAvailale();
				streamRecords = activity.dbC.retrieveRecords(recordIdQuery);
			}
		}

		// streamRecords stays null when the database handle is missing or closed, which takes the
		// same exit as an empty result.
		if (streamRecords == null || streamRecords.size() < 1) {
			activity.handlerLoading.sendEmptyMessage(0);
			return;
		}
		HashMap<String, String> streamRecord = streamRecords.get(0);
		String recordName = streamRecord.get(Globals.DB_COL_NAME);
		// Local primary key of the stream; items point to their stream through it in
		// DB_COL_FOREIGN_KEY.
		final String idStreamPrimary = streamRecord.get(Globals.DB_COL_ID);

		// Only the part before the first "::" is kept as the category name, for example
		// "Romantic::Old" becomes "Romantic". It is used in the view event and as streamName in
		// the wishlist event.
		if (recordName.contains("::")) {
			recordName = recordName.split("::")[0];
		}

		// A categories fragment still held by the manager is refreshed from the database here;
		// when none is found, nothing happens.
		FragmentCategories fc = (FragmentCategories) activity.fragMgr
				.findFragmentByTag(FragmentCategories.NAME);

		if (fc != null)
			fc.loadLocal();

		activity.setNav(1, parentTitle);

		/*
		 * Load the item record from DB
		 */
		HashMap<String, String> recordItemQ = new HashMap<String, String>();
		// All four columns must match: record type, the stream's primary key, serverStreamId in
		// EXTRA_6 and idItem as the server id.
		recordItemQ.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
		recordItemQ.put(Globals.DB_COL_FOREIGN_KEY, idStreamPrimary);
		recordItemQ.put(Globals.DB_COL_EXTRA_6, serverStreamId);
		recordItemQ.put(Globals.DB_COL_SRV_ID, idItem);

		ArrayList<HashMap<String, String>> recordCatalog = null;
		if (activity.dbC != null) {
			if (activity.dbC.isOpen()) {
				activity.dbC.isAvailale();
				recordCatalog = activity.dbC.retrieveRecords(recordItemQ);
			}
		}

		if (recordCatalog == null) {
			activity.handlerLoading
					.sendEmptyMessage(0);
			return;
		}
		// Zero matches and several matches both abort, because the screen shows exactly one item.
		if (recordCatalog.size() != 1) {
			activity.handlerLoading
					.sendEmptyMessage(0);
			return;
		}

		int width = Globals.SCREEN_WIDTH / 7;
		int sp = activity.dpToPixels(Globals.MARGIN);
		int elementID = ZC_IMG_PREFIX;

		/*
		 * Get first record only since one record is meant to represent one
		 * block only
		 */

		HashMap<String, String> catalogRecord0 = recordCatalog.get(0);

		String title;

		String text;
		String subTitle;

		// Columns read: DB_COL_TITLE for the title, DB_COL_SUB for the subtitle, DB_COL_CONTENT
		// for lyrics with "<br />" line breaks, EXTRA_2 for the video link and EXTRA_4 for the
		// favourite marker. content, url and favDB are dereferenced later without null checks, so
		// the record must carry them.
		title = catalogRecord0.get(Globals.DB_COL_TITLE);
		text = catalogRecord0.get(Globals.DB_COL_EXTRA_3);
		subTitle = catalogRecord0.get(Globals.DB_COL_SUB);

		String content = catalogRecord0.get(Globals.DB_COL_CONTENT);

		final String idItemPrimary = catalogRecord0.get(Globals.DB_COL_ID);
		// This local shadows the field, but since the query matched DB_COL_SRV_ID against the
		// field, both hold the same id.
		final String idItem = catalogRecord0.get(Globals.DB_COL_SRV_ID);
		String url = catalogRecord0.get(Globals.DB_COL_EXTRA_2);
		// The item counts as a favourite when this value contains "_"; the favourite button writes
		// "_" or "" back to the same column.
		final String favDB = catalogRecord0.get(Globals.DB_COL_EXTRA_4);
		MLog.log("Title = " + title);

		// All sizes derive from the screen. At 1080 wide: PIC_HEIGHT = 810, ELEMENT_MARGIN = 67
		// (1080/16 rounded down), PIC_WIDTH = 1080 - 134 = 946. At 1920 high, spacing is 192, so
		// the title bar's top padding is 67 + 19 = 86.
		final int PIC_HEIGHT = (Globals.SCREEN_WIDTH * 3) / 4;
		final int ELEMENT_MARGIN = Globals.SCREEN_WIDTH / 16;
		final int PIC_WIDTH = Globals.SCREEN_WIDTH - (2 * ELEMENT_MARGIN);
		int spacing = Globals.SCREEN_HEIGHT / 10;

		// Firebase
		Bundle bundle = new Bundle();
		// The item id is the two server ids joined by a dash, for example "12-345".
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, idStream + "-"
				+ idItem);
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, recordName);
		activity.mFirebaseAnalytics.logEvent(
				FirebaseAnalytics.Event.VIEW_ITEM, bundle);

		LinearLayout llTitleBar = new LinearLayout(activity.context);
		llTitleBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		llTitleBar.setOrientation(LinearLayout.HORIZONTAL);
		llTitleBar.setPadding(0, ELEMENT_MARGIN + spacing / 10, 0, 0);
		llTitleBar.setGravity(Gravity.CENTER);
		llContainer.addView(llTitleBar);

		if (!enableAll) {
			/*
			 * In app navigation
			 */

			// Previous button
			final TextView llButtonPrevious = new TextView(activity.context);
			// Weights 1, 6 and 1 split the bar into eight parts, so the title takes three
			// quarters: on 1080 pixels, roughly 135, 810 and 135.
			LinearLayout.LayoutParams lpButtonPrevious = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT);
			lpButtonPrevious.weight = 1;
			llButtonPrevious.setLayoutParams(lpButtonPrevious);
			llButtonPrevious.setTextAppearance(activity.context,
					android.R.style.TextAppearance_DeviceDefault_Large);
			llButtonPrevious.setTextColor(activity.tvColor);
			llButtonPrevious.setTypeface(activity.tfIcomoon);
			llButtonPrevious.setText(Character.toString(Globals.FONT_CHAR_LEFT));
			llButtonPrevious.setGravity(Gravity.CENTER);
			llTitleBar.addView(llButtonPrevious);

			// Category TV
			TextView llCat = new TextView(activity.context);
			llCat.setText(title);
			LinearLayout.LayoutParams lpCat = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT);
			lpCat.weight = 6;
			llCat.setLayoutParams(lpCat);
			llCat.setTextAppearance(activity.context,
					android.R.style.TextAppearance_DeviceDefault_Large);
			llCat.setTextColor(activity.tvColor);
			llCat.setEllipsize(TextUtils.TruncateAt.END);
			llCat.setGravity(Gravity.CENTER);
			llTitleBar.addView(llCat);

			final TextView llButtonNext = new TextView(activity.context);
			LinearLayout.LayoutParams lpButtonNext = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT);
			lpButtonNext.weight = 1;
			llButtonNext.setLayoutParams(lpButtonNext);
			llButtonNext.setTextAppearance(activity.context,
					android.R.style.TextAppearance_DeviceDefault_Large);
			llButtonNext.setTextColor(activity.tvColor);
			llButtonNext.setTypeface(activity.tfIcomoon);
			llButtonNext.setText(Character.toString(Globals.FONT_CHAR_RIGHT));
			llButtonNext.setGravity(Gravity.CENTER);
			llTitleBar.addView(llButtonNext);

			// Small line under the bar showing parentTitle; it uses the icon typeface like the
			// arrows.
			TextView llTitleText = new TextView(activity.context);
			LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleTextParams.setMargins(0, 0, 0, ELEMENT_MARGIN);
			llTitleText.setLayoutParams(titleTextParams);
			llTitleText.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
			llTitleText.setTextColor(activity.tvColor);
			llTitleText.setTypeface(activity.tfIcomoon);
			llTitleText.setPadding(0, 0, 0, activity.dpToPixels(3));
			llTitleText.setText(parentTitle);
			llTitleText.setGravity(Gravity.CENTER);
			llContainer.addView(llTitleText);

			// Linear search for the entry whose server id and EXTRA_6 both equal the current
			// record's. Its neighbours at i-1 and i+1 become previous and next. At either end the
			// arrow is made INVISIBLE rather than GONE, so it keeps its space and the title stays
			// centred. With three entries and the item at index 0, previous is hidden and next
			// points to index 1. With no match, both arrows stay visible and the neighbour fields
			// stay null.
			for (int i = 0; i < selectedRecords.size(); i++) {

				MLog.log("selected record in details::"+selectedRecords.get(i));

				if (selectedRecords.get(i).get(Globals.DB_COL_SRV_ID)
						.equals(idItem)
						&& selectedRecords.get(i)
								.get(Globals.DB_COL_EXTRA_6)
								.equals(catalogRecord0
										.get(Globals.DB_COL_EXTRA_6))) {

					if (i != 0) {
						idItemPrev = selectedRecords.get(i - 1).get(
								Globals.DB_COL_SRV_ID);
						// The same reference as idStream is stored, so the == test in the click
						// handler is true whenever this assignment has run.
						idStreamPrev = idStream;
						serverStreamIdPrev = selectedRecords.get(i - 1).get(
								Globals.DB_COL_EXTRA_6);
					}

					else
						llButtonPrevious.setVisibility(View.INVISIBLE);

					if (i != (selectedRecords.size() - 1)) {
						idItemNext = selectedRecords.get(i + 1).get(
								Globals.DB_COL_SRV_ID);
						idStreamNext = idStream;
						serverStreamIdNext = selectedRecords.get(i + 1).get(
								Globals.DB_COL_EXTRA_6);
					} else
						llButtonNext.setVisibility(View.INVISIBLE);
					break;
				}

			}

			llButtonPrevious.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					MLog.log("Previous Item : " + idItemPrev);
					
					Bundle bundle = new Bundle();
				  	bundle.putLong("level", 0);
				  	bundle.putString("character", "Previous");
				  	activity.mFirebaseAnalytics.logEvent("level_up", bundle);
					
					// popBackStack is asynchronous, so getView() below still returns this view
					// when the container id is read for the replacement.
					activity.fragMgr.popBackStack();

					// Same stream: one new details fragment replaces this one with the same list
					// and titles. Other branch: the stack is popped once more, then a FragmentList
					// for the neighbour's stream and a details fragment on top of it are pushed,
					// so Back returns to that list.
					if (idStreamPrev == idStream) {

						FragmentDetails frag = new FragmentDetails();
						frag.idItem = idItemPrev;
						frag.idStream = idStreamPrev;
						frag.serverStreamId = serverStreamIdPrev;
						frag.parentTitle = parentTitle;
						frag.selectedRecords = selectedRecords;
						frag.lastTitle = lastTitle;

						activity.fragMgr
								.beginTransaction()
								.add(((ViewGroup) getView().getParent()).getId(),
										frag, NAME).addToBackStack(NAME)
								.commit();
					} else {
						
						activity.fragMgr.popBackStack();
						
						FragmentList frag = new FragmentList();
						frag.idStream = idStreamPrev;

						activity.fragMgr
								.beginTransaction()
								.add(((ViewGroup) getView().getParent()).getId(),
										frag, FragmentList.NAME)
								.addToBackStack(FragmentList.NAME).commit();

						FragmentDetails frag2 = new FragmentDetails();
						frag2.idItem = idItemPrev;
						frag2.idStream = idStreamPrev;
						frag2.serverStreamId = serverStreamIdPrev;
						frag2.parentTitle = parentTitle;
						frag2.selectedRecords = selectedRecords;
						frag2.lastTitle = lastTitle;

						activity.fragMgr
								.beginTransaction()
								.add(((ViewGroup) getView().getParent()).getId(),
										frag2, FragmentDetails.NAME)
								.addToBackStack(FragmentDetails.NAME).commit();

					}

					// Events Custom
					Bundle bundleCustom = new Bundle();
					// The data value is the title of the item being left, because title belongs to
					// this fragment's record.
					bundleCustom.putString(
							Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
					bundleCustom.putString(
							Globals.CUSTOM_EVENT_PARAM_LOCATION,
							Globals.PREVIOUS_ITEM);
					bundleCustom.putString(
							Globals.CUSTOM_EVENT_PARAM_DATA, title);
					bundleCustom.putString(
							Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
					activity.mFirebaseAnalytics.logEvent(
							Globals.CUSTOM_EVENT_NAME, bundleCustom);

				}
			});

			llButtonNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					MLog.log("Next Item : " + idItemNext);
					
					Bundle bundle = new Bundle();
					bundle.putLong("level", 1);
					bundle.putString("character", "Next");
					activity.mFirebaseAnalytics.logEvent("level_up", bundle);

					activity.fragMgr.popBackStack();

					// Mirrors the previous button, using the next neighbour's fields.
					if (idStreamNext == idStream) {

						FragmentDetails frag = new FragmentDetails();
						frag.idItem = idItemNext;
						frag.idStream = idStreamNext;
						frag.parentTitle = parentTitle;
						frag.serverStreamId = serverStreamIdNext;
						frag.selectedRecords = selectedRecords;
						frag.lastTitle = lastTitle;

						activity.fragMgr
								.beginTransaction()
								.add(((ViewGroup) getView().getParent()).getId(),
										frag, NAME).addToBackStack(NAME)
								.commit();
					} else {
						
						activity.fragMgr.popBackStack();

						FragmentList frag = new FragmentList();
						frag.idStream = idStreamNext;

						activity.fragMgr
								.beginTransaction()
								.add(((ViewGroup) getView().getParent()).getId(),
										frag, FragmentList.NAME)
								.addToBackStack(FragmentList.NAME).commit();

						FragmentDetails frag2 = new FragmentDetails();
						frag2.idItem = idItemNext;
						frag2.idStream = idStreamNext;
						frag2.serverStreamId = serverStreamIdNext;
						frag2.parentTitle = parentTitle;
						frag2.selectedRecords = selectedRecords;
						frag2.lastTitle = lastTitle;

						activity.fragMgr
								.beginTransaction()
								.add(((ViewGroup) getView().getParent()).getId(),
										frag2, FragmentDetails.NAME)
								.addToBackStack(FragmentDetails.NAME).commit();

					}

					// Events Custom
					Bundle bundleCustom = new Bundle();
					// Logged with NEXT_ITEM and the title of the item being left.
					bundleCustom.putString(
							Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
					bundleCustom.putString(
							Globals.CUSTOM_EVENT_PARAM_LOCATION,
							Globals.NEXT_ITEM);
					bundleCustom.putString(
							Globals.CUSTOM_EVENT_PARAM_DATA, title);
					bundleCustom.putString(
							Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
					activity.mFirebaseAnalytics.logEvent(
							Globals.CUSTOM_EVENT_NAME, bundleCustom);

				}
			});
		}
		
		
		// Created even when the item has no picture, because the later picture loading refers to
		// it.
		ImageView iv = new ImageView(activity.context);

		// Picture present add here

		/*
		 * Load picture block from DB
		 */
		HashMap<String, String> recordPictureQuery = new HashMap<String, String>();
		recordPictureQuery.put(Globals.DB_COL_TYPE,
				Globals.DB_RECORD_TYPE_PICTURE);
		// Pictures hang off the item's local primary key; only the first one is used.
		recordPictureQuery.put(Globals.DB_COL_FOREIGN_KEY, idItemPrimary);
		ArrayList<HashMap<String, String>> pictures = null;
		if (activity.dbC.isOpen()) {
			activity.dbC.isAvailale();
			pictures = activity.dbC.retrieveRecords(recordPictureQuery);
		} 
		if (pictures.size() > 0) {

			HashMap<String, String> picture = pictures.get(0);

			LinearLayout llPictureContainer = new LinearLayout(activity.context);

			LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpContainer.setMargins(0, ELEMENT_MARGIN, 0, 0);
			llPictureContainer.setLayoutParams(lpContainer);
			llPictureContainer.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout rlPictureRelative = new RelativeLayout(
					activity.context);
			LinearLayout.LayoutParams lpPictureRelative = new LinearLayout.LayoutParams(
					PIC_WIDTH, PIC_HEIGHT);
			lpPictureRelative.setMargins(ELEMENT_MARGIN, 0, ELEMENT_MARGIN, 0);
			rlPictureRelative.setLayoutParams(lpPictureRelative);
			// The background colour shows as a one-pixel frame, because the image below is 2
			// pixels smaller than this layout and centred with 1-pixel margins.
			rlPictureRelative.setBackgroundColor(getResources().getColor(
					R.color.tv_text_color));

			llPictureContainer.addView(rlPictureRelative);

			RelativeLayout.LayoutParams lpPicture = new RelativeLayout.LayoutParams(
					PIC_WIDTH - 2, PIC_HEIGHT - 2);
			// -1 is RelativeLayout.TRUE, which turns the centring rule on.
			lpPicture.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			lpPicture.setMargins(1, 1, 1, 1);
			iv.setPadding(2, 2, 2, 2);
			iv.setLayoutParams(lpPicture);
			iv.setId(IMG_PREFIX);
			iv.setScaleType(ScaleType.CENTER_CROP);
			// The placeholder stays until a decoded bitmap replaces it.
			iv.setImageDrawable(getResources().getDrawable(
					R.mipmap.no_thumbnail));
			try {
				// setCropToPadding exists only from API 16; the version check and the
				// NoSuchMethodError catch both guard against older devices.
				if (android.os.Build.VERSION.SDK_INT >= 16)
					iv.setCropToPadding(true);

			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
			rlPictureRelative.addView(iv);

			
		}

		/*
		 * Load URL block from DB
		 */
		String videoLink = url;
		// The video link comes from the item's EXTRA_2 column; this URL query is made, but its
		// result is not read.
		HashMap<String, String> recordUrlQuery = new HashMap<String, String>();
		recordUrlQuery.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_URL);
		recordUrlQuery.put(Globals.DB_COL_FOREIGN_KEY, idItemPrimary);
		if (activity.dbC != null) {
			if (activity.dbC.isOpen()) {
				activity.dbC.isAvailale();
				activity.dbC.retrieveRecords(recordUrlQuery);
			}
		}

		// Social
		LinearLayout llSocialFavContainer = new LinearLayout(activity.context);
		llSocialFavContainer.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llSocialFavContainer.setOrientation(LinearLayout.HORIZONTAL);

		llSocialFavContainer
				.setPadding(0, ELEMENT_MARGIN, 0, ELEMENT_MARGIN);

		llContainer.addView(llSocialFavContainer);
		
		// The buttons added to this row, in order: favourite, play (only with a video link), copy
		// and share. Each has weight 1 and equal margins, so they share the width equally.
		View.OnClickListener listenerFavourite = null;
		
		final String streamName = recordName;

		// The icon shown decides the next action, so the starting icon has to reflect the stored
		// favourite state.
		final TextView llButtonFavourite = new TextView(activity.context);
		llButtonFavourite.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpFav = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		lpFav.weight = 1;
		lpFav.setMargins(ELEMENT_MARGIN, Globals.SPACING, ELEMENT_MARGIN, 0);
		llButtonFavourite.setTextAppearance(activity.context,
				android.R.style.TextAppearance_Material_Headline);
		llButtonFavourite.setTextColor(activity.tvColor);
		llButtonFavourite.setTypeface(activity.tfIcomoon);
		if (!(favDB.contains("_"))) {
			llButtonFavourite.setText(String
					.valueOf(Globals.FONT_CHAR_LIKE));
		} else {
			llButtonFavourite.setText(String
					.valueOf(Globals.FONT_CHAR_LIKED));
		}
		llButtonFavourite.setGravity(Gravity.LEFT);
		llButtonFavourite.setLayoutParams(lpFav);		

		listenerFavourite = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The current state is read from the icon's text, not from the database: true
				// means the item is a favourite now and the click removes it.
				Boolean toggler = false;

				if (llButtonFavourite.getText().toString()
						.equals(Character.toString(Globals.FONT_CHAR_LIKED)))
					toggler = true;

				HashMap<String, String> query = new HashMap<String, String>();
				// The update is keyed by the local primary key only, so exactly this item row
				// changes.
				query.put(Globals.DB_COL_ID, idItemPrimary);

				HashMap<String, String> updateRecord = new HashMap<String, String>();
				if (toggler) {
					updateRecord.put(Globals.DB_COL_EXTRA_4, "");
					
				} else {
					updateRecord.put(Globals.DB_COL_EXTRA_4, "_");
				}
				

				// The icon, toast and events change only when the database is open; otherwise the
				// click does nothing.
				if (activity.dbC != null) {
					if (activity.dbC.isOpen()) {
						activity.dbC.isAvailale();
						activity.dbC.updateRecord(updateRecord, query);
						if (toggler) {
							llButtonFavourite.setText(Character.toString(Globals.FONT_CHAR_LIKE));
							Toast.makeText(activity,"Removed from Favourites",Toast.LENGTH_SHORT).show();

							// Events Custom
							Bundle bundle = new Bundle();
							bundle.putString(
									Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
							bundle.putString(
									Globals.CUSTOM_EVENT_PARAM_LOCATION,
									Globals.REMOVE_FROM_FAV_DETAILS);
							bundle.putString(
									Globals.CUSTOM_EVENT_PARAM_DATA, title);
							bundle.putString(
									Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
							activity.mFirebaseAnalytics.logEvent(
									Globals.CUSTOM_EVENT_NAME, bundle);
						} else {
							
							// Adding logs the standard wishlist event with category, item id, name
							// and quantity 1, and then the custom add event.
							Bundle bundle = new Bundle();
							
							// Category
							bundle.putString(
									FirebaseAnalytics.Param.ITEM_CATEGORY,
									streamName);

							// ID
							bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
									idStream + "-" + idItem);

							// Name
							bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
									title);

							// Quantity
							bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);

							FirebaseAnalytics.getInstance(activity).logEvent(
									FirebaseAnalytics.Event.ADD_TO_WISHLIST,
									bundle);
							
							Toast.makeText(activity,"Added to Favourites",Toast.LENGTH_SHORT).show();
							llButtonFavourite.setText(Character.toString(Globals.FONT_CHAR_LIKED));

							// Events Custom
							Bundle bundleCustom = new Bundle();
							bundleCustom.putString(
									Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
							bundleCustom.putString(
									Globals.CUSTOM_EVENT_PARAM_LOCATION,
									Globals.ADD_TO_FAV_DETAILS);
							bundleCustom.putString(
									Globals.CUSTOM_EVENT_PARAM_DATA, title);
							bundleCustom.putString(
									Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
							activity.mFirebaseAnalytics.logEvent(
									Globals.CUSTOM_EVENT_NAME, bundleCustom);
						}

					}

				}

			}
		};
		
		
		llButtonFavourite.setOnClickListener(listenerFavourite);

		llSocialFavContainer.addView(llButtonFavourite);

		// Videos present add here

		String ID = "";

		// Only a non-empty link gives a play button and a YouTube thumbnail. An empty link leaves
		// ID empty, so urlPictFinal is just the prefix and postfix.
		if (videoLink.length() > 0) {
			
			// Extract the YouTube video id from the link
			if(videoLink.contains("v=") && videoLink.toLowerCase().contains("youtube")){
				ID = videoLink.substring(videoLink.indexOf("v=")+2);
				if (ID.contains("&"))
					ID = ID.substring(0, ID.indexOf("&"));
				else if (ID.contains("#"))
					ID = ID.substring(0, ID.indexOf("#"));
				MLog.log("ID Video requiredString : " + ID);
				if(ID.equals("")){
					ID = videoLink;
				}
			}else{
				ID = videoLink;
			}

			// Kept in a field that is null in each new instance, so the later null check adds it
			// only when a link was found.
			llButtonPlay = new TextView(activity.context);
			llButtonPlay.setGravity(Gravity.CENTER_HORIZONTAL);

			LinearLayout.LayoutParams lpVideoButton = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			lpVideoButton.weight = 1;
			lpVideoButton.setMargins(ELEMENT_MARGIN, Globals.SPACING,
					ELEMENT_MARGIN, 0);
			llButtonPlay.setTextAppearance(activity.context,
					android.R.style.TextAppearance_Material_Headline);
			llButtonPlay.setTextColor(activity.tvColor);
			llButtonPlay.setTypeface(activity.tfIcomoonFeather);
			llButtonPlay.setText(Character
					.toString(Globals.FONT_CHAR_PLAY_YOUTUBE));
			llButtonPlay.setGravity(Gravity.CENTER_HORIZONTAL);
			llButtonPlay.setLayoutParams(lpVideoButton);

			llButtonPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// FragmentPlayer is added on top of R.id.flMain with this item's ids and
					// "Songs" as its return title, and playEnabled set.
					FragmentTransaction ft = activity.fragMgr
							.beginTransaction();

					FragmentPlayer frag = new FragmentPlayer();
					frag.idStream = idStream;
					frag.idItem = idItem;
					frag.serverStreamId = serverStreamId;
					frag.lastTitle = "Songs";
					frag.playEnabled = true;

					ft.add(R.id.flMain, frag, FragmentPlayer.NAME)
							.addToBackStack(FragmentPlayer.NAME).commit();

					// Events Custom
					bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN,
							NAME);
					// This reuses the outer bundle that already carried the VIEW_ITEM parameters,
					// so the custom event also contains the item id, name and category keys.
					bundle.putString(
							Globals.CUSTOM_EVENT_PARAM_LOCATION,
							Globals.SONG_PLAY_FROM_DETAIL_GUIDE);
					bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA,
							title);
					bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID,
							Globals.PID);
					activity.mFirebaseAnalytics.logEvent(
							Globals.CUSTOM_EVENT_NAME, bundle);

				}
			});

		}

		if (llButtonPlay != null)
			llSocialFavContainer.addView(llButtonPlay);

		// Share button present add here

		llButtonShare = new TextView(activity.context);
		llButtonShare.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpShareButton = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		lpShareButton.weight = 1;
		lpShareButton.setMargins(ELEMENT_MARGIN, Globals.SPACING,
				ELEMENT_MARGIN, 0);
		llButtonShare.setLayoutParams(lpShareButton);
		llButtonShare.setTextAppearance(activity.context,
				android.R.style.TextAppearance_Material_Headline);
		llButtonShare.setTypeface(activity.tfIcomoon);
		llButtonShare.setText(String.valueOf(Globals.FONT_CHAR_SHARE));
		llButtonShare.setGravity(Gravity.RIGHT);
		
		// Three styles: plain text colour when isCopyShare is off; otherwise size 30 with the
		// activity's copy/share colour by day or the resource colour by night.
		if (!isCopyShare) {
			llButtonShare.setTextColor(activity.tvColor);
		} else if (activity.isDay) {
			llButtonShare.setTextColor(activity.copy_share_color);
			llButtonShare.setTextSize(30);
		} else {
			llButtonShare.setTextColor(getResources().getColor(
					R.color.copy_share));
			llButtonShare.setTextSize(30);
		}
		
		// Large thumbnail address built from the video id, later used as the share image.
		final String urlPictFinal = Globals.YOUTUBE_TH_PREFIX + ID + Globals.YOUTUBE_TH_POSTFIX_LARGE;
		// Lyrics use "<br />" as the line break; they are turned into newlines for sharing,
		// copying and display.
		final String contentStr = content.replace("<br />", "\n");
		
		// Copy to clipboard
		llButtonCopyToClip = new TextView(activity.context);
		llButtonCopyToClip.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lpClipButton = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lpClipButton.weight = 1;
		lpClipButton.setMargins(ELEMENT_MARGIN, Globals.SPACING, ELEMENT_MARGIN, 0);
		llButtonCopyToClip.setTextAppearance(activity.context, android.R.style.TextAppearance_Material_Headline);
		llButtonCopyToClip.setTypeface(activity.tfIcoMoon1);
		llButtonCopyToClip.setText(Character.toString(Globals.FONT_CHAR_COP_TO_CLIPBOARD));
		llButtonCopyToClip.setGravity(Gravity.CENTER_HORIZONTAL);
		llButtonCopyToClip.setTextColor(activity.tvColor); 
		llButtonCopyToClip.setLayoutParams(lpClipButton);
		
		if (!isCopyShare) {
			llButtonCopyToClip.setTextColor(activity.tvColor);
		} else if (activity.isDay) {
			llButtonCopyToClip.setTextColor(activity.copy_share_color);
			llButtonCopyToClip.setTextSize(30);
		} else {
			llButtonCopyToClip.setTextColor(getResources().getColor(R.color.copy_share));
			llButtonCopyToClip.setTextSize(30);
		}
		
		final String finalContent = content.replace("<br />", "\n");
		final String videoLinkFinal = videoLink;
		
		llButtonCopyToClip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

		// The lookup value is the title column of the first stored record of type
		// DB_RECORD_TYPE_MAC_ADDRESS; it is then matched in the invites collection.
		HashMap<String, String> query = new HashMap<String, String>();
		query.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MAC_ADDRESS);
		
		if (activity.dbC != null) {
			if (activity.dbC.isOpen()) {
				activity.dbC.isAvailale();
				ArrayList<HashMap<String, String>> result = activity.dbC.retrieveRecords(query);
				MLog.log("result+++++++++"+result);
				query = result.get(0);
			}
			
		}
		
		
		String usermac = query.get(Globals.DB_COL_TITLE);
		MLog.log("usermac address+++++++++++++++++++++"+usermac);
		  // The Firestore query runs asynchronously, and its listener runs on the main thread, so
		  // it may touch views and start dialogs directly.
		  activity.firestore.collection(Globals.FIRESTORE_TABLE_NAME_INVITES) 
		  .whereEqualTo(Globals.CUSTOM_MAC, usermac.toString())
		  .get()
		  
		  .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {			 
	       @Override
	       public void onComplete(@NonNull Task<QuerySnapshot> task) {
	           // A reply after the user has left this screen is dropped.
	           if (!isAdded())
	        	   return;
	           if (task.isSuccessful()) {
	               // Each returned document whose CUSTOM_MAC equals the local value copies the
	               // same text and shows a toast. The clip holds the lyrics, "Video Link : " with
	               // the link, SHARE_CONTENT and the download line, separated by blank lines.
	               for (DocumentSnapshot document : task.getResult()) {
	                   String CtC = document.getString(Globals.CUSTOM_MAC);
	                   if(CtC.equals(usermac)){
	                	   Log.d("ContentValues", "User Exists");  
	                	   ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
	                   	   ClipData clip = ClipData.newPlainText("text", finalContent+"\n\n"+"Video Link : "+videoLinkFinal+"\n\n"+Globals.SHARE_CONTENT + "\n\n" + "Click Here to Download : " + Globals.APP_LINK); 
	                   	   clipboard.setPrimaryClip(clip);
	                   	   Toast.makeText(activity.context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
	                   	// Events Custom
	        			Bundle bundle1 = new Bundle();
	        			bundle1.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
	        			bundle1.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.COPIED_TO_CLIPBOARD);
	        			bundle1.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
	        			bundle1.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
	        			activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle1);
	                   }
	               }
	           } 
	           
	           
	           // Only a successful query with no documents leads to the invite dialog; a failed
	           // query shows neither the copy nor the dialog.
	           if(task.isSuccessful() && task.getResult().size() == 0) 
	           
	           {
	        	   
	        	   AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	   			String message = Globals.CTC_MSG_PREFIX + Globals.MSG_POSTFIX;
	   			builder.setMessage(message);
	   			builder.setTitle(Globals.ALERT_COPY_TO_CLIPBOARD);
	   			
	   			// Set an EditText view to get user input
	   			final EditText input = new EditText(activity.context);
	   			// The name typed here is passed to the contact picker; sentence capitalisation is
	   			// turned on.
	   			input.setInputType(InputType.TYPE_CLASS_TEXT
	   					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	   			LinearLayout.LayoutParams lpet = new LinearLayout.LayoutParams(
	   					LinearLayout.LayoutParams.WRAP_CONTENT,
	   					LinearLayout.LayoutParams.WRAP_CONTENT);
	   			input.setLayoutParams(lpet);
	   			input.setHint(Globals.EDIT_TEXT_MSG);
	   			builder.setView(input);

	   			// Positive(invite) button
	   			builder.setPositiveButton(Globals.ALERT_INVITE,
	   					new DialogInterface.OnClickListener() {

	   						@Override
	   						public void onClick(DialogInterface dialog,
	   								int which) {
	   							// A blank name only shows a toast, and the dialog closes as usual
	   							// when a button is pressed.
	   							if (input.length() == 0) {
	   								Toast.makeText(activity, Globals.NAME_BLANK_MSG, Toast.LENGTH_SHORT).show();
	   								
	   							}
	   							else {
	   								
	   					    	   // On API 23 and above, READ_CONTACTS is requested when missing,
	   					    	   // and onRequestPermissionsResult opens the picker once the user
	   					    	   // answers; else the picker opens right away.
	   					    	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	   									if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS)
	   										    == PackageManager.PERMISSION_GRANTED) {
	   									    MLog.log("Permission Read contacts is granted");
	   									} else {
	   										requestPermissions(
	   												new String[]{Manifest.permission.READ_CONTACTS},
	   												0);
	   									}
	   									}
	   					    	   // Stored on the activity, because the permission answer arrives
	   					    	   // later in onRequestPermissionsResult, which reads it from
	   					    	   // there.
	   					    	   activity.userName = input.getText().toString();
	   					    	   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
	   					    	   		|| activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
	   					    	   	activity.contactMultiPicker(activity.userName);
	   					    	   
	   					    	// Events Custom
	   							Bundle bundle1 = new Bundle();
	   							bundle1.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
	   							bundle1.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.CONFIRM_TO_INVITE_COPY);
	   							bundle1.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
	   							bundle1.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
	   							activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle1);
	   					    	   
	   						}
	   					}

	   			});

	   			// Negative(cancel) button
	   			builder.setNegativeButton(Globals.CANCEL,
	   					new DialogInterface.OnClickListener() {

	   						@Override
	   						public void onClick(DialogInterface dialog,int which) {
	   							
	   							// Events Custom
	   							Bundle bundle2 = new Bundle();
	   							bundle2.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
	   							bundle2.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.CANCEL_TO_INVITE_COPY);
	   							bundle2.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
	   							bundle2.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
	   							activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle2);
	   							
	   						}
	   					});
	   			AlertDialog dialog = builder.create();
	   			dialog.show();
	   			// getButton returns the buttons only after show(), so the colouring has to come
	   			// after it.
	   			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_gray));
	   			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_gray));
	   			
	   			
	           }
	        }
	       
	       
		  });
			}
		});

		llSocialFavContainer.addView(llButtonCopyToClip);
		llSocialFavContainer.addView(llButtonShare);
				
		llButtonShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Same local lookup and Firestore check as the copy button; only the action taken
				// on a match differs.
				HashMap<String, String> query = new HashMap<String, String>();
				query.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MAC_ADDRESS);
				
				if (activity.dbC != null) {
					if (activity.dbC.isOpen()) {
						activity.dbC.isAvailale();
						ArrayList<HashMap<String, String>> result = activity.dbC.retrieveRecords(query);
						MLog.log("result+++++++++"+result);
						query = result.get(0);
					}
					
				}
				String usermac = query.get(Globals.DB_COL_TITLE);
				MLog.log("usermac address+++++++++++++++++++++"+usermac);
				  activity.firestore.collection(Globals.FIRESTORE_TABLE_NAME_INVITES) 
				  .whereEqualTo(Globals.CUSTOM_MAC, usermac.toString())
				  .get()
				  
				  .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {

				       @Override
				       public void onComplete(@NonNull Task<QuerySnapshot> task) {
				           // A reply after the user has left this screen is dropped.
				           if (!isAdded())
				        	   return;
				           // One share is started for each matching invite document. Subtitle and
				           // title order follows SHOW_SUBTITLE_TOP, and the video line and the
				           // video's thumbnail are added only for a non-empty link; without one
				           // the share is text only.
				           if (task.isSuccessful()) {
				               for (DocumentSnapshot document : task.getResult()) {
								document.getString(Globals.CUSTOM_MAC);
								
								// With a link, the text and the thumbnail address go to
								// ShareImageTask as {address, message}, in the order it expects.
								// With SHOW_SUBTITLE_TOP set, the message is subtitle, title,
								// lyrics, "Video Link : " line, SHARE_CONTENT and the download
								// line, separated by blank lines.
								if (!(videoLinkFinal.equals(""))) {

									String message = "";
									if (Globals.SHOW_SUBTITLE_TOP) {
										message = subTitle + "\n\n";
										message += (title + "\n\n");

									} else {
										message = title + "\n\n";
										message += (subTitle + "\n\n");
									}
									message += (contentStr + "\n\n");
									
									if(!videoLinkFinal.equals("")){
										message += "Video Link : "+videoLinkFinal+ "\n\n";
									}

									message += (Globals.SHARE_CONTENT + "\n\n");
									message += ("Click Here to Download : " + Globals.APP_LINK);
									
									String[] shareParams = {urlPictFinal, message};
									new ShareImageTask().execute(shareParams);
								} else {
									
									String message = "";
									if (Globals.SHOW_SUBTITLE_TOP) {
										message = subTitle + "\n\n";
										message += (title + "\n\n");

									} else {
										message = title + "\n\n";
										message += (subTitle + "\n\n");
									}
									message += (contentStr + "\n\n");
									
									if(!videoLinkFinal.equals("")){
										message += "Video Link : "+videoLinkFinal+ "\n\n";
									}

									message += (Globals.SHARE_CONTENT + "\n\n");
									message += ("Click Here to Download : " + Globals.APP_LINK);

									// Make a Share
									try {
										// Text-only share through a chooser titled with the song
										// title. startActivity throws IllegalStateException once
										// the fragment is detached, and that case is caught.
										Intent share = new Intent(
												android.content.Intent.ACTION_SEND);
										share.putExtra(Intent.EXTRA_SUBJECT, title);
										// For Text Only
										share.setType("text/plain");
										share.putExtra(Intent.EXTRA_TEXT, message);
										MLog.log("Message : " + message);
										startActivity(Intent.createChooser(share,
												title));

									} catch (IllegalStateException ise) {
										ise.printStackTrace();
									}
								}
								
				               }
				           } 
				           
				           
				           if(task.isSuccessful() && task.getResult().size() == 0) 
				           
				           {
				        	   // Same invite dialog as the copy path, with the share title,
				        	   // message prefix and share event names.
				        	   AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle(Globals.ALERT_SHARE);
								String message = Globals.SHARE_MSG_PREFIX + Globals.MSG_POSTFIX;
								builder.setMessage(message);

								// Set an EditText view to get user input
								final EditText input = new EditText(activity.context);
								input.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
								LinearLayout.LayoutParams lpet = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								input.setLayoutParams(lpet);
								input.setHint(Globals.EDIT_TEXT_MSG);
								builder.setView(input);

								// Positive(invite) button
								builder.setPositiveButton(Globals.ALERT_INVITE,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												if (input.length() == 0) {
													Toast.makeText(activity, Globals.NAME_BLANK_MSG, Toast.LENGTH_SHORT).show();
													
												}
												else {
													
									    	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
													if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS)
														    == PackageManager.PERMISSION_GRANTED) {
													    MLog.log("Permission Read contacts is granted");
													} else {
														requestPermissions(
																new String[]{Manifest.permission.READ_CONTACTS},
																0);
													}
													}
									    	   // As in the copy dialog, the picker opens here only
									    	   // when the permission is already held or not needed;
									    	   // otherwise onRequestPermissionsResult opens it.
									    	   activity.userName = input.getText().toString();
									    	   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
									    	   		|| activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
									    	   	activity.contactMultiPicker(activity.userName);
									    	   
									    	// Events Custom
											Bundle bundle = new Bundle();
											bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
											bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.CONFIRM_TO_INVITE_SHARE);
											bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
											bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
											activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
									    	   
												}
											}

								});

								// Negative(cancel) button
								builder.setNegativeButton(Globals.CANCEL,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// Events Custom
												Bundle bundle = new Bundle();
												bundle.putString(
														Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
												bundle.putString(
														Globals.CUSTOM_EVENT_PARAM_LOCATION,
														Globals.CANCEL_TO_INVITE_SHARE);
												bundle.putString(
														Globals.CUSTOM_EVENT_PARAM_DATA, title);
												bundle.putString(
														Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
												activity.mFirebaseAnalytics.logEvent(
														Globals.CUSTOM_EVENT_NAME, bundle);
											}
										});

								AlertDialog dialog = builder.create();
								dialog.show();
								dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_gray));
								dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_gray));
				        	   
				        	   
				           }
				        }
				        
		});
			}
		});

		// Events Custom
		if (!enableAll) {
			// The open event also reuses the shared bundle, which still holds the VIEW_ITEM
			// parameters logged earlier.
			bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
			bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
					Globals.DETAIL_PAGE_OPENED);
			bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
			bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
			activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME,
					bundle);
		} else {
			bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
			bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION,
					Globals.DETAIL_PAGE_OPENED_FROM_LYRICS);
			bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
			bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
			activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME,
					bundle);
		}

		// Subtitle present add here
	
			TextView tvSub = new TextView(activity.context);
			 // The subtitle always takes exactly two lines of height, whatever its length.
			 tvSub.setTextAppearance(activity.context,
			 android.R.style.TextAppearance_DeviceDefault_Medium);
			 tvSub.setTextColor(activity.tvColor);
			 tvSub.setText(subTitle);
			 tvSub.setPadding(ELEMENT_MARGIN, ELEMENT_MARGIN, ELEMENT_MARGIN,
			 0);
			 tvSub.setLineSpacing(0f, 1.2f);
			 tvSub.setLines(2);
			
			 llContainer.addView(tvSub);
		

		String contentText = content.replace("<br />", "\n");

		/*
		 * Description containing TextView which will display the contents from
		 * DB
		 */
		TextView tvContent = new TextView(activity.context);
		// Main lyric block with 1.5 line spacing and twice the usual bottom padding.
		tvContent.setTextAppearance(activity.context,
				android.R.style.TextAppearance_DeviceDefault_Medium);
		tvContent.setTextColor(activity.tvColor);
		tvContent.setText(contentText);
		tvContent.setPadding(ELEMENT_MARGIN, Globals.SPACING, ELEMENT_MARGIN,
				Globals.SPACING * 2);
		tvContent.setLineSpacing(0f, 1.5f);
		llContainer.addView(tvContent);

		// load picture from server in case not found in local storage

		if (pictures.size() > 0) {

			// The cached picture lives at STORAGE_PATH plus the stored file name, and is
			// downloaded from UPLOADS plus that name. A file of 10 bytes or less counts as broken
			// and is deleted before downloading again. A decodable file is shown at once. An
			// undecodable one is deleted and downloaded again, and the method returns early.
			HashMap<String, String> picture = pictures.get(0);
			String filename = picture.get(Globals.DB_COL_PATH_ORIG);
			String filePath = Globals.STORAGE_PATH + filename;
			String downloadPath = Globals.UPLOADS + "/" + filename;

			// Call to download function
			String[] params = new String[3];
			params[0] = downloadPath;
			// Order expected by DownloadImageTask: address, view id as text, file name. Any other
			// count of parameters makes it return nothing.
			params[1] = IMG_PREFIX + "";
			params[2] = filename;

			MLog.log("File path " + filePath);
			// The indicator is hidden before decoding starts; the downloads below do not show it
			// again.
			activity.handlerLoading
					.sendEmptyMessage(0);
			try {
				File f = new File(filePath);
				if (f.exists()) {
					MLog.log("File path exists");
					if (f.length() > 10) {
						ImageProcessingFunctions ipf = new ImageProcessingFunctions();
						Bitmap bmpMain = ipf.decodeSampledBitmapFromFile(
								filePath, Globals.IMG_TH_MAX_SIZE,
								Globals.IMG_TH_MAX_SIZE);

						if (bmpMain != null) {
							iv.setImageBitmap(bmpMain);
							iv.setScaleType(ScaleType.CENTER_CROP);
							if (android.os.Build.VERSION.SDK_INT >= 16)
								iv.setCropToPadding(true);
						}

						else {
							// Corrupted file
							f.delete();
							new DownloadImageTask().execute(params);
							// An undecodable file is deleted and downloaded again, and the method
							// returns here, before the bottom spacer is added.
							return;
						}
					} else {
						// Download picture from server
						f.delete();
						new DownloadImageTask().execute(params);
					}
				} else {
					// Download picture from server
					new DownloadImageTask().execute(params);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		// The YouTube thumbnail is cached under the video id as its file name. When it already
		// decodes, nothing further is done with it here.
		if (ID.length() > 0) {
						
			String filename = ID;
			String filePath = Globals.STORAGE_PATH + filename;
			String downloadPath = Globals.YOUTUBE_TH_PREFIX+ID+Globals.YOUTUBE_TH_POSTFIX;

			// Call to download function
			String[] params = new String[3];
			params[0] = downloadPath;
			// Twice IMG_PREFIX (6000 with its initial value), a different id from the item
			// picture's, so the picture view is not looked up for this download.
			params[1] = (2*IMG_PREFIX) + "";			
			params[2] = filename;

			MLog.log("File path " + filePath);
			try {
				File f = new File(filePath);
				if (f.exists()) {
					MLog.log("File path exists");
					if (f.length() > 10) {
						ImageProcessingFunctions ipf = new ImageProcessingFunctions();
						Bitmap bmpMain = ipf.decodeSampledBitmapFromFile(
								filePath, Globals.IMG_TH_MAX_SIZE,
								Globals.IMG_TH_MAX_SIZE);

						if (bmpMain == null) {
							// Corrupted file
							f.delete();
							new DownloadImageTask().execute(params);
						}
					} else {
						// Download picture from server
						f.delete();
						new DownloadImageTask().execute(params);
					}
				} else {
					// Download picture from server
					new DownloadImageTask().execute(params);
				}
			} catch (OutOfMemoryError e) {
			}
		}

		
		// 30 dp spacer so the last line of lyrics is not flush with the bottom of the scroll area.
		final View marginView = new View(activity.context);
		marginView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, activity
						.dpToPixels(30)));
		llContainer.addView(marginView);

		activity.handlerLoading.sendEmptyMessage(0);

	}


	/**
	 * The view-count post starts in the background first, IS_CLICKED on activity.zc is cleared,
	 * then loadBlock builds the screen synchronously.
	 */
	void loadLocal() {

		new PostViewTask().execute();
		activity.zc.IS_CLICKED = false;
		
		loadBlock(0);
	}

	/**
	 * Sends one view-count post for this item; the response is only logged, and every exception is
	 * swallowed, so a failed post never affects the screen.
	 */
	class PostViewTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Connection and socket timeouts are double LaunchActivity's values.
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					LaunchActivity.CONN_TIMEOUT*2);
			HttpConnectionParams.setSoTimeout(httpParameters,
					LaunchActivity.SOCK_TIMEOUT*2);

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost request = new HttpPost(Globals.API_POST_VIEW);

			// For project "P", stream "S" and item "I", this gives [{"idProject": "P", "idStream":
			// "S", "idItem": "I"}], sent as the single form field "params".
			String requestJson = "[{" + "\"idProject\": \"" + Globals.PID + "\", "
					+ "\"idStream\": \"" + serverStreamId + "\", "
					+ "\"idItem\": \"" + idItem + "\"" + "}]";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("params", requestJson));

			MLog.log("Stream Post View API=" + requestJson);
			
			String responseString = null;
			try {
				request.setEntity(new UrlEncodedFormEntity(
						nameValuePairs));
				// The whole response body is read into memory and turned into a string only for
				// logging.
				HttpResponse response = client.execute(request);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				responseString = out.toString();
				MLog.log(responseString);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				
			}
			
			if(responseString!=null){
				MLog.log("Post View Response : "+responseString);				
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}
		
		
	}
	
	/*
	 * To load the image in background from server
	 */
	class DownloadImageTask extends AsyncTask<String, String, Bitmap> {

		/**
		 * url, filename and id are set in doInBackground and read in onPostExecute. AsyncTask
		 * makes background writes visible to onPostExecute, so no extra locking is needed.
		 */
		String url;
		String filename;
		int id;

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
			filename = params[2];
			// The view id travels as text, for example "3000" for the item picture.
			id = Integer.parseInt(params[1]);

			ImageProcessingFunctions ipf = null;
			MLog.log("Background Params : " + params);
			Bitmap bmp = null;
			try {
				ipf = new ImageProcessingFunctions();
				// The image is fetched from the address and downsampled to about IMG_TH_MAX_SIZE
				// on each side; running out of memory gives null.
				bmp = ipf.decodeSampledBitmapFromStream(params[0],
						Globals.IMG_TH_MAX_SIZE,
						Globals.IMG_TH_MAX_SIZE);
			} catch (OutOfMemoryError e) {

			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// A failed download neither changes the view nor writes a file, so the next opening
			// tries again.
			if (result == null) {
				return;
			}
			// The view is searched in this fragment's root v; when no view has the id, the bitmap
			// is still cached to disk.
			ImageView iv = (ImageView) v.findViewById(id);
			if (iv != null) {
				try {
					iv.setImageBitmap(result);

					iv.setScaleType(ScaleType.CENTER_CROP);
					if (android.os.Build.VERSION.SDK_INT >= 16)
						iv.setCropToPadding(true);
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}

			}

			// From here on, filename holds the full storage path.
			filename = Globals.STORAGE_PATH + filename;
			MLog.log("Writing to file path " + filename);

			FileOutputStream out = null;

			try {
				out = new FileOutputStream(filename);
				// PNG is lossless, so the quality argument has no effect. This file is what
				// loadBlock decodes on later openings.
				result.compress(Bitmap.CompressFormat.PNG, 100, out);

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

	@Override
	public void storeContext() {
		// getActivity() is null before attachment, so this must run from onCreateView or later.
		activity = (MainActivity) getActivity();
	}

	@Override
	public void storeUIHandles() {
		// The ids must exist in R.layout.fragment_details, since these casts and lookups run
		// against the inflated v.
		llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
		llTextContainer = (LinearLayout) v.findViewById(R.id.llTextContainer);
		sv = (ZCScrollView) v.findViewById(R.id.sv);
	}

	@Override
	public void assignUIListeners() {

	}

	@Override
	public void formatUI() {

	}

	/**
	 * Shares an image with text. It shows the loading indicator, downloads the thumbnail at
	 * IMG_DETAIL_MAX_SIZE, writes it to a file through getBitmapFromDrawable and sends ACTION_SEND
	 * straight to startActivity, without a chooser.
	 */
	class ShareImageTask extends AsyncTask<String, String, Bitmap> {

		String pictureUrl;
		String content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Every exit from onPostExecute sends 0 to hide this indicator again.
			activity.handlerLoading
					.sendEmptyMessage(1);

		}

		@Override
		protected Bitmap doInBackground(String... params) {

			if (params == null)
				return null;
			// Exactly two parameters are required: the picture address, then the message.
			if (params.length != 2)
				return null;

			pictureUrl = params[0];
			content = params[1];

			Bitmap result = null;
			try {
				ImageProcessingFunctions ipf = new ImageProcessingFunctions();
				result = ipf.decodeSampledBitmapFromStream(pictureUrl,
						Globals.IMG_DETAIL_MAX_SIZE,
						Globals.IMG_DETAIL_MAX_SIZE);
			} catch (OutOfMemoryError e) {
				return null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// A failed download cancels the share entirely, so the user gets no text-only share
			// either.
			if (result == null) {
				activity.handlerLoading
						.sendEmptyMessage(0);
				return;
			}

			String message = content + "\n\n";
			// Make a Share
			try {
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_SUBJECT, Globals.SHARE_SUBJECT);
				// May return null if the file cannot be written; the share is still sent, just
				// with a null stream extra.
				Uri imageUri = getBitmapFromDrawable(result);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, imageUri);
				share.putExtra(Intent.EXTRA_TEXT, message);

				MLog.log("Message : " + message);

				startActivity(share);

			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			}

			activity.handlerLoading
					.sendEmptyMessage(0);

		}
	}

	/**
	 * Runs for any request code and any answer. The contact picker is opened with the name
	 * entered in the invite dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults){
		// The picker name is the one the invite dialog stored on the activity just before asking
		// for the permission.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		activity.contactMultiPicker(activity.userName);
		// Events Custom
		Bundle bundle = new Bundle();
		bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
		bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.AFTER_ACCESS_ALLOWED);
		bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "contact_picker_opened");
		bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
		activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
	}
	
	/**
	 * Writes the bitmap as a PNG in the app's external Pictures directory and returns a URI that
	 * other apps can open. It returns null when writing fails.
	 */
	public Uri getBitmapFromDrawable(Bitmap bmp1) {

		// Store image in the app's external pictures directory
		Uri bmpUri = null;
		try {

			// The file name is the app label without spaces plus the current time in milliseconds,
			// for example "MyApp<millis>.png", so each share gets a new file.
			File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),activity.getString(activity.getApplicationInfo().labelRes).replace(" ", "") + Calendar.getInstance().getTimeInMillis() + ".png");
			
			FileOutputStream out = new FileOutputStream(file);
			bmp1.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				bmpUri = FileProvider
						.getUriForFile(activity, activity.getPackageName()
								+ ".fileprovider", file);
			} else {
				bmpUri = Uri.fromFile(file);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmpUri;
	}
}
