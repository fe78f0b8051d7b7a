package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.beltator.hindisongswithlyrics.activities.LaunchActivity;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCRunnable;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class FragmentCategories extends Fragment implements ZCActivityLifecycle, ZCRunnable {

	View v;

	ArrayList<String> arrTendingSubtitle;
	ArrayList<String> arrTrendingAuthor;
	ArrayList<String> arrTrendingPicture;
	ArrayList<String> arrTrendingIdStream;
	ArrayList<String> arrViews;
	ArrayList<String> arrTrendingTitle;
	ArrayList<String> arrTrendingSrvIdItem;
	ArrayList<String> arrTrendingSrvStreamId;
	MainActivity activity;

	/**
	 * Counts the items under the "songs::static" stream whose extra-1 column matches parentArtist,
	 * then posts the result to countHandler.
	 */
	class FetchCountTask extends Thread {

		String parentArtist;

		int id;

		public FetchCountTask(String parentArtsit, int id) {
			super();
			this.parentArtist = parentArtsit;
			this.id = id;
		}

		@Override
		public void run() {
			// create the parent artists filter
			MLog.log("id" + id);
			MLog.log("parent artsit for count" + parentArtist);

			// Get Parent Ids
			HashMap < String, String > parentArtistsKV = new HashMap < String, String > ();
			parentArtistsKV.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
			ArrayList < HashMap < String, String >> parentStreamRecords = null;
			if (activity.dbC != null && activity.dbC.isOpen()) {
				activity.dbC.isAvailale();
				parentStreamRecords = activity.dbC.retrieveRecords(parentArtistsKV);
			}

			// When the database is closed or returns nothing, no count message is sent.
			if (parentStreamRecords == null)
				return;

			int indexTillWhereToLook = 0;

			// finding parent id from stream name
			for (int j = 0; j < parentStreamRecords.size(); j++) {
				HashMap < String, String > streamRecord = parentStreamRecords.get(j);
				String parentStreamName = streamRecord.get(Globals.DB_COL_NAME);
				if (parentStreamName.equalsIgnoreCase("songs::static")) {
					indexTillWhereToLook = j;
					break;
				}
			}
			// This check only returns when the list is empty, because a missing "songs::static"
			// leaves the index at 0.
			if (parentStreamRecords.size() <= indexTillWhereToLook)
				return;
			HashMap < String, String > parentStream = parentStreamRecords.get(indexTillWhereToLook);

			String parentStreamName = parentStream.get(Globals.DB_COL_NAME);
			String parentStreamId = parentStream.get(Globals.DB_COL_ID);

			HashMap < String, String > artistItemQueryFilter = new HashMap < String, String > ();
			artistItemQueryFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
			artistItemQueryFilter.put(Globals.DB_COL_FOREIGN_KEY, parentStreamId);

			// retrieve records of artist which counts matches
			int count = 0;

			if (activity.dbC != null && activity.dbC.isOpen()) {
				activity.dbC.isAvailale();
				count = activity.dbC.retrieveRecordsCountOfArtists(artistItemQueryFilter,
						Globals.DB_COL_EXTRA_1, parentArtist);
			}

			// arg1 carries the count and arg2 the caller's id, so the handler can tell which
			// request the count belongs to.
			Message msg = new Message();
			MLog.log("Getting Artists: " + parentArtist + " , ID: " + id + " , Count: " + count);
			msg.arg1 = count;
			msg.arg2 = id;
			countHandler.sendMessage(msg);
		}

	}

	/**
	 * Fetches the trending list from the server, fills the parallel arrays, then posts to
	 * trendingHandler and starts FetchFilterHash on every path except the early returns on the
	 * stream table.
	 */
	public class FetchTrending extends Thread {

		@Override
		public void run() {
			super.run();
			Log.d("Trending", "trending called");

			HttpParams httpParams = new BasicHttpParams();
			// Both timeouts are twice the LaunchActivity values.
			HttpConnectionParams.setConnectionTimeout(httpParams, LaunchActivity.CONN_TIMEOUT * 2);
			HttpConnectionParams.setSoTimeout(httpParams, LaunchActivity.SOCK_TIMEOUT * 2);
			HttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpPost httpPost = new HttpPost(Globals.API_GET_TRENDING);

			// Builds a JSON array with one object, sending every value as a string: [{"idProject":
			// "<PID>", "days": "7", "block": "5"}].
			String params = "[{" + "\"idProject\": " + "\"" + Globals.PID + "\", " + "\"days\": " +
					"\"7\", " + "\"block\": " + "\"5\"" + "}]";

			MLog.log("params++++++" + params);

			// send params as form-encoded POST body
			List < NameValuePair > nameValuePairsPost = new ArrayList < NameValuePair > (1);
			nameValuePairsPost.add(new BasicNameValuePair("params", params));

			MLog.log("Stream Fetch Trending API=" + params);

			ArrayList < HashMap < String, String >> trendingRecords = null;
			//TODO Check for network/programmatic errors & Handle Timeout
			HttpResponse response = null;
			String resultJson = null;
			try {
				// Execute HTTP Post Request
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairsPost));
				response = httpClient.execute(httpPost);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				response.getEntity().writeTo(output);
				output.close();
				resultJson = output.toString();
				MLog.log("trending response " + resultJson);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
			JSONObject jsonResult = null;

			if (resultJson != null)
				try {
					jsonResult = new JSONObject(resultJson);

					Log.d("Trending", "trending response " + resultJson);

					if (jsonResult.getString("result").equals("success")) {
						Log.d("Trending", "trending success");
						String valueJson = jsonResult.getString("value");

						Log.d("Trending", "value " + valueJson);


						JSONArray valueArray = new JSONArray(valueJson);

						// An empty value array keeps the previous lists. Before the first success
						// they are still null.
						if (valueArray.length() > 0) {
							// These eight lists are parallel, so index i in each describes the
							// same trending entry. They grow only together in the block below,
							// which keeps their sizes equal.
							arrTrendingSrvStreamId = new ArrayList < String > ();
							arrTrendingSrvIdItem = new ArrayList < String > ();
							arrTrendingTitle = new ArrayList < String > ();
							arrTendingSubtitle = new ArrayList < String > ();
							arrTrendingAuthor = new ArrayList < String > ();
							arrTrendingPicture = new ArrayList < String > ();
							arrTrendingIdStream = new ArrayList < String > ();
							arrViews = new ArrayList < String > ();

							// for entry point for all categories
							HashMap < String, String > rootFilter = new HashMap < String, String > ();
							rootFilter.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);

							if (activity.dbC != null && activity.dbC.isOpen()) {
								activity.dbC.isAvailale();
								trendingRecords = activity.dbC.retrieveRecords(rootFilter);
							}

							// An unreadable or empty stream table ends the thread here, before the
							// trending handler message and FetchFilterHash further down.
							if (trendingRecords == null)
								return;

							if (trendingRecords.size() < 1)
								return;

							ArrayList < HashMap < String, String >> streamRecords;

							streamRecords = trendingRecords;

							int indexTillWhereToLook = 0;

							// finding parent id from stream name
							for (int j = 0; j < streamRecords.size(); j++) {
								HashMap < String, String > streamRecord = streamRecords.get(j);
								String streamName = streamRecord.get(Globals.DB_COL_NAME);
								if (streamName.equalsIgnoreCase("songs::static")) {
									indexTillWhereToLook = j;
									break;
								}
							}
							// When no stream is named "songs::static", the index stays 0 and the
							// first stream record is used as the parent.
							HashMap < String, String > streamRecord = streamRecords.get(indexTillWhereToLook);

							String parentStreamName = streamRecord.get(Globals.DB_COL_NAME);
							String parentStreamSrvId = streamRecord.get(Globals.DB_COL_SRV_ID);
							String parentStreamId = streamRecord.get(Globals.DB_COL_ID);

							for (int i = 0; i < valueArray.length(); i++) {
								JSONObject jsonObject = valueArray.getJSONObject(i);

								// These three keys are read outside the inner try. A missing key
								// is caught by the outer handler, which stops the loop and keeps
								// only the entries added so far.
								String idStream = jsonObject.getString("idStream");
								String idItem = jsonObject.getString("idItem");
								String views = jsonObject.getString("views");

								try {
									JSONArray jsonArrayinfo = jsonObject.getJSONObject("item").getJSONArray("info");

									String title = "";
									String subtitle = "";
									String author = "";
									String link = "";

									//check for null value
									if (jsonArrayinfo.length() > 0) {
										title = jsonArrayinfo.getJSONObject(0).getString("title");

										subtitle = jsonArrayinfo.getJSONObject(0).getString("subtitle");
										author = jsonArrayinfo.getJSONObject(0).getString("extra1");
										link = jsonArrayinfo.getJSONObject(0).getString(Globals.DB_COL_EXTRA_2);
									}

									String requiredString = "";

									//check for link
									if (link.contains("v=") && link.toLowerCase().contains("youtube")) {

										requiredString = link.substring(link.indexOf("v=") + 2);

										if (requiredString.contains("&")) {
											int ampersandPosition = requiredString.indexOf("&");
											requiredString = requiredString.substring(0, ampersandPosition);
										} else if (requiredString.contains("#")) {
											int ampersandPosition = requiredString.indexOf("#");
											requiredString = requiredString.substring(0, ampersandPosition);
										}

										MLog.log("ID Video requiredString trending : " + requiredString);
										MLog.log("Arr Trending" + arrTendingSubtitle);
									}

									// add the entry only if it has a title
									if (!title.equals("")) {
										arrTrendingSrvStreamId.add(idStream);
										// Every entry is tagged with the parent stream's server
										// id. The item's own idStream goes into
										// arrTrendingSrvStreamId instead.
										arrTrendingIdStream.add(parentStreamSrvId);
										arrTrendingSrvIdItem.add(idItem);
										arrTrendingTitle.add(title);
										arrTendingSubtitle.add(subtitle);
										arrTrendingAuthor.add(author);
										arrTrendingPicture.add(requiredString);
										arrViews.add(views);
										Log.d("Trending" + i, title);
									}

								}
								// when the item info is missing or malformed, skip this entry and continue
								catch (JSONException e) {
									continue;
								}
							}

							Log.d("Trending", "trending received");

						}

						//send Message to update the trending
						trendingHandler.sendEmptyMessage(0);
						new FetchFilterHash().start();
					} else {
						//send Message to update the trending END DISPLAY
						trendingHandler.sendEmptyMessage(0);
						new FetchFilterHash().start();
					}
				} catch (JSONException e) {
					// send Message to update the trending END DISPLAY
					trendingHandler.sendEmptyMessage(0);
					e.printStackTrace();
					new FetchFilterHash().start();
				}
			else {
				trendingHandler.sendEmptyMessage(0);
				new FetchFilterHash().start();
			}

		}
	}

	/**
	 * Downloads one thumbnail off the UI thread, shows it in the view with the given id, then
	 * saves it as a PNG.
	 */
	class DownloadImageTask extends AsyncTask < String, String, Bitmap > {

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

			// params must be exactly [url, view id, file name], and the view id must be a decimal
			// int.
			if (params.length != 3)
				return null;

			url = params[0];
			filename = params[2];
			id = Integer.parseInt(params[1]);

			Bitmap bitmap = null;

			try {
				bitmap = new ImageProcessingFunctions().decodeSampledBitmapFromStream(
						params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
			} catch (OutOfMemoryError e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result == null)
				return;

			try {
				// The bitmap goes to the view in the fragment root whose id was passed in.
				ImageView imgSong = (ImageView) v.findViewById(id);

				if (imgSong != null) {
					imgSong.setImageBitmap(result);
					imgSong.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// setCropToPadding exists only from API 16 (Jelly Bean), so older devices skip
					// it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						imgSong.setCropToPadding(true);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			// write image to storage so that it can be reused
			FileOutputStream fos = null;
			// The image is written even when no matching view was found. The name is made relative
			// to Globals.STORAGE_PATH.
			filename = Globals.STORAGE_PATH + filename;
			MLog.log("Writing to file path " + filename);

			try {
				fos = new FileOutputStream(filename);
				// PNG is lossless, so the quality value 100 has no effect.
				result.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	class DownloadRssImageTask extends AsyncTask < String, String, Bitmap > {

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

			// Same contract as DownloadImageTask: [url, view id, file name].
			if (params.length != 3)
				return null;

			url = params[0];
			filename = params[2];
			id = Integer.parseInt(params[1]);

			Bitmap bitmap = null;

			try {
				bitmap = new ImageProcessingFunctions().decodeSampledBitmapFromStream(
						params[0], Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
			} catch (OutOfMemoryError e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result == null)
				return;

			try {
				MLog.log("ImageView id : " + id);
				ImageView imgSong = (ImageView) v.findViewById(id);

				if (imgSong != null) {
					imgSong.setImageBitmap(result);
					imgSong.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						imgSong.setCropToPadding(true);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			// write image to storage so that it can be reused
			FileOutputStream fos = null;
			filename = Globals.STORAGE_PATH + filename;
			MLog.log("Writing to file path " + filename);
			try {
				fos = new FileOutputStream(filename);
				result.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Orders maps by the string value stored under one key.
	 */
	class MapComparator implements Comparator < Map < String, String >> {
		private final String key;

		public MapComparator(String key) {
			this.key = key;
		}

		public int compare(Map < String, String > first, Map < String, String > second) {
			// TODO: Null checking, both for maps and values
			String firstValue = first.get(key);
			String secondValue = second.get(key);
			// Values are compared as strings, which is case-sensitive and lexicographic, so "10"
			// sorts before "9".
			return firstValue.compareTo(secondValue);
		}
	}
}
