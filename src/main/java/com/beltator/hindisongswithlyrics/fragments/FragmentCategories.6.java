package com.beltator.hindisongswithlyrics.fragments;
import android.app.Fragment;
import android.widget.VideoView;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCRunnable;
import com.beltator.hindisongswithlyrics.util.MLog;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategories extends Fragment implements ZCActivityLifecycle, ZCRunnable {
	// Activity
	MainActivity activity;

	// Video player
	VideoView videoMegoAd;

	// DB operations
	public void insertTagsIntoDB(String streamdata, String stream_id) {
		// This stays "" when the database is closed or unavailable. The delete and every inserted
		// item then use "" as their foreign key.
		String strProductStream_id = "";
		if (streamdata != null) {
			try {
				JSONObject strObj = new JSONObject(streamdata);
				// A "result" other than "success" skips the delete and the inserts, so existing
				// rows are kept.
				if (strObj.getString("result").equals("success")) {
					String strAllJSON = strObj.getString("value");
					JSONArray jsonProductsArr = new JSONArray(strAllJSON);
					MLog.log("TAGS: JSONARR Stream Length : "+ jsonProductsArr.length());

					// Get Product Stream ID from DB
					HashMap<String, String> data = new HashMap<String, String>();
					// The stream row is found by record type, the fixed name "Tags::static" and
					// the server stream id.
					data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
					data.put(Globals.DB_COL_NAME, "Tags::static");
					data.put(Globals.DB_COL_SRV_ID, stream_id);
					// Retrieval
					if (activity.dbC != null && activity.dbC.isOpen()) {
						activity.dbC.isAvailale();
						strProductStream_id = activity.dbC.retrieveId(data);
					}
					ArrayList<HashMap<String, String>> sitemsL;
					sitemsL = new ArrayList<HashMap<String, String>>();
					// Deleting all old tag item records from db.
					HashMap<String, String> sitemsData = new HashMap<String, String>();
					sitemsData.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
					sitemsData.put(Globals.DB_COL_FOREIGN_KEY, strProductStream_id);
					if (activity.dbC != null && activity.dbC.isOpen()) {
						activity.dbC.isAvailale();
						activity.dbC.deleteRecord(sitemsData);
						MLog.log("TAGS: Tags records deleted from db");
					}

					// Adding all new tag items records to db; any parse error stops the whole import
					for (int i = 0; i < jsonProductsArr.length(); i++) {
						// Getting JSONObject of Items Array
						JSONObject jsonProducts = jsonProductsArr
								.getJSONObject(i).getJSONObject("items");
						// Every element must carry all of "items", "pictures", "urls",
						// "locations", "contacts", "attachments", "price" and "discount". A
						// missing key throws here.
						JSONArray jsonPictures = jsonProductsArr.getJSONObject(
								i).getJSONArray("pictures");
						JSONArray jsonURLs = jsonProductsArr.getJSONObject(i)
								.getJSONArray("urls");
						JSONArray jsonLocations = jsonProductsArr
								.getJSONObject(i).getJSONArray("locations");
						JSONArray jsonContacts = jsonProductsArr.getJSONObject(
								i).getJSONArray("contacts");
						JSONArray jsonAttachments = jsonProductsArr
								.getJSONObject(i).getJSONArray("attachments");

						// Getting Product Prices
						String pItemsPrice = jsonProductsArr.getJSONObject(i)
								.getString("price");
						String pItemsDiscount = jsonProductsArr.getJSONObject(i)
								.getString("discount");

						// Getting Product's Parameter value from the Object
						String pItemsSrvId = jsonProducts
								.getString("idProductitems");
						String pItemsTitle = jsonProducts.getString("title");
						String pItemsSub = jsonProducts.getString("subtitle");
						String pItemsContent = jsonProducts
								.getString("content");
						String pItemsTimestamp = jsonProducts
								.getString("timestampPublish");
						String pItemsStock = jsonProducts
								.getString("stockCurrent");
						String pItemsSize = jsonProducts.getString("size");
						String pItemsWeight = jsonProducts.getString("weight");
						String pItemsSKU = jsonProducts.getString("sku");

						String pItemsPrice2 = jsonProducts
								.getString("price");
						// Only the extra fields double their single quotes, so "don't" is stored
						// as "don''t". Title, content and the other fields are stored unchanged.
						String pItemsExtra1 = jsonProducts.getString(
								"extra1").replace("'", "''");
						String pItemsExtra2 = jsonProducts.getString(
								"extra2").replace("'", "''");
						String pItemsExtra3 = jsonProducts.getString(
								"extra3").replace("'", "''");
						String pItemsExtra4 = jsonProducts.getString(
								"extra4").replace("'", "''");
						String pItemsExtra7 = jsonProducts.getString(
								"extra7").replace("'", "''");
						String pItemsExtra8 = jsonProducts.getString(
								"extra8").replace("'", "''");
						String pItemsExtra9 = jsonProducts.getString(
								"extra9").replace("'", "''");
						String pItemsExtra10 = jsonProducts.getString(
								"extra10").replace("'", "''");
						String pItemsBookingPrice = jsonProducts
								.getString("bookingPrice");
						String pItemsDiscounts = jsonProducts
								.getString("Discounts_idDiscounts");

						// If Discount & Price are available at 'item' level
						// then consider it
						if (!pItemsPrice.equals("-1")) {
							pItemsPrice2 = pItemsPrice;
						}
						if (!pItemsDiscount.equals("-1")) {
							pItemsDiscounts = pItemsDiscount;
						}

						// Create Parameters For DB
						data = new HashMap<String, String>();
						data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
						data.put(Globals.DB_COL_TITLE, pItemsTitle);
						data.put(Globals.DB_COL_SRV_ID, pItemsSrvId);
						data.put(Globals.DB_COL_SUB, pItemsSub);
						data.put(Globals.DB_COL_CONTENT, pItemsContent);
						data.put(Globals.DB_COL_TIMESTAMP, pItemsTimestamp);
						data.put(Globals.DB_COL_STOCK, pItemsStock);
						data.put(Globals.DB_COL_SIZE, pItemsSize);
						data.put(Globals.DB_COL_WEIGHT, pItemsWeight);
						data.put(Globals.DB_COL_SKU, pItemsSKU);
						data.put(Globals.DB_COL_PRICE, pItemsPrice2);
						data.put(Globals.DB_COL_FOREIGN_KEY, strProductStream_id);
						data.put(Globals.DB_COL_EXTRA_1, pItemsExtra1);
						data.put(Globals.DB_COL_EXTRA_2, pItemsExtra2);
						data.put(Globals.DB_COL_EXTRA_3, pItemsExtra3);
						data.put(Globals.DB_COL_EXTRA_4, pItemsExtra4);
						// "Tags::static" is a fixed literal that contains "static", so this test
						// is always true and EXTRA_5 is always "S". The same holds for the
						// picture, URL, attachment, location and contact rows below.
						if ("Tags::static".toLowerCase().contains("static"))
							data.put(Globals.DB_COL_EXTRA_5, "S");
						else
							data.put(Globals.DB_COL_EXTRA_5, "D");
						// The raw server stream id is kept on each item in addition to the local
						// foreign key.
						data.put(Globals.DB_COL_EXTRA_6, stream_id);
						data.put(Globals.DB_COL_EXTRA_7, pItemsExtra7);
						data.put(Globals.DB_COL_EXTRA_8, pItemsExtra8);
						data.put(Globals.DB_COL_EXTRA_9, pItemsExtra9);
						data.put(Globals.DB_COL_EXTRA_10, pItemsExtra10);
						data.put(Globals.DB_COL_BOOKING, pItemsBookingPrice);
						data.put(Globals.DB_COL_DISCOUNT, pItemsDiscounts);

						// Insertion
						String tag_item_id = null;
						if (activity.dbC != null && activity.dbC.isOpen()) {
							activity.dbC.isAvailale();
							activity.dbC.insertRecord(data);
							// Retrieving last inserted id from DB
							data = new HashMap<String, String>();
							data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
							data.put(Globals.DB_COL_SRV_ID, pItemsSrvId);
							data.put(Globals.DB_COL_TIMESTAMP, pItemsTimestamp);
							data.put(Globals.DB_COL_FOREIGN_KEY, strProductStream_id);
							tag_item_id = activity.dbC.retrieveId(data);
						}

						MLog.log("Title=" + pItemsTitle + ", Pictures="
								+ jsonPictures.length() + ",_id="
								+ tag_item_id);

						// Adding all pictures for tags item to db
						String pPictureOriginal;
						String pPictureProcessed;
						String pPictureThumbnail;
						if (jsonPictures.length() > 0) {
							for (int pic = 0; pic < jsonPictures.length(); pic++) {
								JSONObject dataObj = jsonPictures
										.getJSONObject(pic);
								pPictureOriginal = dataObj
										.getString("pathOriginal");
								pPictureProcessed = dataObj
										.getString("pathProcessed");
								pPictureThumbnail = dataObj
										.getString("pathThumbnail");
								// Only the last path segment is stored. For example, "a/b/c.jpg"
								// gives "c.jpg", and a path with no "/" is kept whole.
								String[] pictArrOriginal = pPictureOriginal
										.split("/");
								String[] pictArrProcessed = pPictureProcessed
										.split("/");
								String[] pictArrThumbnail = pPictureThumbnail
										.split("/");

								data = new HashMap<String, String>();
								data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PICTURE);
								data.put(
										Globals.DB_COL_PATH_ORIG,
										pictArrOriginal[pictArrOriginal.length - 1]);
								data.put(
										Globals.DB_COL_PATH_PROC,
										pictArrProcessed[pictArrProcessed.length-1]);
								data.put(
										Globals.DB_COL_PATH_TH,
										pictArrThumbnail[pictArrThumbnail.length-1]);

								if ("Tags::static".toLowerCase().contains("static"))
									data.put(Globals.DB_COL_EXTRA_5, "S");
								else
									data.put(Globals.DB_COL_EXTRA_5, "D");
								data.put(Globals.DB_COL_FOREIGN_KEY, tag_item_id);
								// Insertion
								if (activity.dbC != null
										&& activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									activity.dbC.insertRecord(data);
								}
							}
						}

						// Adding all url for tags item to db
						String pWebCaption;
						String pWebURL;
						if (jsonURLs.length() > 0) {
							for (int k = 0; k < jsonURLs.length(); k++) {
								JSONObject dataObj = jsonURLs
										.getJSONObject(k);
								pWebCaption = dataObj.getString("caption");
								pWebURL = dataObj.getString("value");

								data = new HashMap<String, String>();
								data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_URL);
								data.put(Globals.DB_COL_CAPTION, pWebCaption);
								data.put(Globals.DB_COL_URL, pWebURL);
								if ("Tags::static".toLowerCase().contains("static"))
									data.put(Globals.DB_COL_EXTRA_5, "S");
								else
									data.put(Globals.DB_COL_EXTRA_5, "D");
								data.put(Globals.DB_COL_FOREIGN_KEY, tag_item_id);
								// Insertion
								if (activity.dbC != null
										&& activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									activity.dbC.insertRecord(data);
								}
							}
						}

						// Adding all attachments for tags item to db
						String pAttachmentCaption;
						String pAttachmentPath;
						if (jsonAttachments.length() > 0) {
							for (int j = 0; j < jsonAttachments.length(); j++) {
								JSONObject dataObj = jsonAttachments
										.getJSONObject(j);
								pAttachmentCaption = dataObj
										.getString("caption");
								pAttachmentPath = dataObj
										.getString("path");

								data = new HashMap<String, String>();
								data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ATTACHMENT);
								data.put(Globals.DB_COL_CAPTION, pAttachmentCaption);
								// Attachment paths are stored in the URL column, with the caption
								// column shared with URL rows.
								data.put(Globals.DB_COL_URL, pAttachmentPath);
								if ("Tags::static".toLowerCase().contains("static"))
									data.put(Globals.DB_COL_EXTRA_5, "S");
								else
									data.put(Globals.DB_COL_EXTRA_5, "D");
								data.put(Globals.DB_COL_FOREIGN_KEY, tag_item_id);
								// Insertion
								if (activity.dbC != null
										&& activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									activity.dbC.insertRecord(data);
								}
							}

						}

						// Adding all locations for tags item to db
						String pLocationCaption;
						String pLocationLocation;
						if (jsonLocations.length() > 0) {
							for (int j = 0; j < jsonLocations.length(); j++) {
								JSONObject dataObj = jsonLocations
										.getJSONObject(j);
								pLocationCaption = dataObj
										.getString("caption");
								pLocationLocation = dataObj
										.getString("location");
								data = new HashMap<String, String>();
								data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_LOCATION);
								data.put(Globals.DB_COL_CAPTION, pLocationCaption);
								data.put(Globals.DB_COL_LOCATION, pLocationLocation);
								if ("Tags::static".toLowerCase().contains("static"))
									data.put(Globals.DB_COL_EXTRA_5, "S");
								else
									data.put(Globals.DB_COL_EXTRA_5, "D");
								data.put(Globals.DB_COL_FOREIGN_KEY, tag_item_id);
								// Insertion
								if (activity.dbC != null
										&& activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									activity.dbC.insertRecord(data);
								}
							}
						}

						// Adding all contacts for tags item to db
						String pContactName;
						String pContactEmail;
						String pContactPhone;
						if (jsonContacts.length() > 0) {
							for (int j = 0; j < jsonContacts.length(); j++) {

								JSONObject dataObj = jsonContacts
										.getJSONObject(j);
								pContactName = dataObj.getString("name");
								pContactEmail = dataObj.getString("email");
								pContactPhone = dataObj.getString("phone");
								data = new HashMap<String, String>();
								data.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_CONTACT);
								data.put(Globals.DB_COL_NAME, pContactName);
								data.put(Globals.DB_COL_EMAIL, pContactEmail);
								data.put(Globals.DB_COL_PHONE, pContactPhone);
								if ("Tags::static".toLowerCase().contains("static"))
									data.put(Globals.DB_COL_EXTRA_5, "S");
								else
									data.put(Globals.DB_COL_EXTRA_5, "D");
								data.put(Globals.DB_COL_FOREIGN_KEY, tag_item_id);
								// Insertion
								if (activity.dbC != null
										&& activity.dbC.isOpen()) {
									activity.dbC.isAvailale();
									activity.dbC.insertRecord(data);
								}
							}
						}

					}
					MLog.log("TAGS: New Tags records added to db");
				}

			} catch (JSONException e) {
				// Parse errors are only printed. The method returns normally and the caller gets
				// no failure signal.
				e.printStackTrace();
			}

			// Reload the filters on the home screen
			activity.loadFilters();
		}
	}
	
	// Lifecycle methods
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Playback stops whenever the page is hidden or the fragment is not resumed. A visible
		// hint arriving before resume therefore still stops the video.
		if (!isVisibleToUser || !isResumed()) {
			if (videoMegoAd.isPlaying()) {
				videoMegoAd.stopPlayback();
			}
		}
	}
 	
}
