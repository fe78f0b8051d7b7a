/*
 * Runs a song search screen over the local database, with an optional remote search path. On
 * creation it shows recent search terms as chips and previously opened items as a horizontal strip
 * of thumbnails, and it loads one native ad. A search, started from the button or a chip, reads
 * matching item records in pages of BLOCK_SIZE and appends one row per hit. Each row has a
 * favourite toggle and opens FragmentDetails when tapped. Scroll messages fetch the next page, and
 * a search with no hits offers to send a suggestion to Firestore. The remote path runs
 * prepareQuery, then run on a worker thread, then queryHandler on the handler's thread.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QuerySnapshot;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.LaunchActivity;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCRunnable;
import com.beltator.hindisongswithlyrics.ui.ZCScrollView;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ZCActivityLifecycle for the storeContext, storeUIHandles, assignUIListeners and
 * formatUI setup steps, and ZCRunnable so that run can serve as the body of the worker thread
 * started in prepareQuery.
 */
public class FragmentSearched extends Fragment implements ZCActivityLifecycle, ZCRunnable {

	/**
	 * Tag for this fragment, in the same style as FragmentDetails.NAME, which is used as the
	 * transaction tag and back-stack name when details are opened.
	 */
	public static String NAME = "searched";

	View v;
	MainActivity activity;
	ZCScrollView sv;

	LinearLayout llSearch, llContainer,llAdContainer;
	public EditText editSearch;
	public Button butSearch;
	public String searchString;
	/**
	 * START is the offset of the next page and counts the rows appended so far. BLOCK_SIZE is the
	 * number of records asked for per page.
	 */
	public int START = 0, BLOCK_SIZE = 15;
	public int RECORD_SIZE;
	UnifiedNativeAdView unifiedAdView;

	/**
	 * factor divides the screen width into row cells. storeContext sets it to 6, so on a 1080 px
	 * screen the favourite column is 180 px wide and the text column is 900 px wide.
	 */
	int factor, cellWidth, cellHeight, cellWidthTrending, cellHeightTrending;
	int ivSpace;
	int txtHeightRecent;

	FlexboxLayout flexBox;
	/**
	 * Base for runtime view ids of the recent thumbnails. The tile at index i gets id 5000 + i,
	 * and DownloadImageTask finds its ImageView again by that number.
	 */
	static int IMG_RECENTLY_PREFIX = 5000, IV_ID_PREFIX = 4000;

	TextView  tvPrev, tvPrevTerms;
	HorizontalScrollView hsPrev;
	LinearLayout llPrev;

	Timer timer;
	Thread thQuery;

	/**
	 * Stored by setRunFlag.
	 */
	Boolean RUN_FLAG = false;
	/**
	 * Tag that run expects before the first ';' of the thread name. Any other prefix makes run do
	 * nothing.
	 */
	String TH_SEARCHED = "search";

	@SuppressLint("HandlerLeak")
	Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Catches IllegalStateException, which getResources throws when the message arrives
			// after the fragment has been detached from its activity.
			try {

			TextView tvHeader = new TextView(activity.context);
			tvHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tvHeader.setPadding(0, Globals.SPACING / 2, 0, Globals.SPACING / 2);
			tvHeader.setGravity(Gravity.CENTER);
			tvHeader.setText("Search Results" + " - '"+searchString+"'");
			tvHeader.setTextColor(getResources().getColor(R.color.tv_text_color));
			tvHeader.setTextSize(Globals.TEXT_SIZE_TITLE);
			String response = (String) msg.obj;
			// Decode response json
			ArrayList<HashMap<String, String>> arrItemsDb = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> requestMap = new HashMap<String, String>();

			try {

				// The body must be a JSON object with a "result" field. Any other result value
				// leaves the list and the loading indicator untouched.
				JSONObject jsonResponse = new JSONObject(response);

				if (jsonResponse.getString("result").equals("success")) {
					// "value" is itself a JSON array encoded as a string, so it is parsed a second
					// time.
					String value = jsonResponse.getString("value");
					MLog.log("Value = "+value);
					JSONArray jsonStreamsArr = new JSONArray(value);

					//remove previous records

					llContainer.removeAllViews();int count=0;


					// count starts at 0 and becomes 1 once any row is built. If no stream matched
					// or every matching stream had no items, the "no items" message is added
					// below.
					for (int i = 0; i < jsonStreamsArr.length(); i++) {
						JSONObject jsonStreamObj = jsonStreamsArr
								.getJSONObject(i);

						JSONObject jsonStreamsObj = jsonStreamObj
								.getJSONObject("productstream");
						JSONArray jsonItemObjArr = jsonStreamObj
								.getJSONArray("productitems");

						// Only streams whose name contains "Songs", with that exact case, produce
						// rows. Items of other streams are skipped.
						if (jsonStreamsObj.getString("name").contains("Songs")) {

							for (int j = 0; j < jsonItemObjArr.length(); j++) {

								// Switching to the clear label and disabling the field makes the
								// next button press a clear rather than another search.
								butSearch.setText(activity.getResources().getString(R.string.clear));
								editSearch.setEnabled(false);

								// For example, on a 1080 px screen with factor 6 and a MARGIN of
								// 24 px, this gives 180 − 24 = 156 px. It sets the minimum row
								// height together with SPACING.
								int imgHeight = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
								final String serverStreamID = jsonStreamsObj.getString("idProductstreamContainer");
								final String streamName = jsonStreamsObj.getString("name");
								JSONObject jsonItem = jsonItemObjArr.getJSONObject(j);
								final String idItem = jsonItem.getString("idItem");
								final String title = jsonItem.getString("title");
								final String subtitle = jsonItem.getString("subtitle");
								final String requiredString = jsonItem.getString("foundString");

								// Looks up the local copy of the item by its server id and its
								// server stream id. requestMap is reused for every item, and each
								// put overwrites the previous item's values.
								requestMap.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
								requestMap.put(Globals.DB_COL_SRV_ID,jsonItem.getString("idItem"));
								requestMap.put(Globals.DB_COL_EXTRA_6, serverStreamID);

								ArrayList<HashMap<String, String>> responses = null;
								if (activity.dbC != null && activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									responses = activity.dbC.retrieveRecords(requestMap);
								}
								// Only the first local match is kept. arrItemsDb is the same list
								// object that every row's click handler passes on, so each details
								// screen receives every match collected before the tap.
								if (responses != null) {
									if (responses.size() > 0)
										arrItemsDb.add(responses.get(0));
								}

								// The server marks line breaks as "<br />". They become real
								// newlines, and setMaxLines(1) then shows only the first line.
								String requiredStringFinal = requiredString.replace("<br />", "\n");

								MLog.log("Title = " + title);
								MLog.log("Foundstring = " + requiredStringFinal);
								HashMap<String, String> map = new HashMap<String, String>();
								responses = null;
								// Fetches all stream records and uses the first one as the local
								// stream. Its local id scopes the item lookup that reads the
								// favourite marker, and its server id goes to the details screen.
								map.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
								if (activity.dbC != null && activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									responses = activity.dbC.retrieveRecords(map);
								}
								final String favMarker;
								final String localItemId;
								final String favSrvId;

								// When no stream record exists, or the item is not stored locally,
								// the marker and ids are empty, so the heart starts unliked.
								if (responses != null && responses.size() > 0) {
									map = responses.get(0);
									final String localStreamId = map.get(Globals.DB_COL_ID);
									favSrvId = map.get(Globals.DB_COL_SRV_ID);
									map = new HashMap<String, String>();
									map.put(Globals.DB_COL_TYPE,	Globals.DB_RECORD_TYPE_ITEM);
									map.put(Globals.DB_COL_SRV_ID, idItem);
									map.put(Globals.DB_COL_FOREIGN_KEY, localStreamId);
									map.put(Globals.DB_COL_EXTRA_6, serverStreamID);

									ArrayList<HashMap<String, String>> responsesSelectedItems = null;
									if (activity.dbC != null && activity.dbC.isOpen()) {
										activity.dbC.isAvailale();
										responsesSelectedItems = activity.dbC.retrieveRecords(map);
									}
									if (responsesSelectedItems != null && responsesSelectedItems.size() > 0) {
										map = responsesSelectedItems.get(0);
										favMarker = map.get(Globals.DB_COL_EXTRA_4);
										localItemId = map.get(Globals.DB_COL_ID);
									} else {
										favMarker = "";
										localItemId = "";
									}

								} else {
									favSrvId = "";
									favMarker = "";
									localItemId = "";
								}

								ivSpace = 2;

								MLog.log("Title = " + title);

								LinearLayout row = new LinearLayout(activity.context);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

								row.setLayoutParams(params);
								row.setOrientation(LinearLayout.HORIZONTAL);

								// Opens the details screen for this result, passing the stream,
								// the item and the list of local matches. The title texts let the
								// details screen restore the header.
								row.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {

                                        try {
                                            // IS_CLICKED is raised before the transaction and
                                            // lowered again only if commit throws.
                                            activity.zc.IS_CLICKED = true;
                                        FragmentTransaction xact = activity.fragMgr.beginTransaction();
                                        FragmentDetails fragmentDetails = new FragmentDetails();
                                        fragmentDetails.idStream = favSrvId;
                                        fragmentDetails.idItem = idItem;
                                        fragmentDetails.serverStreamId = serverStreamID;
                                        fragmentDetails.lastTitle = activity.tvTitle.getText().toString();
                                            fragmentDetails.parentTitle = "Search Results" + " - '"+searchString+"'";
                                            fragmentDetails.selectedRecords = arrItemsDb;

                                        // add, not replace, keeps this fragment and its built
                                        // result list alive under the details screen. The
                                        // back-stack entry lets Back return to it.
                                        xact.add(R.id.flMain, fragmentDetails, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();

                                        }catch(IllegalStateException e){
                                            activity.zc.IS_CLICKED = false;
                                        }

									}
								});

								llContainer.addView(row);

								params = new LinearLayout.LayoutParams(	activity.dpToPixels(Globals.SPACING),imgHeight + activity.dpToPixels(Globals.SPACING));
								params.weight = 1;
								LinearLayout llTextContainer = new LinearLayout(activity.context);

								// The text column takes the screen width minus one favourite
								// column, so the two columns together span SCREEN_WIDTH, for
								// example 900 + 180 = 1080 px.
								params = new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH - (Globals.SCREEN_WIDTH / factor), ViewGroup.LayoutParams.WRAP_CONTENT);
								params.weight = 7;
								llTextContainer.setLayoutParams(params);
								llTextContainer.setOrientation(LinearLayout.VERTICAL);
								llTextContainer.setMinimumHeight(imgHeight
										+ activity.dpToPixels(Globals.SPACING));

								row.addView(llTextContainer);

								TextView tvTitle = new TextView(activity.context);
								params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
								params.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN/2), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN/2));
								tvTitle.setLayoutParams(params);
								tvTitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
								tvTitle.setTextColor(activity.tvColor);
								// In English mode the title is shown. Any other language setting
								// shows the subtitle field instead.
								if(activity.title.equals("English"))	tvTitle.setText(title);
								else tvTitle.setText(subtitle);
								tvTitle.setMaxLines(1);
								tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
								llTextContainer.addView(tvTitle);

								TextView tvSubtitle = new TextView(activity.context);
								params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
								params.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN/2), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN/2));
								tvSubtitle.setLayoutParams(params);
								tvSubtitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
								tvSubtitle.setTextColor(activity.tvColor);
								tvSubtitle.setText(requiredStringFinal);
								tvSubtitle.setMaxLines(1);
								tvSubtitle.setGravity(Gravity.LEFT
										| Gravity.CENTER_VERTICAL);
								llTextContainer.addView(tvSubtitle);

								LinearLayout llFavContainer = new LinearLayout(activity.context);

								params = new LinearLayout.LayoutParams(	Globals.SCREEN_WIDTH / factor, ViewGroup.LayoutParams.MATCH_PARENT);
								params.weight = 1;
								llFavContainer.setLayoutParams(params);
								llFavContainer.setOrientation(LinearLayout.VERTICAL);

								row.addView(llFavContainer);


								final TextView tvFav = new TextView(activity.context);
								params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								params.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN/2), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN/2));
								tvFav.setLayoutParams(params);
								tvFav.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
								tvFav.setTextColor(activity.tvColor);
								tvFav.setTypeface(activity.tfIcomoon);
								// A favourite is marked by a "_" in EXTRA_4. The heart glyphs come
								// from the icon typeface set just above.
								if(favMarker.contains("_"))
									tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKED));
								else
									tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKE));

								tvFav.setMaxLines(1);
								tvFav.setGravity(Gravity.LEFT
										| Gravity.CENTER_VERTICAL);
								llFavContainer.addView(tvFav);

								final String title1= title;

								tvFav.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {

										// The previous state is read from the glyph now on screen
										// rather than from the database, so the toggle follows
										// what the user sees.
										Boolean valuePrevious=false;
										if (tvFav.getText().toString().equals(Character.toString(Globals.FONT_CHAR_LIKED)))
											valuePrevious=true;
										HashMap<String, String> mapFilter = new HashMap<String, String>();
										mapFilter.put(Globals.DB_COL_ID, localItemId);

										HashMap<String, String> map = new HashMap<String, String>();

										// Writes the opposite marker: an empty string to unlike,
										// "_" to like. The update is filtered only by the local
										// row id.
										if(valuePrevious)
											map.put(Globals.DB_COL_EXTRA_4, "");
										else
											map.put(Globals.DB_COL_EXTRA_4, "_");

										// The glyph and the toast change only when the database is
										// open. If it is closed, the tap does nothing visible.
										if (activity.dbC != null && activity.dbC.isOpen()) {
											activity.dbC.isAvailale();
											activity.dbC.updateRecord(map, mapFilter);

											if(valuePrevious) {
												tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKE));
												Toast.makeText(activity,"Removed from Favourites",Toast.LENGTH_SHORT).show();
											}

											else {
												// Only adding a favourite is reported to Firebase
												// Analytics, as an add_to_wishlist event. The item
												// id joins the stream and item server ids with "-".
												Bundle params = new Bundle();
												params.putString("item_category", streamName);
												params.putString("item_id", favSrvId + "-" + idItem);
												params.putString("item_name", title1);
												params.putLong("quantity", 1);
												FirebaseAnalytics.getInstance(activity).logEvent("add_to_wishlist", params);
												Toast.makeText(activity,"Added to Favourites",Toast.LENGTH_SHORT).show();
												tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKED));
											}
										}

									}
								});

								View vSpacer = new View(activity.context);
								params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,2);
								vSpacer.setBackgroundColor(getResources().getColor(R.color.tv_text_seperator));
								vSpacer.setLayoutParams(params);
								llContainer.addView(vSpacer);

								count = 1;

							}
						}

					}


					// A trailing gap of half the SPACING value ends the list. Message 0 to
					// handlerLoading is sent on every successful response, and sent a second time
					// when the list is empty.
					View vSpacer = new View(activity.context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Globals.SPACING/2);
					vSpacer.setLayoutParams(params);
					llContainer.addView(vSpacer);
					activity.handlerLoading.sendEmptyMessage(0);
					if (count==0){
						activity.handlerLoading.sendEmptyMessage(0);
						TextView tvMessage = new TextView(activity.context);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						tvMessage.setLayoutParams(params2);
						tvMessage.setPadding(Globals.SPACING, Globals.SPACING, Globals.SPACING, Globals.SPACING);
						tvMessage.setGravity(Gravity.LEFT);
						tvMessage.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
						tvMessage.setText(Globals.NO_ITEMS_FOUND);
						tvMessage.setTextColor(activity.tvColor);
						llContainer.addView(tvMessage);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			} catch(IllegalStateException e){}

		}
	};

	@SuppressLint("HandlerLeak")
	Handler scrollHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Fetches the next page at START only while a search is active. Clear sets
			// searchString to null, so scroll messages after a clear are ignored.
			if (searchString != null) {
				MLog.log("Begin : " + START + ", Size : " + RECORD_SIZE);
				searchLocal(START);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The setup calls must keep this order. storeContext sets activity and factor,
		// storeUIHandles finds the views that formatUI formats, and formatUI computes
		// cellWidthTrending and txtHeightRecent, which loadLocal uses to size the thumbnails.
		v = inflater.inflate(R.layout.fragment_searched, container, false);
		storeContext();
		storeUIHandles();
		assignUIListeners();
		formatUI();

		loadLocal();

		activity.setNav(1, "Search");

		if(Build.VERSION.SDK_INT >= 21)	v.setBackgroundColor(activity.bgColor);
		else v.setBackgroundColor(activity.bgColor);


		// Ad height is 5/4 of a third-of-screen cell. For example, a 1080 px width with a 24 px
		// margin gives 336 px, and (336 × 5) / 4 = 420 px.
		final int unifiedHeight = ((Globals.SCREEN_WIDTH / 3 - activity.dpToPixels(Globals.MARGIN)));

		final int unifiedAdHeight = (unifiedHeight * 5) / 4;
		AdLoader.Builder builder = new AdLoader.Builder(activity.context, Globals.NATIVE_AD_UNIT);

		// The loader is kept on the activity. When an ad arrives it fills unifiedAdView, which
		// formatUI has already inflated into llAdContainer, with a width that leaves room for
		// eight margin dimensions.
		activity.adLoader = builder.forUnifiedNativeAd(
				new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
					@Override
					public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
						MLog.log("Unified Native Ad: " + unifiedNativeAd.getHeadline());

						activity.populateUnifiedNativeAdView(unifiedNativeAd, unifiedAdView, Globals.SCREEN_WIDTH - ((int) activity.getResources().getDimension(R.dimen.margin) * 8), unifiedAdHeight);
					}
				}).withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {

			}
		}).withNativeAdOptions(new NativeAdOptions.Builder()
				.setRequestMultipleImages(true)
				.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
				.setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
				.build())
				.build();

		// Requests one ad on every onCreateView, so each new view of this fragment asks for a new
		// ad.
		activity.adLoader.loadAd(new AdRequest.Builder().build());

		return v;
	}

	/**
	 * Rebuilds both recent sections from the database each time it runs, both at creation and
	 * after Clear. A section with no data is hidden.
	 */
	public void loadLocal() {

		ArrayList<String> arr = activity.getRecentSearchTerms();
		if(arr.size() > 0){

			tvPrevTerms.setVisibility(View.VISIBLE);

			if(activity.isDay)
				tvPrevTerms.setTextColor(getResources().getColor(R.color.black));
			else
				tvPrevTerms.setTextColor(getResources().getColor(R.color.white));

			tvPrevTerms.setTypeface(null, Typeface.BOLD);

			flexBox.setVisibility(View.VISIBLE);
			flexBox.removeAllViews();
			// Reverses the stored order, so the last term in the list returned by
			// getRecentSearchTerms becomes the first chip.
			Collections.reverse(arr);
			for(int i = 0; i < arr.size(); i++){
				final Chip tvFilter = new Chip(activity.context);

				FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, activity.dpToPixels(2), activity.dpToPixels(2), 0);
				tvFilter.setLayoutParams(params);
				tvFilter.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
				if(activity.isDay) {
					tvFilter.setTextColor(activity.getResources().getColor(R.color.gray_verydark));
					tvFilter.setChipBackgroundColorResource(R.color.light_gray);
				}
				else {
					tvFilter.setTextColor(activity.getResources().getColor(R.color.gray_verydark));
					tvFilter.setChipBackgroundColorResource(R.color.light_gray);
				}
				tvFilter.setText(arr.get(i));
				flexBox.addView(tvFilter);

				// A chip runs the search directly, without the three-character minimum that the
				// Search button applies. A chip only needs a non-empty trimmed text.
				tvFilter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						View vFocus = activity.getCurrentFocus();
						if (vFocus != null) {
							InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.hideSoftInputFromWindow(vFocus.getWindowToken(), 0);
							}
						}


						searchString = tvFilter.getText().toString().trim();
						editSearch.setText(searchString);

						// Message 1 shows the loading indicator. searchLocal sends message 0 when
						// it finishes or returns early.
						activity.handlerLoading.sendEmptyMessage(1);
						MLog.log("Search String : " + searchString);
						if (searchString.length() > 0) {
							// Resetting START to 0 makes this a new first page, which clears old
							// rows and records the term.
							START = 0;
							searchLocal(START);
						}
					}
				});

			}

		} else {
			flexBox.setVisibility(View.GONE);
			tvPrevTerms.setVisibility(View.GONE);
		}


		// Each previously-searched record stores the local stream id in TITLE and the local item
		// id in SUB, as written by addRecentSearched(localStreamId, localItemId) in searchLocal.
		HashMap<String, String> mapRecentSearchFilter = new HashMap<String, String>();
		mapRecentSearchFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PERVIOUS_SEARCHED);
		ArrayList<HashMap<String, String>> arrRecentSearches = new ArrayList<HashMap<String,String>>();
		if(activity.dbC != null && activity.dbC.isOpen()) {
			activity.dbC.isAvailale();
			arrRecentSearches = activity.dbC.retrieveRecords(mapRecentSearchFilter);
		}

		{
			// The records are reversed, and each one is resolved in two steps: the stored local
			// stream id gives the stream's server id, and the stored local item id gives the item.
			// Records whose stream or item no longer exists are logged and skipped.
			if (arrRecentSearches.size() > 0) {

				Collections.reverse(arrRecentSearches);

				llPrev.removeAllViews();
				tvPrev.setVisibility(View.VISIBLE);
				hsPrev.setVisibility(View.VISIBLE);

				if(activity.isDay)
					tvPrev.setTextColor(getResources().getColor(R.color.black));
				else
					tvPrev.setTextColor(getResources().getColor(R.color.white));

				tvPrev.setTypeface(null, Typeface.BOLD);

				// One list for the whole strip. Every tile's click handler passes this same list,
				// so the details screen gets all resolved items in strip order.
				final ArrayList<HashMap<String, String>> selectedRecords = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < arrRecentSearches.size(); i++) {
					HashMap<String, String> map = arrRecentSearches.get(i);
					HashMap<String, String> mapFilter = new HashMap<String, String>();
					mapFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
					mapFilter.put(Globals.DB_COL_ID, map.get(Globals.DB_COL_TITLE));
					ArrayList<HashMap<String, String>> arrRecentStreamRecords = null;
					if(activity.dbC != null && activity.dbC.isOpen()) {
						activity.dbC.isAvailale();
						arrRecentStreamRecords = activity.dbC.retrieveRecords(mapFilter);
					}

					if (arrRecentStreamRecords == null)
						MLog.log("Recent Stream Record null");
					else if (arrRecentStreamRecords.size() < 1)
						MLog.log("Recent Stream Record 0");
					else {

						final String idStream = arrRecentStreamRecords.get(0).get(Globals.DB_COL_SRV_ID);
						HashMap<String, String> mapFilterRecentItems = new HashMap<String, String>();
						mapFilterRecentItems.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
						mapFilterRecentItems.put(Globals.DB_COL_FOREIGN_KEY, map.get(Globals.DB_COL_TITLE));
						mapFilterRecentItems.put(Globals.DB_COL_ID, map.get(Globals.DB_COL_SUB));
						ArrayList<HashMap<String, String>> arrRecentItemRecords = null;
						if(activity.dbC != null && activity.dbC.isOpen()) {
							activity.dbC.isAvailale();
							arrRecentItemRecords = activity.dbC.retrieveRecords(mapFilterRecentItems);
						}

						if (arrRecentItemRecords == null)
							MLog.log("Recent Item Record null");
						else if (arrRecentItemRecords.size() < 1)
							MLog.log("Recent Item Record 0");
						else {

							// The size check always succeeds here because the else branch already
							// requires at least one record. Only the first match is used.
							if (arrRecentItemRecords.size() > 0)
								selectedRecords.add(arrRecentItemRecords.get(0));

							int imgHeight = Globals.SCREEN_WIDTH / 5;
							imgHeight = imgHeight - activity.dpToPixels(Globals.MARGIN);

							ivSpace = 2;

							HashMap<String, String> itemRecord = arrRecentItemRecords.get(0);
							final String title = itemRecord.get(Globals.DB_COL_TITLE);
							final String subtitle = itemRecord.get(Globals.DB_COL_EXTRA_1);
							final String idItem = itemRecord.get(Globals.DB_COL_SRV_ID);
							String imageUrl = itemRecord.get(Globals.DB_COL_EXTRA_2);
							final String titleSub = itemRecord.get(Globals.DB_COL_SUB);
							final String serverStreamId = itemRecord.get(Globals.DB_COL_EXTRA_6);
							if (imageUrl.contains("v=") && imageUrl.toLowerCase().contains("youtube")) {
								String requiredString = imageUrl.substring(imageUrl.indexOf("v=") + 2);
								if(requiredString.contains("&")){
									requiredString = requiredString.substring(0, requiredString.indexOf("&"));
								}

								MLog.log("ID Video requiredString : " + requiredString);
								String thumbUrl = "https://img.youtube.com/vi/" + requiredString + "/1.jpg";
							}

							MLog.log("Title = " + title);
							HashMap<String, String> mapFilterMedia = new HashMap<String, String>();
							mapFilterMedia.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PICTURE);
							mapFilterMedia.put(Globals.DB_COL_FOREIGN_KEY, map.get(Globals.DB_COL_SUB));
							if(activity.dbC != null && activity.dbC.isOpen()) {
								activity.dbC.isAvailale();
								activity.dbC.retrieveRecords(mapFilterMedia);
							}
							mapFilterMedia = new HashMap<String, String>();
							mapFilterMedia.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_URL);
							mapFilterMedia.put(Globals.DB_COL_FOREIGN_KEY, map.get(Globals.DB_COL_SUB));
							if(activity.dbC != null && activity.dbC.isOpen()) {
								activity.dbC.isAvailale();
								activity.dbC.retrieveRecords(mapFilterMedia);
							}

							// For a URL containing "v=" and "youtube" in any case, the text after
							// "v=" is cut at the first "&", or if there is none at the first "#".
							// For example, "...?v=abc&t=5" gives "abc". The result replaces
							// imageUrl and serves as both the cache file name and the thumbnail
							// key.
							if (imageUrl.contains("v=") && imageUrl.toLowerCase().contains("youtube")) {
								String requiredString = imageUrl.substring(imageUrl.indexOf("v=") + 2);
								if (requiredString.contains("&")) {
									requiredString = requiredString.substring(0, requiredString.indexOf("&"));
								} else if (requiredString.contains("#")) {
									requiredString = requiredString.substring(0, requiredString.indexOf("#"));
								}

								MLog.log("ID Video requiredString : " + requiredString);

								// An empty id after "v=" leaves the full URL in imageUrl.
								if (!requiredString.equals(""))
									imageUrl = requiredString;
							}

							LinearLayout ll = new LinearLayout(activity.context) ;
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidthTrending, ViewGroup.LayoutParams.WRAP_CONTENT);

							// The first tile gets a full left margin and the last gets a full
							// right margin, and inner edges get half margins. With a single
							// record, index 0 takes the first-tile branch.
							if(i == 0)
								params.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN)/2, txtHeightRecent);
							else if(i == arrRecentSearches.size() - 1)
								params.setMargins(activity.dpToPixels(Globals.MARGIN)/2, activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN), 0);
							else
								params.setMargins(activity.dpToPixels(Globals.MARGIN)/2, activity.dpToPixels(0), activity.dpToPixels(Globals.MARGIN)/2, txtHeightRecent);

							ll.setPadding(0, 0, 0, 0);
							ll.setLayoutParams(params);
							ll.setOrientation(LinearLayout.VERTICAL);

							ll.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									try {
                                        activity.zc.IS_CLICKED = true;
									FragmentTransaction xact = activity.fragMgr.beginTransaction();
									FragmentDetails fragmentDetails = new FragmentDetails();
									fragmentDetails.idStream = idStream;
									fragmentDetails.idItem = idItem;
									fragmentDetails.serverStreamId = serverStreamId;
									fragmentDetails.lastTitle = activity.tvTitle.getText().toString().trim();
									fragmentDetails.parentTitle = "Previously Searched";
									fragmentDetails.selectedRecords = selectedRecords;


									xact.add(R.id.flMain, fragmentDetails, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();

                                    } catch (IllegalStateException e){}


								}
							});

							RelativeLayout relativeLayout = new RelativeLayout(activity.context);
							params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							params.setMargins(0, 0, 0, 0);
							relativeLayout.setLayoutParams(params);

							ll.addView(relativeLayout);


							ImageView iv = new ImageView(activity.context);
							RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(cellWidthTrending, cellWidthTrending);
							params1.setMargins(0, 0, 0, 0);
							iv.setLayoutParams(params1);
							// The id ties this ImageView to a later download. Because i counts all
							// records, skipped records leave gaps in the ids, but the ids stay
							// unique.
							iv.setId(IMG_RECENTLY_PREFIX + i);
							iv.setBackgroundColor(activity.getResources().getColor(R.color.black));
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							if(Build.VERSION.SDK_INT > 16) iv.setCropToPadding(true);

							relativeLayout.addView(iv);

							TextView tvTitle = new TextView(activity.context) ;
							params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							params.setMargins(0, 2, 2, 0);
							tvTitle.setLayoutParams(params);
							if(activity.isDay)
								tvTitle.setTextColor(getResources().getColor(R.color.title_text));
							else
								tvTitle.setTextColor(getResources().getColor(R.color.white));

							// Uses the same language rule as the result rows, but the non-English
							// text here comes from the item's SUB column.
							if(activity.title.equals("English"))	tvTitle.setText(title);
							else tvTitle.setText(titleSub);

							tvTitle.setLines(1);
							tvTitle.setEllipsize(TextUtils.TruncateAt.END);
							tvTitle.setPadding(activity.dpToPixels(Globals.MARGIN/2), activity.dpToPixels(Globals.MARGIN/2), activity.dpToPixels(Globals.MARGIN/2), 0);

							ll.addView(tvTitle);


							MLog.log("Adding to llPrev: " + title + title.length());
							llPrev.addView(ll);

							// Cache rules: a file of more than 10 bytes is decoded in place, and
							// if decoding returns null the file is deleted and no download starts
							// on this pass. A file of 10 bytes or fewer is deleted and downloaded
							// again. A missing file is downloaded.
							if(!imageUrl.equals("")) {

								String filePath = Globals.STORAGE_PATH + imageUrl;
								// The order must match DownloadImageTask: full thumbnail URL,
								// target view id as a string, then the bare file name, which the
								// task prefixes with STORAGE_PATH.
								String arrParams[] = {Globals.YOUTUBE_TH_PREFIX + imageUrl + Globals.YOUTUBE_TH_POSTFIX_LARGE, (IMG_RECENTLY_PREFIX + i) + "", imageUrl};

								try {
									MLog.log("File path " + filePath);
									File file = new File(filePath);
									if (file.exists()) {
										MLog.log("File path exists");
										if (file.length() > 10) {
											ImageProcessingFunctions ipf = new ImageProcessingFunctions();
											Bitmap bitmap = ipf.decodeSampledBitmapFromFile(filePath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
											if (bitmap == null)
												file.delete();
											else {
												iv.setImageBitmap(bitmap);
												iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
												if (Build.VERSION.SDK_INT >= 16)
													iv.setCropToPadding(true);
											}
										} else {
											file.delete();
											new DownloadImageTask().execute(arrParams);
										}
									} else {
										new DownloadImageTask().execute(arrParams);
									}
								} catch (OutOfMemoryError e) {
								}
							}


						}

					}

				}
			} else {
				hsPrev.setVisibility(View.GONE);
				tvPrev.setVisibility(View.GONE);
			}



		}
	}

	@Override
	public void assignUIListeners() {

			// The button toggles between two modes according to its label. The branch depends only
			// on the current text, not on whether results are shown.
			butSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The search branch runs only while the label is exactly the literal "Search".
					// Any other label, including the clear string set after a search, takes the
					// clear branch.
					if(butSearch.getText().toString().equals("Search")) {

						final String search = editSearch.getText().toString().trim();
						// The input is trimmed before the length check, so "  ab " counts as 2
						// characters and shows the alert, while "abc" starts a search.
						if (search.length() >= 3){

									View vFocus = activity.getCurrentFocus();
									if (vFocus != null) {
										InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
										if (imm != null) {
											imm.hideSoftInputFromWindow(vFocus.getWindowToken(), 0);
										}
									}


									searchString = search;
									activity.handlerLoading.sendEmptyMessage(1);
									MLog.log("Search String : " + searchString);
									if (searchString.length() > 0) {
										START = 0;
										searchLocal(START);
									}


						} else {

							AlertDialog.Builder builder = new AlertDialog.Builder(activity);

							builder.setMessage("3 or more characters are required!");
							builder.setTitle("Alert");



							builder.setPositiveButton("Okay", null);


							builder.show();

						}
					}else{
						// Clear unlocks the field, restores the Search label, drops the search
						// and its results and rebuilds the recent sections.
						editSearch.setEnabled(true);
						butSearch.setText(activity.getResources().getString(R.string.search));
						searchString = null;
						llContainer.removeAllViews();
						loadLocal();

					}
				}
			});
	}

	@Override
	public void storeUIHandles() {
		// Must run after storeContext, which sets the activity and sizes, and before formatUI,
		// which uses sv and llAdContainer.
		sv = (ZCScrollView) v.findViewById(R.id.sv);
		llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
		llAdContainer = (LinearLayout) v.findViewById(R.id.llAdContainer);
		flexBox = (FlexboxLayout)v.findViewById(R.id.flexbox);

		tvPrev = (TextView) v.findViewById(R.id.tv_prev);
		tvPrevTerms = (TextView) v.findViewById(R.id.tv_prev_terms);
		hsPrev = (HorizontalScrollView) v.findViewById(R.id.hScrollPrev);
		llPrev = (LinearLayout) v.findViewById(R.id.llPrev);


	}

	@Override
	public void storeContext() {
		activity = (MainActivity) getActivity();
		// factor 6 sets both the result-row cell size and the favourite column width used when
		// rows are built.
		factor = 6;
		ivSpace = 2;
		// For example, with a 1080 px width and a 24 px MARGIN, both cell sides are 180 − 24 = 156
		// px.
		cellWidth = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);
		cellHeight = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);

		llSearch = (LinearLayout) v.findViewById(R.id.ll_search);
		editSearch = (EditText) v.findViewById(R.id.edit_search);
		butSearch = (Button) v.findViewById(R.id.but_search);


	}

	@Override
	public void formatUI() {

		// Routes the scroll view's messages to scrollHandler, which loads the next page.
		sv.updateHandler(scrollHandler);
		editSearch.setTextColor(activity.tvColor);

		// The trending cell starts as a third of the width minus a margin. For example, 1080 / 3 −
		// 24 = 336 px.
		cellWidthTrending = Globals.SCREEN_WIDTH / 3 - activity.dpToPixels(Globals.MARGIN);
		// The height is taken from the unscaled width: (336 × 3) / 5 = 201 px with integer
		// division.
		cellHeightTrending = (cellWidthTrending * 3) / 5;
		// The width is then enlarged by 5/4, to 420 px, and txtHeightRecent becomes 420 / 7 = 60
		// px, used as the bottom margin of the tiles.
		cellWidthTrending = (cellWidthTrending * 5) / 4;
		txtHeightRecent = cellWidthTrending / 7 ;

		LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent and added here, so the ad loader in onCreateView has a view to
		// fill once an ad arrives.
		unifiedAdView = (UnifiedNativeAdView) inflater.inflate(  R.layout.unified_ad_view, null);
		llAdContainer.addView(unifiedAdView);

	}

	void prepareQuery() {


		// Builds a one-element JSON array with the project id and the search string, with newlines
		// turned into spaces. For example, "dil\nse" is sent as "dil se".
		String query = "[{\"idProject\": \"" + Globals.PID + "\", \"searchString\": \"" + searchString.replace("\n", " ") + "\"}]";
		MLog.log("Search Query : " + query);


		// The query is passed to run through the thread name, after the TH_SEARCHED tag and a ';'.
		thQuery = new Thread(FragmentSearched.this);
		thQuery.setName(TH_SEARCHED + ";" + query);
		thQuery.start();

	}

	/**
	 * Reads one page of at most BLOCK_SIZE matches starting at offset and appends a row for each.
	 * Offset 0 also clears earlier rows and stores the term. In every case that gets past the
	 * stream check, it hides the recent sections and sends loading message 0.
	 */
	void searchLocal(int offset) {

		HashMap<String, String> recordFilter = new HashMap<String, String>();
		recordFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
		ArrayList<HashMap<String, String>> streamRecords = null;
		if(activity.dbC != null && activity.dbC.isOpen()) {
			activity.dbC.isAvailale();
			streamRecords = activity.dbC.retrieveRecords(recordFilter);
		}
		// Without any stream record there is nothing to search. The loading indicator is dismissed
		// and the page is left unchanged.
		if (streamRecords == null || streamRecords.size() == 0) {
			activity.handlerLoading.sendEmptyMessage(0);
			return;
		}

		// Prefers the stream named "songs::static", ignoring case. If none has that name, index 0,
		// the first stream, is used.
		int selIdx = 0;
		for (int idx = 0; idx < streamRecords.size(); idx++) {
			if (streamRecords.get(idx).get(Globals.DB_COL_NAME)
					.equalsIgnoreCase("songs::static")) {
				selIdx = idx;
				break;
			}
		}

		HashMap<String, String> selectedStreamRecord = streamRecords.get(selIdx);

		final String streamName = selectedStreamRecord.get(Globals.DB_COL_NAME);
		final String localStreamId = selectedStreamRecord.get(Globals.DB_COL_ID);
		String idStreamDB = selectedStreamRecord.get(Globals.DB_COL_SRV_ID);

		recordFilter = new HashMap<String, String>();
		recordFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
		recordFilter.put(Globals.DB_COL_FOREIGN_KEY, localStreamId);
		ArrayList<HashMap<String, String>> foundRecords = new ArrayList<HashMap<String, String>>();
		
		if(activity.dbC != null && activity.dbC.isOpen()) {
			activity.dbC.isAvailale();
			// Matches the string against the TITLE, SUB, CONTENT and EXTRA_3 columns of items
			// belonging to the chosen stream. If searchString is null the list stays empty.
			if (searchString != null)
				foundRecords = activity.dbC.retrieveRecordsSearch(recordFilter,BLOCK_SIZE,offset, new String[]{Globals.DB_COL_TITLE,Globals.DB_COL_SUB,Globals.DB_COL_CONTENT,Globals.DB_COL_EXTRA_3},searchString.replace("\n", " "));
		}

		MLog.log("Searching Records Size: " + foundRecords.size());

		// This dialog appears when a search finds nothing. A scroll past the last page adds nothing.
		if(foundRecords.size() == 0 && offset == 0){

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle(Globals.NO_ITEMS_FOUND);
			builder.setMessage(Globals.SUGGESTION_MSG);

			final EditText input = new EditText(activity.context);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			input.setLayoutParams(new LinearLayout.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			input.setHint(Globals.EDIT_TEXT_SONG);
			builder.setView(input);

			builder.setPositiveButton(Globals.ALERT_SEND_MAIL, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					String userInput=input.getText().toString();
					// The suggestion is sent only when the field is not empty. Otherwise a toast
					// asks for input and the dialog closes.
					if(input.length()==0){
						Toast.makeText(activity,Globals.SUGGEST_BLANK_MSG,Toast.LENGTH_SHORT).show();

					}else{
						sendSuggestions(userInput);
					}
				}
			});

			builder.setNegativeButton(Globals.CANCEL, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});




			final AlertDialog alertDialog = builder.create();

			// The buttons exist only after show, so their colours are set afterwards.
			alertDialog.show();
			(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE))
					.setTextColor(getResources().getColor(R.color.light_gray));

			(alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE))
					.setTextColor(getResources().getColor(R.color.light_gray));


		}

		if (foundRecords.size() > 0) {

			// Locks the field and turns the button into Clear, so the search term cannot change
			// while its pages are being appended.
			butSearch.setText(activity.getResources().getString(R.string.clear));
			editSearch.setEnabled(false);

			// Only the first page records the term and clears the container. Later pages append
			// below the rows already shown.
			if(offset == 0) {
				activity.addRecentSearchTerm(searchString.replace("\n", " "));

				llContainer.removeAllViews();
			}

			int imgHeight = Globals.SCREEN_WIDTH / factor - activity.dpToPixels(Globals.MARGIN);

			// Every row of this page passes the same page list to the details screen, not the rows
			// of earlier pages.
			final ArrayList<HashMap<String, String>> selectedRecords = foundRecords;

			for (int itr = 0; itr < foundRecords.size(); itr++) {

				final HashMap<String, String> selectedMap = foundRecords.get(itr);
				MLog.log("record in search ::"+selectedMap);
				final String idItem = selectedMap.get(Globals.DB_COL_SRV_ID);
				final String title = selectedMap.get(Globals.DB_COL_TITLE);
				final String subtitle = selectedMap.get(Globals.DB_COL_SUB);

				// Content is shown like the remote snippet, with "<br />" turned into newlines and
				// only the first line visible.
				final String requiredString = selectedMap.get(Globals.DB_COL_CONTENT).replace("<br />", "\n");
				// localItemId is the local row id. It is the filter for the favourite update and the item
				// id stored by addRecentSearched.
				final String localItemId = selectedMap.get(Globals.DB_COL_ID);
				final String favMarker = selectedMap.get(Globals.DB_COL_EXTRA_4);
				final String serverStreamID = selectedMap.get(Globals.DB_COL_EXTRA_6);

				ivSpace = 2;

				MLog.log("Title = " + title);

				LinearLayout row = new LinearLayout(activity.context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				row.setLayoutParams(params);
				row.setOrientation(LinearLayout.HORIZONTAL);

				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						try {
							// Before opening details, the tap stores the local stream and item ids
							// as a previously-searched record, which loadLocal later shows in the
							// thumbnail strip.
							activity.addRecentSearched(localStreamId, localItemId);
							FragmentTransaction xact = activity.fragMgr.beginTransaction();
							FragmentDetails fragmentDetails = new FragmentDetails();
							fragmentDetails.idStream = idStreamDB;
							fragmentDetails.idItem = idItem;
							fragmentDetails.serverStreamId = serverStreamID;
							fragmentDetails.lastTitle = activity.tvTitle.getText().toString().trim();
							fragmentDetails.parentTitle = "Search Results" + " - '"+searchString+"'";
							fragmentDetails.selectedRecords = selectedRecords;

							// Adds the details screen above this one and pushes it on the back
							// stack. commit can throw IllegalStateException once the activity
							// state is saved, which the catch below absorbs.
							xact.add(R.id.flMain, fragmentDetails, FragmentDetails.NAME).addToBackStack(FragmentDetails.NAME).commit();
						} catch (IllegalStateException e) {
							activity.zc.IS_CLICKED = false;
						}

					}
				});
				llContainer.addView(row);

				params = new LinearLayout.LayoutParams(activity.dpToPixels(Globals.SPACING), imgHeight + activity.dpToPixels(Globals.SPACING));
				params.weight = 1;

				LinearLayout llTextContainer = new LinearLayout(activity.context);

				params = new LinearLayout.LayoutParams(Globals.SCREEN_WIDTH - (Globals.SCREEN_WIDTH / factor),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 7;
				llTextContainer.setLayoutParams(params);

				llTextContainer.setOrientation(LinearLayout.VERTICAL);
				llTextContainer.setMinimumHeight(imgHeight + activity.dpToPixels(Globals.SPACING));

				row.addView(llTextContainer);

				TextView tvTitle = new TextView(activity.context);
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN / 2),
						activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN / 2));
				tvTitle.setLayoutParams(params);
				tvTitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
				tvTitle.setTextColor(activity.tvColor);
				if(activity.title.equals("English"))	tvTitle.setText(title);
				else tvTitle.setText(subtitle);

				tvTitle.setMaxLines(1);
				tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				llTextContainer.addView(tvTitle);

				TextView tvSubtitle = new TextView(activity.context);
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);				params.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN/2), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN/2));
				tvSubtitle.setLayoutParams(params);
				tvSubtitle.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
				tvSubtitle.setTextColor(activity.tvColor);
				tvSubtitle.setText(requiredString);
				tvSubtitle.setMaxLines(1);
				tvSubtitle.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				llTextContainer.addView(tvSubtitle);

				LinearLayout llFavContainer = new LinearLayout(activity.context);

				params = new LinearLayout.LayoutParams(	Globals.SCREEN_WIDTH / factor, ViewGroup.LayoutParams.MATCH_PARENT);
				params.weight = 1;
				llFavContainer.setLayoutParams(params);
				llFavContainer.setOrientation(LinearLayout.VERTICAL);

				row.addView(llFavContainer);


				final TextView tvFav = new TextView(activity.context);
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN/2), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN/2));
				tvFav.setLayoutParams(params);
				tvFav.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
				tvFav.setTextColor(activity.tvColor);
				tvFav.setTypeface(activity.tfIcomoon);
				// Uses the same "_" marker in EXTRA_4 as the remote rows, here read straight from
				// the found record.
				if(favMarker.contains("_"))
					tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKED));
				else
					tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKE));

				tvFav.setMaxLines(1);
				tvFav.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				llFavContainer.addView(tvFav);

				final String title1= title;

				tvFav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {


						// The toggle works like the remote rows: the previous state comes from the
						// glyph, the opposite marker is written by local id, and only the like
						// direction is logged to analytics.
						Boolean valuePrevious=false;
						if (tvFav.getText().toString().equals(Character.toString(Globals.FONT_CHAR_LIKED)))
							valuePrevious=true;
						HashMap<String, String> mapFilter = new HashMap<String, String>();
						mapFilter.put(Globals.DB_COL_ID, localItemId);

						HashMap<String, String> map = new HashMap<String, String>();

						if(valuePrevious)
							map.put(Globals.DB_COL_EXTRA_4, "");
						else
							map.put(Globals.DB_COL_EXTRA_4, "_");

						if (activity.dbC != null && activity.dbC.isOpen()) {
							activity.dbC.isAvailale();
							activity.dbC.updateRecord(map, mapFilter);

							if(valuePrevious) {
								tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKE));
								Toast.makeText(activity,"Removed from Favourites",Toast.LENGTH_SHORT).show();
								}

							else {
							Bundle params = new Bundle();
							params.putString("item_category", streamName);
							params.putString("item_id", idStreamDB + "-" + idItem);
							params.putString("item_name", title1);
							params.putLong("quantity", 1);
							FirebaseAnalytics.getInstance(activity).logEvent("add_to_wishlist", params);
								Toast.makeText(activity,"Added to Favourites",Toast.LENGTH_SHORT).show();
								tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKED));
							}
						}
					}
				});


				View vSpacer = new View(activity.context);
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,2);
				vSpacer.setBackgroundColor(getResources().getColor(R.color.tv_text_seperator));
				vSpacer.setLayoutParams(params);

				llContainer.addView(vSpacer);

				// One increment per row appended, so after a full first page START is 15 and the
				// next scroll message asks for records from offset 15.
				START++;
			}
		}

		// Results replace the recent sections. loadLocal brings them back after Clear.
		tvPrevTerms.setVisibility(View.GONE);
		flexBox.setVisibility(View.GONE);
		tvPrev.setVisibility(View.GONE);
		hsPrev.setVisibility(View.GONE);
		activity.handlerLoading.sendEmptyMessage(0);
	}

	private void sendSuggestions(String userInput) {

		// Reads the first DB_RECORD_TYPE_MAC_ADDRESS record and uses its TITLE as the sender key
		// of the suggestion.
		HashMap<String, String> mapMacAdd = new HashMap<String, String>();
		mapMacAdd.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MAC_ADDRESS);
		if(activity.dbC != null && activity.dbC.isOpen()) {
			activity.dbC.isAvailale();
			mapMacAdd = activity.dbC.retrieveRecords(mapMacAdd).get(0);
		}
		final String userMac = mapMacAdd.get(Globals.DB_COL_TITLE);
		MLog.log("usermac++++++++++++++"+userMac);
		// Queries earlier suggestions for this key, then adds a new document when the query
		// finishes. onComplete runs on both success and failure and the task is not inspected, so
		// the add is attempted either way.
		activity.firestore.collection(Globals.TABLE_NAME_SUGGESTIONS)
				.whereEqualTo(Globals.CUSTOM_MAC, userMac)
				.get()
				.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
					@Override
					public void onComplete(@NonNull Task<QuerySnapshot> task) {

						Map<String, Object> suggestions = new HashMap<>();
						suggestions.put(Globals.CUSTOM_MAC,userMac);
						suggestions.put(Globals.CUSTOM_SUGGESTIONS,userInput);

						// Each call adds a new document holding the key and the typed text.
						// Success shows a toast, and failure is only logged.
						activity.firestore.collection(Globals.TABLE_NAME_SUGGESTIONS)
								.add(suggestions)
								.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
									@Override
									public void onSuccess(DocumentReference documentReference) {
										Toast.makeText(activity.context, Globals.SUGGESTION_COMPLETED, Toast.LENGTH_SHORT).show();
									}
								})
								.addOnFailureListener(new OnFailureListener() {
									@Override
									public void onFailure(@NonNull Exception e) {
										Log.w("ContentValues", "Error adding document", e);
									}
								});
					}
				});
	}


	@Override
	public void onDetach() {

		// Restores navigation slot 0 with the app name when leaving the search screen.
		activity.setNav(0, getResources().getString(R.string.app_display_name));
		// The timer is cancelled only if one was set. purge drops its cancelled tasks.
		if (timer != null){
			timer.cancel();
			timer.purge();
		}
		super.onDetach();
	}


	@Override
	public void run() {

		// Gives the worker thread a looper, because it has none by default.
		Looper.prepare();

		// Thread name carries the thread tag and the query, separated by ';'
		String threadDetails = Thread.currentThread().getName();
		String[] arrParams = threadDetails.split(";");
		MLog.log("Running Search Thread : " + Arrays.toString(arrParams));
		// Only threads tagged TH_SEARCHED send a request. arrParams[1] is the JSON text that
		// prepareQuery built.
		if (arrParams[0].equals(TH_SEARCHED)) {

			String gsonRequest = arrParams[1];
			BasicHttpParams httpParams = new BasicHttpParams();
			// Both timeouts are twice the LaunchActivity values, because search requests get more
			// time than the defaults.
			HttpConnectionParams.setConnectionTimeout(httpParams,2*LaunchActivity.CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams,2*LaunchActivity.SOCK_TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(Globals.API_STREAMS_SEARCH);
			List<NameValuePair> nameValuePairsObj = new ArrayList<NameValuePair>(1);
			// The JSON goes as a single form field named "params", URL-encoded as UTF-8.
			nameValuePairsObj.add(new BasicNameValuePair("params", gsonRequest));
			MLog.log("SEARCH URL="+Globals.API_STREAMS_SEARCH);
			MLog.log("SEARCH API="+gsonRequest);
			HttpResponse response = null;

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairsObj, "UTF-8"));
				response = httpclient.execute(httppost);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Buffers the whole response body and converts it to a String with the platform
				// default charset.
				response.getEntity().writeTo(out);
				out.close();
				String responseString = null;
				responseString = out.toString();
				MLog.log(responseString);

				
				if(responseString != null) {
					Message msg = new Message();
					msg.obj = responseString;
					// what = 1 is set, but queryHandler only reads obj. Sending the message moves
					// view building from this worker thread to the handler's thread.
					msg.what = 1;
					queryHandler.sendMessage(msg);

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Each failure calls prepareQuery, which starts a new thread that sends the same
				// query again with the current searchString.
				prepareQuery();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				prepareQuery();
			} catch (IOException e) {
				e.printStackTrace();
				prepareQuery();
			}

		}
	}

	@Override
	public void setRunFlag(Boolean flag) {
		RUN_FLAG = flag;
	}

	/**
	 * Downloads one thumbnail off the main thread, shows it in the tile whose view id it was
	 * given, and then saves it as a PNG so that loadLocal can use the cached file next time.
	 */
	class DownloadImageTask extends AsyncTask<String, String, Bitmap> {

		String url;
		String filePath;
		int viewId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Exactly three parameters are required. Anything else yields null, and onPostExecute
			// then does nothing.
			if (params == null)
				return null;
			if (params.length != 3)
				return null;

			url = params[0];
			filePath = params[2];
			// params[1] must be a decimal view id such as "5002". A non-numeric value throws
			// NumberFormatException here.
			viewId = Integer.parseInt(params[1]);

			Bitmap b = null;
			try {
				ImageProcessingFunctions ipf = new ImageProcessingFunctions();
				// The image is downsampled to IMG_TH_MAX_SIZE on each side. An OutOfMemoryError
				// leaves the result null, and nothing is shown or saved.
				b = ipf.decodeSampledBitmapFromStream(params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
				return b;
			} catch (OutOfMemoryError e) {
			}

			return b;
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			super.onPostExecute(b);
			if (b == null)
				return;

			try {
				// The view is looked up in the fragment's root view by id. If it is gone, the
				// image is not shown but is still saved.
				ImageView iv = (ImageView) v.findViewById(viewId);
				if(iv != null) {
					iv.setImageBitmap(b);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (Build.VERSION.SDK_INT >= 16)
						iv.setCropToPadding(true);
				}
			}catch (IllegalStateException e){
				e.printStackTrace();
			}

			// filePath held the bare name from params[2]. It becomes the full cache path that
			// loadLocal checks.
			filePath = Globals.STORAGE_PATH + filePath;
			MLog.log("Writing to file path " + filePath);

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filePath);
				// PNG is lossless, so the quality value 100 has no effect. The bitmap is stored
				// exactly as decoded, at its downsampled size.
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e0) {
				e0.printStackTrace();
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
}
