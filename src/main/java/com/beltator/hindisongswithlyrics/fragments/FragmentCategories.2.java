package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCRunnable;
import com.beltator.hindisongswithlyrics.util.ImageProcessingFunctions;
import com.beltator.hindisongswithlyrics.util.MLog;
import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categories screen. Besides its own lists, it shows a native ad and an ad picked at random from a
 * JSON list delivered to megoAdvhandler.
 */
public class FragmentCategories extends Fragment implements ZCActivityLifecycle, ZCRunnable {

    /**
     * Also sent as the screen name in the ad click analytics event.
     */
    public static String NAME = "categories";

    View v;
    MainActivity activity;

    ImageView ivVideoMute;
    ImageView ivMegoAd;
    TextView tvMegoAdBody;
    TextView tvMegoAdHead;
    VideoView videoMegoAd;
    LinearLayout llMegoAdContainer;
    RelativeLayout rlVideoContainer;
    Thread thMain;

    UnifiedNativeAdView unifiedAdView;
    int cellWidthTrending;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_categories, container, false);
        MLog.log("incategories");
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        loadLocal();
        activity.olderVersion();
        loadRecentlyViewed();
        loadNewAdditions();
        loadTrending();
        // loadFilter runs on its own thread, with no ordering against thMain, started below, or
        // against the ad load.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFilter();
            }
        }).start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundColor(activity.bgColor);
        } else {
            v.setBackgroundColor(activity.bgColor);
        }
        // thMain runs this fragment's run() under the name Globals.TH_NAME_THREAD_MAIN.
        thMain = new Thread(this);
        thMain.setName(Globals.TH_NAME_THREAD_MAIN);
        thMain.start();


        // The loader is stored on the activity and replaced each time this view is created. The
        // callbacks read unifiedAdView and cellWidthTrending when the ad arrives, not now, so both
        // must be set by then.
        activity.adLoader = new AdLoader.Builder(activity.context, Globals.NATIVE_AD_UNIT)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        MLog.log("Unified Native Ad: " + unifiedNativeAd.getHeadline());
                        MLog.log("unified ad view" + unifiedAdView);
                        // The ad is sized square at 1.5 times the trending cell width. Multiplying
                        // first keeps the integer result exact: 201 * 3 / 2 = 301, where 201 / 2 *
                        // 3 would give 300.
                        activity.populateUnifiedNativeAdView(unifiedNativeAd, unifiedAdView, cellWidthTrending * 3 / 2, cellWidthTrending * 3 / 2);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Hides the native ad view when loading fails, so unifiedAdView must
                        // already be set by then.
                        unifiedAdView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(true)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .setMediaAspectRatio(4)
                        .build())
                .build();
        activity.adLoader.loadAd(new AdRequest.Builder().build());

        return v;
    }

    /**
     * Created without a Looper, so it handles messages on the thread that constructs this
     * fragment. msg.obj must be a String URI. It is opened with ACTION_VIEW, and startActivity
     * throws ActivityNotFoundException if nothing can handle it.
     */
    Handler postViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            startActivity(i);
        }
    };

    /**
     * what == 0 hides the ad slot. Any other what expects msg.obj to be a JSON string whose
     * "result" is "success" and whose "value" is a JSON array string. Null data, any other result,
     * an empty array or bad JSON also hide the slot.
     */
    Handler megoAdvhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                llMegoAdContainer.setVisibility(View.GONE);
            } else {
                String data = (String) msg.obj;
                if (data != null) {
                    JSONObject jsonOB;
                    try {
                        jsonOB = new JSONObject(data);
                        if (jsonOB.getString("result").equals("success")) {
                            String resultStr = jsonOB.getString("value");
                            JSONArray jsonArr = new JSONArray(resultStr);
                            MLog.log("Mego Adv: Advertising JSONARR Stream Length : " + jsonArr.length());
                            if (jsonArr.length() > 0) {
                                int idx = 0;
                                if (jsonArr.length() > 1) {
                                    // Seeded from the clock, the draw is uniform over 0 to length
                                    // - 1. A single entry skips the draw and uses index 0.
                                    Random random = new Random(System.currentTimeMillis());
                                    idx = random.nextInt(jsonArr.length());     // Generate a random index and pick that advertisement.
                                }
                                MLog.log("Advertising Index: " + idx);

                                llMegoAdContainer.setVisibility(View.VISIBLE);

                                // Outer ad width is the screen width less eight margins. The cast
                                // binds before the multiply, so a fractional margin is truncated
                                // first. With a 1080 px screen and a 16.5 px margin, 16 * 8 = 128,
                                // giving 952.
                                int cellWidth = Globals.SCREEN_WIDTH - (int) activity.getResources().getDimension(R.dimen.margin) * 8;
                                int height = cellWidth * 9 / 16;

                                llMegoAdContainer.setBackgroundColor(activity.bgColorDark);
                                LinearLayout.LayoutParams lpAdContainer = (LinearLayout.LayoutParams) llMegoAdContainer.getLayoutParams();
                                lpAdContainer.width = cellWidth;
                                lpAdContainer.gravity = Gravity.CENTER_HORIZONTAL;
                                llMegoAdContainer.setLayoutParams(lpAdContainer);


                                LinearLayout.LayoutParams lpAd = (LinearLayout.LayoutParams) ivMegoAd.getLayoutParams();
                                // The image, video box and text all share the inner width, which
                                // is cellWidth less two margins, at 16:9. From 952 and a 16 px
                                // margin that is 920 wide and 920 * 9 / 16 = 517 high.
                                lpAd.width = cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2;
                                lpAd.height = (cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2) * 9 / 16;
                                lpAd.setMargins((int) getResources().getDimension(R.dimen.margin), (int) getResources().getDimension(R.dimen.margin), (int) getResources().getDimension(R.dimen.margin), 0);
                                ivMegoAd.setLayoutParams(lpAd);
                                ivMegoAd.setVisibility(View.VISIBLE);


                                LinearLayout.LayoutParams lpRlAd = (LinearLayout.LayoutParams) rlVideoContainer.getLayoutParams();
                                lpRlAd.width = cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2;
                                lpRlAd.height = (cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2) * 9 / 16;
                                lpRlAd.setMargins((int) getResources().getDimension(R.dimen.margin), (int) getResources().getDimension(R.dimen.margin), (int) getResources().getDimension(R.dimen.margin), 0);
                                rlVideoContainer.setLayoutParams(lpRlAd);
                                // The video box starts hidden and is shown only when the chosen ad
                                // has an attachment.
                                rlVideoContainer.setVisibility(View.GONE);


                                LinearLayout.LayoutParams lpAdv = (LinearLayout.LayoutParams) videoMegoAd.getLayoutParams();
                                lpAdv.width = cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2;
                                lpAdv.height = (cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2) * 9 / 16;
                                lpAdv.setMargins(0, 0, 0, 0);
                                videoMegoAd.setLayoutParams(lpAdv);
                                // Stops any video from a previously shown ad before the new one is
                                // set up.
                                videoMegoAd.stopPlayback();

                                LinearLayout.LayoutParams lpTvHead = (LinearLayout.LayoutParams) tvMegoAdHead.getLayoutParams();
                                lpTvHead.width = cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2;
                                tvMegoAdHead.setLayoutParams(lpTvHead);

                                LinearLayout.LayoutParams lpTvBody = (LinearLayout.LayoutParams) tvMegoAdBody.getLayoutParams();
                                lpTvBody.width = cellWidth - (int) getResources().getDimension(R.dimen.margin) * 2;
                                tvMegoAdBody.setLayoutParams(lpTvBody);


                                // Every ad entry needs all six keys, and every items field read
                                // below must exist. A missing one throws JSONException, which
                                // hides the whole ad container.
                                JSONObject items = jsonArr.getJSONObject(idx).getJSONObject("items");
                                JSONArray pictures = jsonArr.getJSONObject(idx).getJSONArray("pictures");
                                JSONArray urls = jsonArr.getJSONObject(idx).getJSONArray("urls");
                                JSONArray locations = jsonArr.getJSONObject(idx).getJSONArray("locations");
                                JSONArray contacts = jsonArr.getJSONObject(idx).getJSONArray("contacts");
                                JSONArray attachments = jsonArr.getJSONObject(idx).getJSONArray("attachments");

                                String idSrvProductitems = items.getString("idProductitems");
                                final String title = items.getString("title");
                                final String subtitle = items.getString("subtitle");
                                final String content = items.getString("content");
                                String timestampPublish = items.getString("timestampPublish");
                                String stockCurrent = items.getString("stockCurrent");
                                String size = items.getString("size");
                                String weight = items.getString("weight");
                                String sku = items.getString("sku");
                                String price = items.getString("price");
                                String extra1 = items.getString("extra1");
                                // Single quotes are doubled, so "it's" becomes "it''s".
                                extra1 = extra1.replace("'", "''");
                                String extra2 = items.getString("extra2");
                                extra2 = extra2.replace("'", "''");
                                String extra3 = items.getString("extra3");
                                extra3 = extra3.replace("'", "''");
                                String extra4 = items.getString("extra4");
                                extra4 = extra4.replace("'", "''");
                                // extra5 to extra8 are read from keys extra7 to extra10.
                                String extra5 = items.getString("extra7");
                                extra5 = extra5.replace("'", "''");
                                String extra6 = items.getString("extra8");
                                extra6 = extra6.replace("'", "''");
                                String extra7 = items.getString("extra9");
                                extra7 = extra7.replace("'", "''");
                                String extra8 = items.getString("extra10");
                                extra8 = extra8.replace("'", "''");
                                String bookingPrice = items.getString("bookingPrice");
                                String Discounts_idDiscounts = items.getString("Discounts_idDiscounts");

                                tvMegoAdHead.setTextColor(activity.tvColor);
                                tvMegoAdHead.setText(title);

                                tvMegoAdBody.setTextColor(activity.tvColor);
                                tvMegoAdBody.setText(content);
                                if (pictures.length() > 0) {
                                    JSONObject pic = pictures.getJSONObject(0);
                                    String pathOriginal = pic.getString("pathOriginal");
                                    String pathProcessed = pic.getString("pathProcessed");
                                    String pathThumbnail = pic.getString("pathThumbnail");

                                    // Only the last split takes effect, so the cache name always
                                    // comes from pathOriginal.
                                    String[] parts = pathOriginal.split("/");
                                    parts = pathProcessed.split("/");
                                    parts = pathThumbnail.split("/");
                                    parts = pathOriginal.split("/");

                                    String filename = parts[parts.length - 1];
                                    // The cache name keeps only the last two dot-separated pieces:
                                    // "ad.v2.jpg" becomes "v2.jpg", and "banner" stays "banner".
                                    // Different URLs ending in the same name share one cached
                                    // file.
                                    parts = filename.split("\\.");
                                    if (parts.length > 1) {
                                        filename = parts[parts.length - 2] + "." + parts[parts.length - 1];
                                    } else {
                                        filename = parts[parts.length - 1];
                                    }

                                    String fpath = Globals.STORAGE_PATH + filename;
                                    // Positional: source URL, the target view id as a string, then
                                    // the cache file name.
                                    String[] downloadLink = {pathOriginal, String.valueOf(R.id.ivRssCover), filename};
                                    MLog.log("File path " + fpath);
                                    try {
                                        File fl = new File(fpath);
                                        if (fl.exists()) {
                                            MLog.log("File path exists");
                                            // A cached file of 10 bytes or fewer counts as broken
                                            // and is deleted and downloaded again.
                                            if (fl.length() > 10) {
                                                ImageProcessingFunctions ipf = new ImageProcessingFunctions();
                                                Bitmap bmpLocal = ipf.decodeSampledBitmapFromFile(fpath, Globals.IMG_TH_MAX_SIZE, Globals.IMG_TH_MAX_SIZE);
                                                // An undecodable cache file is deleted so that the
                                                // next display downloads it again. This time the
                                                // view gets a null bitmap and shows no image.
                                                if (bmpLocal == null) {
                                                    fl.delete();
                                                }
                                                ivMegoAd.setImageBitmap(bmpLocal);
                                                ivMegoAd.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                            } else {
                                                fl.delete();
                                                new DownloadRssImageTask().execute(downloadLink);
                                            }
                                        } else {
                                            new DownloadRssImageTask().execute(downloadLink);
                                        }
                                    } catch (OutOfMemoryError ome) {

                                    }
                                }

                                // The container is clickable only when the ad has a URL, and only
                                // the first one is used. A click starts PostViewTask with the
                                // product id and URL and logs an analytics event tagged with this
                                // screen's NAME.
                                if (urls.length() > 0) {
                                    final JSONObject url = urls.getJSONObject(0);
                                    String caption = url.getString("caption");
                                    final String urlValue = url.getString("value");

                                    llMegoAdContainer.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new PostViewTask(idSrvProductitems, urlValue).start();
                                            Bundle params = new Bundle();
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.MEGO_AD);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, title);
                                            params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);

                                            activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);

                                        }
                                    });
                                }
                                // An attachment turns the slot into a video ad. The image is
                                // hidden, and the mute button stays hidden until the player is
                                // prepared.
                                if (attachments.length() > 0) {

                                    JSONObject attachment = attachments.getJSONObject(0);

                                    String caption = attachment.getString("caption");
                                    String filelink = attachment.getString("path");

                                    rlVideoContainer.setVisibility(View.VISIBLE);
                                    ivVideoMute.setVisibility(View.GONE);
                                    ivMegoAd.setVisibility(View.GONE);

                                    MLog.log("Video File Link: " + filelink);
                                    String[] parts = filelink.split("/");
                                    String filename = parts[parts.length - 1];
                                    parts = filename.split("\\.");
                                    if (parts.length > 1) {
                                        filename = parts[parts.length - 2] + "." + parts[parts.length - 1];
                                    } else {
                                        filename = parts[parts.length - 1];
                                    }

                                    String fpath = Globals.STORAGE_PATH + filename;
                                    String[] downloadLink = {filelink, String.valueOf(R.id.videoAdvertiser), filename};


                                    // Listeners are set before setVideoPath and start below, so
                                    // the prepare and completion callbacks apply to this video.
                                    videoMegoAd.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(final MediaPlayer mp) {
                                            // The video starts muted. The tag "M" or "U" records
                                            // the current state, and each tap toggles the volume
                                            // between 0 and 0.7.
                                            mp.setVolume(0, 0);
                                            ivVideoMute.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_mute));
                                            ivVideoMute.setTag("M");
                                            ivVideoMute.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (ivVideoMute.getTag().equals("M")) {
                                                        mp.setVolume(0.7f, 0.7f);
                                                        ivVideoMute.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_unmute));
                                                        ivVideoMute.setTag("U");
                                                    } else {
                                                        mp.setVolume(0, 0);
                                                        ivVideoMute.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_mute));
                                                        ivVideoMute.setTag("M");
                                                    }
                                                }
                                            });
                                            ivVideoMute.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    videoMegoAd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            // Loops the ad: 2000 ms after each completion, a new
                                            // Timer seeks to the start and plays again from the
                                            // timer's own thread.
                                            Timer timer = new Timer();
                                            timer.schedule(new TimerTask() {

                                                @Override
                                                public void run() {
                                                    videoMegoAd.seekTo(0);
                                                    videoMegoAd.start();
                                                }
                                            }, 2000);

                                        }
                                    });
                                    // A cached video over 10 bytes plays straight from storage. A
                                    // smaller one is deleted and fetched again, as is a missing
                                    // one.
                                    try {
                                        File fl = new File(fpath);
                                        if (fl.exists()) {
                                            MLog.log("Video File path exists");
                                            if (fl.length() > 10) {
                                                MLog.log("Video File Path: " + fpath);
                                                videoMegoAd.setVideoPath(fpath);
                                                videoMegoAd.start();
                                            } else {
                                                fl.delete();
                                                new DownloadVideoAdTask().execute(downloadLink);
                                            }
                                        } else {
                                            new DownloadVideoAdTask().execute(downloadLink);
                                        }
                                    } catch (OutOfMemoryError ome) {

                                    }
                                }


                            } else {
                                llMegoAdContainer.setVisibility(View.GONE);
                            }
                        } else {
                            llMegoAdContainer.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        llMegoAdContainer.setVisibility(View.GONE);
                    }
                } else {
                    llMegoAdContainer.setVisibility(View.GONE);
                }
            }
        }
    };

}
