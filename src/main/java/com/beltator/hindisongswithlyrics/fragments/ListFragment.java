/*
 * Shows an artist's songs for a chosen letter as rows of thumbnail, title lines and favourite
 * toggle, built fifteen at a time as the list scrolls. onCreateView runs storeContext,
 * storeUIHandles, assignUIListeners and formatUI in that order, then loadSample for 'A'.
 * loadSample picks a stream record, queries and sorts the items for that letter into
 * artistRangeRecords, and hands them to loadSongsOnUI. START, RECORD_SIZE and firstLetter are
 * shared state: loadSongsOnUI advances START per row, scrollHandler renders more while START is
 * below RECORD_SIZE, and each letter button resets START to 0 before reloading. Thumbnails come
 * from the storage cache or from DownloadImageTask, which finds its view by id, sets the bitmap
 * and writes the cache file.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.ui.ZCScrollView;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Lists the songs of an artist filtered by first letter, loaded block by block while scrolling.
 */
public class ListFragment extends Fragment implements ZCActivityLifecycle {

	/**
	 * Root view inflated in onCreateView. storeUIHandles and DownloadImageTask.onPostExecute both
	 * look views up inside it, so it must be assigned before either runs.
	 */
	View v;
	/**
	 * Set from getActivity() in storeContext. Rows read the database handle, colours, drawables,
	 * typeface and dpToPixels from it, so storeContext must run before any row is built.
	 */
	MainActivity activity;
	/**
	 * factor is 7, so each side column is SCREEN_WIDTH / 7 wide. cellWidth and cellHeight are the
	 * same value, that width minus the margin, and bound the square crop of thumbnails. With
	 * SCREEN_WIDTH 1080 and dpToPixels(Globals.MARGIN) returning 24, both are 1080 / 7 - 24 = 154
	 * - 24 = 130.
	 */
	int factor, cellWidth, cellHeight, ivSpace;

	/**
	 * Target of every row and divider. It is emptied only when a render starts at 0 or there are
	 * no records, so later blocks append below earlier ones.
	 */
	LinearLayout llContainer;
	ZCScrollView sv;

	/**
	 * Read by onDetach: when empty, the navigation goes back to level 0 with the app name;
	 * otherwise it is set to level 1 with this text.
	 */
	public String lastTitle = "";
	public static String NAME = "list";

	/**
	 * Number of rows built so far for the current letter, and so the index where the next block
	 * starts. loadSongsOnUI increments it per row and the letter buttons reset it to 0.
	 */
	public int START = 0;
	/**
	 * Rows built per call of loadSongsOnUI. With 40 records, calls at 0, 15 and 30 build 15, 15
	 * and 10 rows.
	 */
	public int BLOCK_SIZE = 15;
	/**
	 * Size of artistRangeRecords after loadSample. Zero sends loadSongsOnUI to the no-items
	 * message, and scrollHandler stops once START reaches it.
	 */
	public int RECORD_SIZE;
	/**
	 * parentArtistEnglish must be non-null or loadSample returns at once. A value containing ", "
	 * gives the combined title in the navigation and in FragmentDetails. pictureStream is the
	 * fallback thumbnail name for items that have no picture record.
	 */
	public String parentArtistEnglish, parentArtistHindi, pictureStream;
	/**
	 * Server id of the stream record chosen in loadSample. It is passed to FragmentDetails and
	 * forms the first half of the wishlist ITEM_ID, as idStream + "-" + serverItemId.
	 */
	public String idStream;
	/**
	 * Name of the chosen stream, sent as ITEM_CATEGORY when a song is added to favourites.
	 */
	String streamNameFinal;
	/**
	 * Horizontal strip of letter buttons, scrolled on a timer by formatUI.
	 */
	HorizontalScrollView sv1;
	boolean isClicked = false;
	/**
	 * Sorted items for the current letter, replaced by each loadSample. The same list object is
	 * stored in activity.selectedRangeRecords and in each opened FragmentDetails, so clearing it
	 * through any of these empties it for all of them.
	 */
	ArrayList<HashMap<String, String>> artistRangeRecords;
	Button btnA, btnB, btnC, btnD, btnE, btnF, btnG, btnH, btnI, btnJ, btnK, btnL, btnM,
			btnN, btnO, btnP, btnQ, btnR, btnS, btnT, btnU, btnV, btnW, btnX, btnY, btnZ;
	/**
	 * Letter passed to the database query. onCreateView sets it to 'A', and the buttons overwrite
	 * it before reloading.
	 */
	char firstLetter = '\0';
	String[] alphabets
			= new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	/**
	 * Offset added to the row index to form image view ids, so row 4 gets id 3004. The same
	 * number, as a string, is the second download parameter, and DownloadImageTask parses it back
	 * to find the view.
	 */
	public static int IMG_PREFIX = 3000;
	public static int ZC_IMG_PREFIX = 4000;

	/**
	 * The four setup calls run in a fixed order. storeContext sets activity, storeUIHandles needs
	 * v, assignUIListeners needs the buttons, and formatUI needs both scroll views. loadSample
	 * needs all of them.
	 */
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		v = layoutinflater.inflate(R.layout.list_fragment, viewgroup, false);

		storeContext();
		storeUIHandles();
		assignUIListeners();
		formatUI();

		firstLetter = 'A';
		// START is 0 on a fresh instance, so the container is cleared and the first block of 'A'
		// songs is built.
		loadSample(START);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			v.setBackgroundColor(activity.bgColor);
		} else {
			v.setBackgroundColor(activity.bgColor);
		}

		return v;
	}

	// Loads the next block of songs when the scroll view reports reaching the end
	Handler scrollHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Each scroll-end message renders one more block from START. Nothing loads once START
			// is no longer below RECORD_SIZE.
			if (START < RECORD_SIZE) {
				MLog.log("Begin : " + START + ", Size : " + RECORD_SIZE);
				loadSongsOnUI(START);
			}
		};
	};

	/**
	 * Builds rows for indexes begin up to min(size, begin + BLOCK_SIZE) - 1. Each row is a
	 * horizontal container holding a thumbnail column, a text column and a favourite column,
	 * followed by a 2 px divider. Callers pass START, and START is incremented per row, so the
	 * next call starts after the last row built. Passing 0 clears the container first, which is
	 * how a letter change replaces the list.
	 */
	public void loadSongsOnUI(int begin) {
		if (begin == 0) llContainer.removeAllViews();
		// With no records the else branch clears the list and shows a single NO_ITEMS_FOUND line,
		// whatever begin was.
		if (RECORD_SIZE > 0) {
			HashMap<String, String> eachItem = new HashMap<String, String>();

			HashMap<String, String> filter = new HashMap<String, String>();

			for (int i = begin; i < artistRangeRecords.size() && i < begin + BLOCK_SIZE; i++) {
				// START is incremented before the row is built, so a row dropped by a continue
				// further down still counts as rendered and is not retried by the next block.
				START++;
				// Side of the square thumbnail, the same formula as cellWidth: screen width / 7
				// minus the margin in pixels.
				int subColumnWidth = ((Globals.SCREEN_WIDTH / factor) - activity.dpToPixels(Globals.MARGIN));
				ivSpace = 2;

				eachItem = artistRangeRecords.get(i);

				final String title = eachItem.get(Globals.DB_COL_TITLE);
				String vidStr = eachItem.get(Globals.DB_COL_EXTRA_1);
				final String itemId = eachItem.get(Globals.DB_COL_ID);
				final String serverItemId = eachItem.get(Globals.DB_COL_SRV_ID);
				String extra2 = eachItem.get(Globals.DB_COL_EXTRA_2);
				final String subtitle = eachItem.get(Globals.DB_COL_SUB);
				final String favFlag = eachItem.get(Globals.DB_COL_EXTRA_4);
				// This reads the same column as extra2 above. The extracted id also names the
				// cached thumbnail file under Globals.STORAGE_PATH.
				String youtubeUrl = eachItem.get(Globals.DB_COL_EXTRA_2);
				final String serverStreamId = eachItem.get(Globals.DB_COL_EXTRA_6);

				MLog.log("Title =6 " + title);

				// Picture records are matched to this item through the foreign key. Only the first
				// match is used, and its thumbnail path names both the cache file and the upload
				// to download.
				ArrayList<HashMap<String, String>> picturesRecords = null;
				HashMap<String, String> pictureFilters = new HashMap<String, String>();
				pictureFilters.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PICTURE);
				pictureFilters.put(Globals.DB_COL_FOREIGN_KEY, itemId);
				if (activity.dbC != null && activity.dbC.isOpen()) {
					activity.dbC.isAvailale();
					picturesRecords = activity.dbC.retrieveRecords(pictureFilters);
				}
				String pictureString = "";
				HashMap<String, String> pictureInfo = new HashMap<String, String>();
				if (picturesRecords != null) {
					if (picturesRecords.size() > 0) {
						pictureInfo = picturesRecords.get(0);
						pictureString = picturesRecords.get(0).get(Globals.DB_COL_PATH_TH);
					}
				}

				// An item without a picture falls back to pictureStream, so every such row in the
				// list shows the same image.
				if (pictureString.equals("")) {
					if (pictureStream != null) {
						pictureString = pictureStream;
					}
				}

				MLog.log("Picture String : " + pictureString);

				ArrayList<HashMap<String, String>> urlRecords = null;
				HashMap<String, String> urlFilters = new HashMap<String, String>();
				urlFilters.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_URL);
				urlFilters.put(Globals.DB_COL_FOREIGN_KEY, itemId);
				if (activity.dbC != null && activity.dbC.isOpen()) {
					activity.dbC.isAvailale();
					urlRecords = activity.dbC.retrieveRecords(urlFilters);
				}
				String originalString = youtubeUrl;
				// Extract the video id from a YouTube link
				if (youtubeUrl.contains("v=") && youtubeUrl.toLowerCase().contains("youtube")) {
					// Keeps the text after the first "v=" and cuts it at "&", or, when there is no
					// "&", at "#". For "...youtube...watch?v=abc123&t=10" this gives "abc123". A
					// value with nothing after "v=" goes back to the full original string, and
					// values without both markers are used unchanged.
					int indexStart = youtubeUrl.indexOf("v=");
					youtubeUrl = youtubeUrl.substring(indexStart + 2);
					if (youtubeUrl.contains("&")) {
						int indexEnd = youtubeUrl.indexOf("&");
						youtubeUrl = youtubeUrl.substring(0, indexEnd);
					} else if (youtubeUrl.contains("#")) {
						int indexEnd = youtubeUrl.indexOf("#");
						youtubeUrl = youtubeUrl.substring(0, indexEnd);
					}

					MLog.log("ID Video requiredString : " + youtubeUrl);

					if (youtubeUrl.equals("")) {
						youtubeUrl = originalString;
					}
				}

				// Captured for the click listener, so the details screen gets the list this row
				// came from even after a later loadSample replaces the field.
				final ArrayList<HashMap<String, String>> finalArtistRangeRecords = artistRangeRecords;
				LinearLayout columnContainer = new LinearLayout(activity.context);
				LinearLayout.LayoutParams lpContainer
						= new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				columnContainer.setLayoutParams(lpContainer);
				columnContainer.setOrientation(LinearLayout.HORIZONTAL);
				// A tap adds FragmentDetails over R.id.flMain, puts it on the back stack and logs
				// an analytics event. If the transaction throws IllegalStateException,
				// activity.zc.IS_CLICKED is set back to false and nothing is logged.
				columnContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("Clicked", serverItemId);
						try {
							activity.zc.IS_CLICKED = true;
							FragmentTransaction fragmentTransaction = activity.fragMgr.beginTransaction();
							FragmentDetails fDetails = new FragmentDetails();

							fDetails.idStream = idStream;
							fDetails.idItem = serverItemId;
							fDetails.serverStreamId = serverStreamId;
							// A combined artist name, containing ", ", gives the details screen
							// the combined string resource as its title instead of the artist
							// name.
							if (parentArtistEnglish.contains(", ")) {
								fDetails.lastTitle = activity.getResources().getString(R.string.combined);
								fDetails.parentTitle = activity.getResources().getString(R.string.combined);
							} else {
								fDetails.lastTitle = parentArtistEnglish;
								fDetails.parentTitle = parentArtistEnglish;
							}
							fDetails.selectedRecords = finalArtistRangeRecords;

							fragmentTransaction.add(R.id.flMain, fDetails, FragmentDetails.NAME);
							fragmentTransaction.addToBackStack(FragmentDetails.NAME);
							fragmentTransaction.commit();

							Bundle params = new Bundle();
							params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentList.NAME);
							params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.FILTER_LIST_ITEM);
							params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
							params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
							activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
						} catch (IllegalStateException e) {
							activity.zc.IS_CLICKED = false;
						}

					}
				});

				llContainer.addView(columnContainer);

				// Thumbnail column, one seventh of the screen with weight 1. Together with the
				// weight 7 text column and the weight 1 favourite column, it shares the row width.
				LinearLayout column = new LinearLayout(activity.context);
				LinearLayout.LayoutParams lp1
						= new LinearLayout.LayoutParams(
						(Globals.SCREEN_WIDTH / factor),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp1.weight = 1;
				column.setLayoutParams(lp1);
				column.setOrientation(LinearLayout.VERTICAL);
				columnContainer.addView(column);

				ImageView imgView = new ImageView(activity.context);
				LinearLayout.LayoutParams lpImg
						= new LinearLayout.LayoutParams(
						subColumnWidth, subColumnWidth);
				// Margins are set on the left and top only, so the image sits toward the top-left
				// of its column.
				lpImg.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0, 0);
				imgView.setLayoutParams(lpImg);
				// The id ties this view to its download. DownloadImageTask receives IMG_PREFIX + i
				// and looks the view up by that id when the bitmap arrives. Ids repeat for every
				// letter because i restarts at 0, so the tag names the picture this row shows.
				imgView.setId(IMG_PREFIX + i);
				imgView.setTag(youtubeUrl.length() > 0 ? youtubeUrl : pictureString);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					imgView.setBackground(activity.getResources().getDrawable(activity.imgBgDrawable));
				} else {
					imgView.setBackgroundDrawable(activity.getResources().getDrawable(activity.imgBgDrawable));
				}
				imgView.setPadding(ivSpace, ivSpace, ivSpace, ivSpace);
				if (Build.VERSION.SDK_INT >= 16) {
					imgView.setCropToPadding(true);
				}
				// Launcher icon as placeholder until the thumbnail is available
				Bitmap originalImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_new);

				// Crops a square of side min(width, cellWidth) from the left edge, centred
				// vertically. A 192 x 192 icon with cellWidth 130 gives side 130 at y = (192 -
				// 130) / 2 = 31. A cellWidth larger than the icon's height makes y negative, which
				// createBitmap rejects.
				Bitmap resultBitmap = Bitmap.createBitmap(
						originalImg,
						0,
						(originalImg.getHeight() - Math.min(
								originalImg.getWidth(),
								cellWidth)) / 2,
						Math.min(
								originalImg.getWidth(),
								cellWidth),
						Math.min(
								originalImg.getWidth(),
								cellWidth));

				MLog.log("Bitmap Width : " + resultBitmap.getWidth() + " Bitmap Height : " + resultBitmap.getHeight());
				// Rounded 4 dp corners are applied to the placeholder and to every thumbnail that
				// replaces it.
				RoundedBitmapDrawable dr =
						RoundedBitmapDrawableFactory.create(getResources(), resultBitmap);
				dr.setCornerRadius(activity.dpToPixels(4));
				dr.setAntiAlias(true);
				imgView.setImageDrawable(dr);
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				column.addView(imgView);

				// Text column, sized to the screen width minus two side columns and weighted 7.
				// Its minimum height of spacing plus thumbnail side keeps each row at least as
				// tall as its image.
				LinearLayout column1 = new LinearLayout(activity.context);
				LinearLayout.LayoutParams lp2
						= new LinearLayout.LayoutParams(
						Globals.SCREEN_WIDTH - (Globals.SCREEN_WIDTH / factor) * 2,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp2.weight = 7;
				column1.setLayoutParams(lp2);
				column1.setOrientation(LinearLayout.VERTICAL);
				column1.setMinimumHeight(activity.dpToPixels(Globals.SPACING) + subColumnWidth);
				columnContainer.addView(column1);

				// Two text lines each get half the thumbnail side; a lone title gets all of it.
				// With subColumnWidth 130 that is 65 + 65, or 130 for one line.
				int finalHeight = subColumnWidth / 2;
				if (subtitle == null) {
					finalHeight = subColumnWidth;
				} else {
					if (subtitle.equals("")) {
						finalHeight = subColumnWidth;
					}
				}

				// First line. It shows the title when activity.isUnicode(title) holds or there is
				// no subtitle, and otherwise the subtitle.
				TextView textView1 = new TextView(activity.context);
				LinearLayout.LayoutParams params1
						= new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// An extra2 of "1" drops the top margin of the first line.
				if (extra2.trim().equals("1")) {
					params1.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
				} else {
					params1.setMargins(activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), activity.dpToPixels(Globals.MARGIN), 0);
				}
				textView1.setLayoutParams(params1);
				textView1.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
				textView1.setTextColor(activity.tvColor);
				// When isUnicode(title) holds, or there is no subtitle, the title goes on the
				// first line and the subtitle on the second; otherwise the two swap.
				if (activity.isUnicode(title) || subtitle == null || subtitle.equals("")) textView1.setText(title);
				else textView1.setText(subtitle);
				textView1.setMaxLines(1);
				textView1.setMinHeight(finalHeight);
				textView1.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				column1.addView(textView1);

				// Second line, holding the other of title and subtitle. It is added only when the
				// subtitle is non-empty and then uses the small text style, so a missing subtitle
				// leaves a single medium line.
				TextView textView2 = new TextView(activity.context);
				LinearLayout.LayoutParams params2
						= new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (extra2.trim().equals("1")) {
					params2.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
				} else {
					params2.setMargins(activity.dpToPixels(Globals.MARGIN), 0, activity.dpToPixels(Globals.MARGIN), 0);
				}
				textView2.setLayoutParams(params2);
				if (subtitle == null) {
					textView2.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
				} else {
					if (!subtitle.equals("")) {
						textView2.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Small);
					} else {
						textView2.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
					}
				}
				textView2.setTextColor(activity.tvColor);
				if (activity.isUnicode(title)) textView2.setText(subtitle);
				else textView2.setText(title);
				textView2.setMaxLines(1);
				textView2.setMinHeight(finalHeight);
				textView2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				if (subtitle != null) {
					if (!subtitle.equals("")) {
						column1.addView(textView2);
					}
				}

				// Favourite column, one seventh of the screen. Its MATCH_PARENT height lets the
				// icon centre vertically against the text column.
				LinearLayout column2 = new LinearLayout(activity.context);
				LinearLayout.LayoutParams lp3
						= new LinearLayout.LayoutParams(
						(Globals.SCREEN_WIDTH / factor),
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp3.weight = 1;
				column2.setLayoutParams(lp3);
				column2.setOrientation(LinearLayout.VERTICAL);
				columnContainer.addView(column2);


				// The icon font shows one of two glyphs. A favFlag containing "_" means the song
				// is liked.
				final TextView tvFav = new TextView(activity.context);
				LinearLayout.LayoutParams favParams
						= new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				favParams.setMargins(activity.dpToPixels(Globals.MARGIN),
						activity.dpToPixels(Globals.MARGIN / 2),
						activity.dpToPixels(Globals.MARGIN),
						activity.dpToPixels(Globals.MARGIN / 2));
				tvFav.setLayoutParams(favParams);
				tvFav.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
				tvFav.setTextColor(activity.tvColor);
				tvFav.setTypeface(activity.tfIcomoon);
				if (favFlag.contains("_")) {
					tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKED));
				} else {
					tvFav.setText(String.valueOf(Globals.FONT_CHAR_LIKE));
				}
				tvFav.setMaxLines(1);
				tvFav.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				column2.addView(tvFav);

				// The current state is read from the glyph on screen, not from the database. The
				// tap writes "" or "_" into DB_COL_EXTRA_4 of the record with this item's id. The
				// glyph, toast and analytics events change only when the database handle is open;
				// otherwise the tap does nothing.
				tvFav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Boolean isLiked = false;
						if (tvFav.getText().toString().equals(Character.toString(Globals.FONT_CHAR_LIKED))) {
							isLiked = true;
						}

						HashMap<String, String> filters = new HashMap<String, String>();
						filters.put(Globals.DB_COL_ID, itemId);

						HashMap<String, String> dbRecord = new HashMap<String, String>();

						if (isLiked) {
							dbRecord.put(Globals.DB_COL_EXTRA_4, "");
						} else {
							dbRecord.put(Globals.DB_COL_EXTRA_4, "_");
						}

						if (activity.dbC != null && activity.dbC.isOpen()) {
							activity.dbC.isAvailale();
							activity.dbC.updateRecord(dbRecord, filters);

							if (isLiked) {
								tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKE));
								Toast.makeText(activity, "Removed from Favourites", Toast.LENGTH_SHORT).show();
								Bundle params = new Bundle();
								params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentList.NAME);
								params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.REMOVE_FROM_FAV_FILTER_LIST);
								params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
								params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
								activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
							} else {

								// Adding sends the standard Firebase ADD_TO_WISHLIST event and the
								// app's custom event; removing sends only the custom one.
								final Bundle params = new Bundle();
								params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, streamNameFinal);
								params.putString(FirebaseAnalytics.Param.ITEM_ID, idStream + "-" + serverItemId);
								params.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
								params.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
								FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
								mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params);

								Toast.makeText(activity, "Added to Favourites", Toast.LENGTH_SHORT).show();
								tvFav.setText(Character.toString(Globals.FONT_CHAR_LIKED));

								Bundle params1 = new Bundle();
								params1.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentList.NAME);
								params1.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.ADD_TO_FAV_FILTER_LIST);
								params1.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
								params1.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
								activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params1);
							}
						}
					}
				});

				// A thumbnail is looked for only when DB_COL_EXTRA_1 is non-empty. A video id in
				// youtubeUrl takes precedence over the picture record.
				if (vidStr.length() > 0) {
					if (youtubeUrl.length() > 0) {
						String filepath = Globals.STORAGE_PATH + youtubeUrl;
						// Order matters to DownloadImageTask: [0] is the download URL, [1] is the
						// view id as text, and [2] is the cache file name. The file name matches
						// filepath minus STORAGE_PATH, so a finished download is found here on the
						// next render.
						String[] params = {Globals.YOUTUBE_TH_PREFIX + youtubeUrl + Globals.YOUTUBE_TH_POSTFIX, "" + (IMG_PREFIX + i), youtubeUrl};

						MLog.log("File path " + filepath);

						// An OutOfMemoryError while decoding is swallowed, leaving the placeholder
						// and letting the row finish with its divider.
						try {
							File file = new File(filepath);
							//Load from storage or download
							if (file.exists()) {
								MLog.log("File path exists");
								// A cache file of 10 bytes or fewer is treated as broken, deleted
								// and downloaded again.
								if (file.length() > 10) {
									ImageProcessingFunctions ipf = new ImageProcessingFunctions();
									resultBitmap = ipf.decodeSampledBitmapFromFile(filepath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
									// An undecodable file is deleted, and continue skips the rest
									// of this row, including its divider. No download starts now;
									// because the file is gone, the next render of this row
									// downloads it.
									if (resultBitmap == null) {
										file.delete();
										continue;
									}
									// Portrait images keep a square of side min(width, cellWidth)
									// from the left, centred vertically. Others keep a square of
									// side min(height, cellHeight) from the top, centred
									// horizontally. A 320 x 180 thumbnail with cellHeight 130
									// gives side 130 at x = (320 - 130) / 2 = 95.
									if (resultBitmap.getHeight() > resultBitmap.getWidth()) {
										resultBitmap = Bitmap.createBitmap(
												resultBitmap,
												0,
												(resultBitmap.getHeight() - Math.min(
														resultBitmap.getWidth(),
														cellWidth)) / 2,
												Math.min(
														resultBitmap.getWidth(),
														cellWidth),
												Math.min(
														resultBitmap.getWidth(),
														cellWidth));

										MLog.log("Bitmap Width : " + resultBitmap.getWidth() + " Bitmap Height : " + resultBitmap.getHeight());
										RoundedBitmapDrawable dr1 =
												RoundedBitmapDrawableFactory.create(getResources(), resultBitmap);
										dr1.setCornerRadius(activity.dpToPixels(4));
										dr1.setAntiAlias(true);
										imgView.setImageDrawable(dr1);
										imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
										if (Build.VERSION.SDK_INT >= 16) {
											imgView.setCropToPadding(true);
										}
									} else {
										resultBitmap = Bitmap.createBitmap(
												resultBitmap,
												(resultBitmap.getWidth() - Math.min(
														resultBitmap.getHeight(),
														cellHeight)) / 2,
												0,
												Math.min(
														resultBitmap.getHeight(),
														cellHeight),
												Math.min(
														resultBitmap.getHeight(),
														cellHeight));

										MLog.log("Bitmap Width : " + resultBitmap.getWidth() + " Bitmap Height : " + resultBitmap.getHeight());
										RoundedBitmapDrawable dr1 =
												RoundedBitmapDrawableFactory.create(getResources(), resultBitmap);
										dr1.setCornerRadius(activity.dpToPixels(4));
										dr1.setAntiAlias(true);
										imgView.setImageDrawable(dr1);
										imgView.setScaleType(ImageView.ScaleType.FIT_START);
										if (Build.VERSION.SDK_INT >= 16) {
											imgView.setCropToPadding(true);
										}
									}

								} else {
									file.delete();
									new DownloadImageTask().execute(params);
								}
							} else {
								//Download image path from online
								new DownloadImageTask().execute(params);
							}
						} catch (OutOfMemoryError oe) {

						}
					} else {
						// Picture records are downloaded from the uploads path and cached under
						// their own file name, with the same size check, crop and fallback to
						// download as the video branch.
						if (pictureString.length() > 0) {
							String filepath = Globals.STORAGE_PATH + pictureString;
							String[] params = {Globals.UPLOADS + "/" + pictureString, "" + (IMG_PREFIX + i), pictureString};

							MLog.log("Picture File path " + filepath);

							try {
								File file = new File(filepath);
								//Load from storage or download
								if (file.exists()) {
									MLog.log("Picture File path exists");
									if (file.length() > 10) {
										ImageProcessingFunctions ipf = new ImageProcessingFunctions();
										resultBitmap = ipf.decodeSampledBitmapFromFile(filepath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
										if (resultBitmap == null) {
											file.delete();
											continue;
										}
										if (resultBitmap.getHeight() > resultBitmap.getWidth()) {
											resultBitmap = Bitmap.createBitmap(
													resultBitmap,
													0,
													(resultBitmap.getHeight() - Math.min(
															resultBitmap.getWidth(),
															cellWidth)) / 2,
													Math.min(
															resultBitmap.getWidth(),
															cellWidth),
													Math.min(
															resultBitmap.getWidth(),
															cellWidth));

											MLog.log("Picture Downloaded Bitmap Width : " + resultBitmap.getWidth() + " Bitmap Height : " + resultBitmap.getHeight());
											RoundedBitmapDrawable dr1 =
													RoundedBitmapDrawableFactory.create(getResources(), resultBitmap);
											dr1.setCornerRadius(activity.dpToPixels(4));
											dr1.setAntiAlias(true);
											imgView.setImageDrawable(dr1);
											imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
											if (Build.VERSION.SDK_INT >= 16) {
												imgView.setCropToPadding(true);
											}
										} else {
											resultBitmap = Bitmap.createBitmap(
													resultBitmap,
													(resultBitmap.getWidth() - Math.min(
															resultBitmap.getHeight(),
															cellHeight)) / 2,
													0,
													Math.min(
															resultBitmap.getHeight(),
															cellHeight),
													Math.min(
															resultBitmap.getHeight(),
															cellHeight));

											MLog.log("Picture Downloaded Bitmap Width : " + resultBitmap.getWidth() + " Bitmap Height : " + resultBitmap.getHeight());
											RoundedBitmapDrawable dr1 =
													RoundedBitmapDrawableFactory.create(getResources(), resultBitmap);
											dr1.setCornerRadius(activity.dpToPixels(4));
											dr1.setAntiAlias(true);
											imgView.setImageDrawable(dr1);
											imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
											if (Build.VERSION.SDK_INT >= 16) {
												imgView.setCropToPadding(true);
											}
										}
									} else {
										file.delete();
										new DownloadImageTask().execute(params);
									}
								} else {
									//Download image path from online
									new DownloadImageTask().execute(params);
								}
							} catch (OutOfMemoryError oe) {

							}
						}
					}
				}

				// Added after every finished row, so dividers separate rows across block
				// boundaries too.
				final View divider = new View(activity.context);
				LinearLayout.LayoutParams dividerParams
						= new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						2);
				divider.setBackgroundColor(getResources().getColor(R.color.tv_text_seperator));
				divider.setLayoutParams(dividerParams);
				llContainer.addView(divider);

			}
		} else {
			// Clears even when called for a later block, so an empty result always leaves just the
			// message.
			llContainer.removeAllViews();
			TextView errorTextView = new TextView(activity.context);
			LinearLayout.LayoutParams params1
					= new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.setMargins((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), 0);
			errorTextView.setLayoutParams(params1);
			errorTextView.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
			errorTextView.setTextColor(activity.tvColor);
			errorTextView.setText(Globals.NO_ITEMS_FOUND);
			errorTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			llContainer.addView(errorTextView);
		}
	}
	/**
	 * Sets the navigation title, picks the stream record, fetches this artist's items for
	 * firstLetter, sorts them by title and builds rows from startPosition. It returns early with
	 * the current rows untouched when parentArtistEnglish is null or the database yields no stream
	 * records.
	 */
	public void loadSample(int startPosition) {
		if (parentArtistEnglish == null)
			return;
		// Title choice: a combined artist shows "Combined", and "All Songs" (any case) shows the
		// English name. Otherwise the English name is shown when activity.title is "English" and
		// the Hindi name when it is not.
		if (parentArtistEnglish.contains(", ")) {
			activity.setNav(1, "Combined");
		} else {
			if (parentArtistEnglish.equalsIgnoreCase("All Songs")) {
				activity.setNav(1, parentArtistEnglish);
			} else if (activity.title.equals("English")) {
				activity.setNav(1, parentArtistEnglish);
			} else {
				activity.setNav(1, parentArtistHindi);
			}
		}

		ArrayList<HashMap<String, String>> parentStreams = null;
		HashMap<String, String> parentStreamFilters = new HashMap<String,String>();
		parentStreamFilters.put(Globals.DB_COL_TYPE,Globals.DB_RECORD_TYPE_STREAM);
		if (activity.dbC != null && activity.dbC.isOpen()) {
			activity.dbC.isAvailale();
			parentStreams = activity.dbC.retrieveRecords(parentStreamFilters);
		}

		int index = 0;

		if(parentStreams == null)
			return;

		if(parentStreams.size() < 1)
			return;

		ArrayList<HashMap<String, String>> filterRecords = new ArrayList<HashMap<String,String>>();
		// Takes the first stream named "songs::static", ignoring case. If none matches, index
		// stays 0 and the first stream record is used.
		for(int i = 0; i < parentStreams.size();i++) {
			if(parentStreams.get(i).get(Globals.DB_COL_NAME).equalsIgnoreCase("songs::static")) {
				index = i;
				break;
			}
		}
		HashMap<String,String> selectedTemp = parentStreams.get(index);
		String streamsName = selectedTemp.get(Globals.DB_COL_NAME);
		idStream = selectedTemp.get(Globals.DB_COL_SRV_ID);
		streamNameFinal = streamsName;
		String parentId = selectedTemp.get(Globals.DB_COL_ID);
		// Starts as an empty list, so a closed database leads to RECORD_SIZE 0 and the no-items
		// message rather than stale rows.
		artistRangeRecords = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> filter1 = new HashMap<String, String>();
		filter1.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
		filter1.put(Globals.DB_COL_FOREIGN_KEY, parentId);

		if (activity.dbC != null && activity.dbC.isOpen()) {
			activity.dbC.isAvailale();
			artistRangeRecords = activity.dbC.retrieveRecordsOfArtistsGroupedByAlphabets(filter1, Globals.DB_COL_EXTRA_1, parentArtistEnglish, firstLetter);
		}

		// String.compareTo is case-sensitive, so every title starting with an upper-case letter
		// sorts before any starting with a lower-case one: "Zara" comes before "aaj". The sort is
		// stable, so equal titles keep the query's order.
		Collections.sort(artistRangeRecords, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> m1, HashMap<String, String> m2) {
				return m1.get(Globals.DB_COL_TITLE).compareTo(m2.get(Globals.DB_COL_TITLE));
			}
		});
		RECORD_SIZE = artistRangeRecords.size();
		// Shares the list itself with the activity; onDetach empties it through this reference.
		activity.selectedRangeRecords = artistRangeRecords;

		loadSongsOnUI(startPosition);
	}


	/**
	 * Takes three strings: URL, view id and file name. doInBackground decodes a bitmap from uri[0]
	 * off the main thread. onPostExecute, on the main thread, crops it into the matching view and
	 * always writes the uncropped bitmap to the cache.
	 */
	class DownloadImageTask extends AsyncTask<String, String, Bitmap> {

		String url, filename;
		int id;

		public DownloadImageTask() {

		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... uri) {
			Bitmap bitmap = null;
			if (uri == null)
				return null;
			// Anything other than exactly three parameters yields null, so nothing is shown or
			// cached.
			if (uri.length != 3) {
				return null;
			}
			url = uri[0];
			filename = uri[2] ;
			// uri[1] must be numeric; loadSongsOnUI builds it from IMG_PREFIX + i.
			id = Integer.parseInt(uri[1]);
			MLog.log("Background Params : " + uri);
			try {
				ImageProcessingFunctions ipf = new ImageProcessingFunctions() ;
				bitmap = ipf.decodeSampledBitmapFromStream(uri[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE) ;
			} catch (OutOfMemoryError e) {
				return null;
			}
			return bitmap;
		}

		@SuppressLint("WrongThread")
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// A null result writes no cache file, so the next render of this row tries the
			// download again.
			if(result == null)
				return;

			// The view may be gone, or show another letter's row, when the download finishes. The
			// file is still written either way, as it is when setting the drawable throws
			// IllegalStateException.
			ImageView image = (ImageView) v.findViewById(id) ;
			if(image != null && filename.equals(image.getTag())) {
				try {
					// Same crop as in loadSongsOnUI: portrait images are limited by cellWidth and
					// centred vertically, others by cellHeight and centred horizontally.
					if (result.getHeight() > result.getWidth()) {
						Bitmap cropped = Bitmap.createBitmap(
								result,
								0,
								(result.getHeight() - Math.min(
										result.getWidth(),
										cellWidth)) / 2,
								Math.min(
										result.getWidth(),
										cellWidth),
								Math.min(
										result.getWidth(),
										cellWidth));

						MLog.log("Bitmap Width : " + cropped.getWidth() + " Bitmap Height : " + cropped.getHeight());
						RoundedBitmapDrawable dr =
								RoundedBitmapDrawableFactory.create(getResources(), cropped);
						dr.setCornerRadius(activity.dpToPixels(4));
						dr.setAntiAlias(true);
						image.setImageDrawable(dr);
						image.setScaleType(ImageView.ScaleType.FIT_CENTER);
						if (Build.VERSION.SDK_INT >= 16) {
							image.setCropToPadding(true);
						}
					} else {
						Bitmap cropped = Bitmap.createBitmap(
								result,
								(result.getWidth() - Math.min(
										result.getHeight(),
										cellHeight)) / 2,
								0,
								Math.min(
										result.getHeight(),
										cellHeight),
								Math.min(
										result.getHeight(),
										cellHeight));

						MLog.log("Bitmap Width : " + cropped.getWidth() + " Bitmap Height : " + cropped.getHeight());
						RoundedBitmapDrawable dr =
								RoundedBitmapDrawableFactory.create(getResources(), cropped);
						dr.setCornerRadius(activity.dpToPixels(4));
						dr.setAntiAlias(true);
						image.setImageDrawable(dr);
						image.setScaleType(ImageView.ScaleType.FIT_CENTER);
						if (Build.VERSION.SDK_INT >= 16) {
							image.setCropToPadding(true);
						}
					}
				}catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}


			// The cache path is the storage path plus the name given as uri[2], the same path
			// loadSongsOnUI checks with file.exists().
			filename = Globals.STORAGE_PATH + filename ;

			MLog.log("Writing to file path " + filename) ;
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filename);
				// PNG is lossless, so the quality argument 100 has no effect. A failed write is
				// only printed, and the stream is closed in finally whether or not compress
				// succeeded.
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
		activity = (MainActivity) getActivity() ;
		factor = 7;
		ivSpace = 2;
		cellWidth = ((Globals.SCREEN_WIDTH / factor) - activity.dpToPixels(Globals.MARGIN));
		cellHeight = ((Globals.SCREEN_WIDTH / factor) - activity.dpToPixels(Globals.MARGIN));
	}

	@Override
	public void storeUIHandles() {
		llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
		sv = (ZCScrollView) v.findViewById(R.id.songs_scrollView);
		sv1 = (HorizontalScrollView) v.findViewById(R.id.hScrollAlphabetList);
		btnA = (Button) v.findViewById(R.id.buttonA);
		btnB = (Button) v.findViewById(R.id.buttonB);
		btnC = (Button) v.findViewById(R.id.buttonC);
		btnD = (Button) v.findViewById(R.id.buttonD);
		btnE = (Button) v.findViewById(R.id.buttonE);
		btnF = (Button) v.findViewById(R.id.buttonF);
		btnG = (Button) v.findViewById(R.id.buttonG);
		btnH = (Button) v.findViewById(R.id.buttonH);
		btnI = (Button) v.findViewById(R.id.buttonI);
		btnJ = (Button) v.findViewById(R.id.buttonJ);
		btnK = (Button) v.findViewById(R.id.buttonK);
		btnL = (Button) v.findViewById(R.id.buttonL);
		btnM = (Button) v.findViewById(R.id.buttonM);
		btnN = (Button) v.findViewById(R.id.buttonN);
		btnO = (Button) v.findViewById(R.id.buttonO);
		btnP = (Button) v.findViewById(R.id.buttonP);
		btnQ = (Button) v.findViewById(R.id.buttonQ);
		btnR = (Button) v.findViewById(R.id.buttonR);
		btnS = (Button) v.findViewById(R.id.buttonS);
		btnT = (Button) v.findViewById(R.id.buttonT);
		btnU = (Button) v.findViewById(R.id.buttonU);
		btnV = (Button) v.findViewById(R.id.buttonV);
		btnW = (Button) v.findViewById(R.id.buttonW);
		btnX = (Button) v.findViewById(R.id.buttonX);
		btnY = (Button) v.findViewById(R.id.buttonY);
		btnZ = (Button) v.findViewById(R.id.buttonZ);

	}

	/**
	 * Restores the navigation title from lastTitle and empties the shared record list before
	 * logging the back event. Because the list is the same object as artistRangeRecords, the rows'
	 * click listeners would then pass an empty list to FragmentDetails.
	 */
	public void onDetach() {
		super.onDetach();
		if(lastTitle.equals(""))
			activity.setNav(0, getResources().getString(R.string.app_display_name));
		else
			activity.setNav(1, lastTitle);

		if(activity.selectedRangeRecords != null)
			activity.selectedRangeRecords.clear();

		Bundle params = new Bundle() ;
		params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentList.NAME);
		params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.HARD_BACK);
		params.putString(Globals.CUSTOM_EVENT_PARAM_DATA,"") ;
		params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
		activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
	}

	@Override
	public void assignUIListeners() {
		btnA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'A';
				START = 0;
				loadSample(START);
				enableA();
			}
		});

		btnB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'B';
				START = 0;
				loadSample(START);
				enableB();
			}
		});

		btnC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'C';
				START = 0;
				loadSample(START);
				enableC();
			}
		});

		btnD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'D';
				START = 0;
				loadSample(START);
				setBackColor(btnD);
				enableD();

			}
		});

		btnE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'E';
				START = 0;
				loadSample(START);
				enableE();
			}
		});

		btnF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'F';
				START = 0;
				loadSample(START);
				enableF();
			}
		});

		btnG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'G';
				START = 0;
				loadSample(START);
				enableG();
			}
		});

		btnH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'H';
				START = 0;
				loadSample(START);
				enableH();
			}
		});

		btnI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'I';
				START = 0;
				loadSample(START);
				enableI();
			}
		});

		btnJ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'J';
				START = 0;
				loadSample(START);
				enableJ();
			}
		});

		btnK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'K';
				START = 0;
				loadSample(START);
				enableK();
			}
		});

		btnL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'L';
				START = 0;
				loadSample(START);
				enableL();
			}
		});

		btnM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'M';
				START = 0;
				loadSample(START);
				enableM();
			}
		});

		btnN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'N';
				START = 0;
				loadSample(START);
				enableN();
			}
		});

		btnO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'O';
				START = 0;
				loadSample(START);
				enableO();
			}
		});

		btnP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'P';
				START = 0;
				loadSample(START);
				enableP();
			}
		});

		btnQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'Q';
				START = 0;
				loadSample(START);
				enableQ();
			}
		});

		btnR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'R';
				START = 0;
				loadSample(START);
				enableR();
			}
		});

		btnS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'S';
				START = 0;
				loadSample(START);
				enableS();
			}
		});

		btnT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'T';
				START = 0;
				loadSample(START);
				enableT();
			}
		});

		btnU.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'U';
				START = 0;
				loadSample(START);
				enableU();
			}
		});

		btnV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'V';
				START = 0;
				loadSample(START);
				enableV();
			}
		});

		btnW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'W';
				START = 0;
				loadSample(START);
				enableW();
			}
		});

		btnX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'X';
				START = 0;
				loadSample(START);
				enableX();
			}
		});

		btnY.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'Y';
				START = 0;
				loadSample(START);
				enableY();
			}
		});

		btnZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLetter = 'Z';
				START = 0;
				loadSample(START);
				enableZ();
			}
		});

	}

	/**
	 * Paints all 26 letter buttons white; each enable method calls it first, so only one letter
	 * stays highlighted.
	 */
	private void disableAll(){

		btnA.setTextColor(getResources().getColor(R.color.white));
		btnB.setTextColor(getResources().getColor(R.color.white));
		btnC.setTextColor(getResources().getColor(R.color.white));
		btnD.setTextColor(getResources().getColor(R.color.white));
		btnE.setTextColor(getResources().getColor(R.color.white));
		btnF.setTextColor(getResources().getColor(R.color.white));
		btnG.setTextColor(getResources().getColor(R.color.white));
		btnH.setTextColor(getResources().getColor(R.color.white));
		btnI.setTextColor(getResources().getColor(R.color.white));
		btnJ.setTextColor(getResources().getColor(R.color.white));
		btnK.setTextColor(getResources().getColor(R.color.white));
		btnL.setTextColor(getResources().getColor(R.color.white));
		btnM.setTextColor(getResources().getColor(R.color.white));
		btnN.setTextColor(getResources().getColor(R.color.white));
		btnO.setTextColor(getResources().getColor(R.color.white));
		btnP.setTextColor(getResources().getColor(R.color.white));
		btnQ.setTextColor(getResources().getColor(R.color.white));
		btnR.setTextColor(getResources().getColor(R.color.white));
		btnS.setTextColor(getResources().getColor(R.color.white));
		btnT.setTextColor(getResources().getColor(R.color.white));
		btnU.setTextColor(getResources().getColor(R.color.white));
		btnV.setTextColor(getResources().getColor(R.color.white));
		btnW.setTextColor(getResources().getColor(R.color.white));
		btnX.setTextColor(getResources().getColor(R.color.white));
		btnY.setTextColor(getResources().getColor(R.color.white));
		btnZ.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Like every enable method here: all buttons go back to white, then this one letter takes
	 * btn_clr.
	 */
	private void enableA(){
		disableAll();
		btnA.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableB() {
		disableAll();
		btnB.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableC(){
		disableAll();
		btnC.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableD(){
		disableAll();
		btnD.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableE(){
		disableAll();
		btnE.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableF(){
		disableAll();
		btnF.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableG(){
		disableAll();
		btnG.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableH(){
		disableAll();
		btnH.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableI(){
		disableAll();
		btnI.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableJ(){
		disableAll();
		btnJ.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableK(){
		disableAll();
		btnK.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableL(){
		disableAll();
		btnL.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableM(){
		disableAll();
		btnM.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableN(){
		disableAll();
		btnN.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableO(){
		disableAll();
		btnO.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableP(){
		disableAll();
		btnP.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableQ(){
		disableAll();
		btnQ.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableR(){
		disableAll();
		btnR.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableS(){
		disableAll();
		btnS.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableT(){
		disableAll();
		btnT.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableU(){
		disableAll();
		btnU.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableV(){
		disableAll();
		btnV.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableW(){
		disableAll();
		btnW.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableX(){
		disableAll();
		btnX.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableY(){
		disableAll();
		btnY.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void enableZ(){
		disableAll();
		btnZ.setTextColor(getResources().getColor(R.color.btn_clr));
	}

	private void disableBtoZ(char firstLetter, Button button){
		for (int i =0; i<alphabets.length; i++){
			if (alphabets.equals(firstLetter)){
				button.setTextColor(getResources().getColor(R.color.white));
			}else {
				button.setTextColor(getResources().getColor(R.color.btn_clr));
			}
		}
	}

	/**
	 * Highlights the given button without resetting the others.
	 */
	public void setBackColor(Button button){

		button.setTextColor(getResources().getColor(R.color.btn_clr));

	}

	@Override
	public void formatUI() {
		sv.updateHandler(scrollHandler);
		sv1.postDelayed(new Runnable() {
			public void run() {
				sv1.smoothScrollBy(5000, 0);
			}
		}, 1000L);

		sv1.postDelayed(new Runnable() {
			public void run() {
				sv1.fullScroll(View.FOCUS_LEFT);
			}
		}, 3000L);
	}

}
