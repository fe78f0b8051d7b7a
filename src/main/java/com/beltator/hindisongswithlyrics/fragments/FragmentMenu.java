/*
 * Options screen that lets the user share the app, pick a viewing mode and a language, shows the
 * app version, and hosts a native ad. onCreateView runs the setup steps in a fixed order.
 * storeContext caches the MainActivity and builds the spinner adapters, storeUIHandles looks up
 * views in the inflated layout, assignUIListeners wires them, and formatUI applies colours,
 * adapters, the current selections and the ad view. A mode or language pick is saved on the
 * activity and followed by restartActivityAfterSettings. Actions are logged as Firebase Analytics
 * events that carry the screen name, location and PID.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.adapter.AdapterLanguage;
import com.beltator.hindisongswithlyrics.adapter.AdapterMode;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.util.ArrayList;

public class FragmentMenu extends Fragment implements ZCActivityLifecycle {

    /**
     * Set in storeContext; every later step reads colours, analytics and settings from it, so
     * storeContext must run first.
     */
    MainActivity activity;

    /**
     * Root view from onCreateView; storeUIHandles searches it, so it must be inflated before that
     * call.
     */
    View v;
    LinearLayout llAdContainer, llContainer;

    /**
     * Sent as the CUSTOM_EVENT_PARAM_SCREEN value in every custom event logged here.
     */
    public static String NAME = "menu";

    TextView tvShare, tvViewingMode, tvVesion, tvLanguageMode;
    Spinner spinViewingMode, spinLanguage;
    ArrayList<String> arrLanguage, arrMode;
    AdapterLanguage adpLanguage;
    AdapterMode adpMode;

    public String lastTitle;

    public FragmentManager fragMgr;

    /**
     * Count onItemSelected callbacks per spinner; both start at 0, so the first callback of each
     * is skipped.
     */
    int itemSelectedMode, itemSelectedLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_menu, container, false);
        MLog.log("inmenu");

        // Order matters: storeUIHandles needs v, and assignUIListeners needs the handles. formatUI
        // needs the adapters from storeContext and creates unifiedAdView, which the ad callbacks
        // below use.
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        loadLocal();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundColor(activity.bgColor);
        } else {
            v.setBackgroundColor(activity.bgColor);
        }

        // Native Ad
        int height = (Globals.SCREEN_WIDTH / 3 - activity.dpToPixels(Globals.MARGIN)) * 5 / 4;
        // The ad height is a third of the screen width minus the margin, scaled by 5/4 in integer
        // arithmetic: with SCREEN_WIDTH 1080 and a 30 px margin, (360 - 30) * 5 / 4 = 412. The
        // width passed on load is SCREEN_WIDTH minus eight margins, because the int cast applies
        // before the multiply: 1080 - 10 * 8 = 1000 for a 10 px margin.
        activity.adLoader = new AdLoader.Builder(activity.context, Globals.NATIVE_AD_UNIT)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        MLog.log("Unified Native Ad: " + unifiedNativeAd.getHeadline());
                        // Show the ad.
                        activity.populateUnifiedNativeAdView(unifiedNativeAd, unifiedAdView, (Globals.SCREEN_WIDTH - (int) activity.getResources().getDimension(R.dimen.margin) * 8), height);
                    }
                })
                .withAdListener(new AdListener() {
                    // On a load failure the ad view is set to GONE, so the view itself takes no
                    // layout space.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Hide the ad view on failure.
                        unifiedAdView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestMultipleImages(true)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .build())
                .build();
        // Requests an ad each time the view is created; the result arrives later through the
        // listeners above.
        activity.adLoader.loadAd(new AdRequest.Builder().build());

        return v;
    }


    /**
     * Sets the nav back to 0 with the app display name, undoing loadLocal, and logs a custom event
     * with location HARD_BACK and empty data.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity.setNav(0, getResources().getString(R.string.app_display_name));

        Bundle params = new Bundle();
        params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
        params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.HARD_BACK);
        params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
        params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
    }

    /**
     * Calls setNav with 1 and the title Options; onDetach reverses this with 0 and the app name.
     */
    void loadLocal() {
        activity.setNav(1, "Options");

    }

    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();

        // The order of adds fixes the positions that onItemSelected indexes: 0 is day and 1 is
        // night here, and 0 is English and 1 is Hindi for languages.
        arrMode = new ArrayList<>();
        arrMode.add(Globals.FONT_MODE_DAY);
        arrMode.add(Globals.FONT_MODE_NIGHT);
        adpMode = new AdapterMode(activity.context, android.R.layout.simple_dropdown_item_1line, arrMode);

        arrLanguage = new ArrayList<>();
        arrLanguage.add(Globals.LANGUAGE_MODE_ENGLISH);
        arrLanguage.add(Globals.LANGUAGE_MODE_HINDI);
        adpLanguage = new AdapterLanguage(activity.context, android.R.layout.simple_dropdown_item_1line, arrLanguage);

    }

    @Override
    public void storeUIHandles() {
        llContainer = v.findViewById(R.id.llContainer);
        llAdContainer = v.findViewById(R.id.llAdContainer);
        tvShare = v.findViewById(R.id.tvShare);
        tvViewingMode = v.findViewById(R.id.tvMode);
        tvVesion = v.findViewById(R.id.tvVersion);
        spinViewingMode = v.findViewById(R.id.spinMode);
        tvLanguageMode = v.findViewById(R.id.tv_language);
        spinLanguage = v.findViewById(R.id.spinLanguage);

        fragMgr = getFragmentManager();

    }

    @Override
    public void assignUIListeners() {
        // Share opens the system chooser with a plain-text subject, and the body is the share text
        // followed by the app link.
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, Globals.SHARE_SUBJECT);
                sendIntent.putExtra(Intent.EXTRA_TEXT, Globals.SHARE_CONTENT + Globals.APP_LINK);
                startActivity(Intent.createChooser(sendIntent, "Share This App"));

                // Firebase Events
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "App Share");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);

                // The same Bundle is reused, so this custom event also carries the CONTENT_TYPE
                // and ITEM_ID keys added above.
                params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.SHARE_APP);
                params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
            }
        });

        // Logs when the finger lifts on the mode spinner. Returning false leaves the touch
        // unconsumed, so the spinner still opens.
        spinViewingMode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Bundle params = new Bundle();
                    params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.VIEWING_MODE_OPEN);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                    params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                    activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                }
                return false;
            }
        });

        spinViewingMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Post-increment skips exactly one call: the first sees 0 and only bumps it to 1,
                // and every later call sees at least 1 and acts.
                if (itemSelectedMode++ > 0) {
                    String which = arrMode.get(position);

                    // Firebase Event
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "menu_mode_changed");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, which);
                    activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                    // The mode is saved before restartActivityAfterSettings is called. The custom
                    // event below is logged after that call returns and reuses the same Bundle.
                    activity.setMode(which);

                    activity.restartActivityAfterSettings();

                    // Firebase Event
                    params.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, NAME);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.VIEWING_MODE_SELECTED);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_DATA, which);
                    params.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                    activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, params);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same one-call skip as the mode spinner. Unlike that branch, this one logs only
                // the SELECT_CONTENT event and no custom event.
                if (itemSelectedLanguage++ > 0) {
                    String which = arrLanguage.get(position);

                    // Firebase Event
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "menu_language_changed");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, which);
                    activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                    activity.setLanguage(which);

                    activity.restartActivityAfterSettings();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    @Override
    public void formatUI() {
        tvShare.setTextColor(activity.tvColor);
        tvViewingMode.setTextColor(activity.tvColor);
        tvVesion.setTextColor(activity.tvColor);
        spinViewingMode.setAdapter(adpMode);
        tvLanguageMode.setTextColor(activity.tvColor);
        spinLanguage.setAdapter(adpLanguage);

        // Version
        try {
            // If the package lookup fails, the trace is printed and the version text stays as the
            // layout set it.
            PackageInfo pinfo;
            pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String versionName = pinfo.versionName;
            tvVesion.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Viewing Mode
        for (int i = 0; i < arrMode.size(); i++) {
            if (activity.getMode().toLowerCase().equals(arrMode.get(i).toLowerCase())) {
                spinViewingMode.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < arrLanguage.size(); i++) {
            if (activity.getLanguage().toLowerCase().equals(arrLanguage.get(i).toLowerCase())) {
                spinLanguage.setSelection(i);
                break;
            }
        }

        // Ad Container

        LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added to llAdContainer. It must exist before the ad
        // callbacks run, since they fill it or hide it.
        unifiedAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.unified_ad_view, null);
        llAdContainer.addView(unifiedAdView);

    }

    /**
     * Created in formatUI and read by the ad loader callbacks set up in onCreateView.
     */
    UnifiedNativeAdView unifiedAdView;

}
