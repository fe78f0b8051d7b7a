/*
 * Hosts every screen and holds the state the fragments read. onCreate fills that state in a fixed
 * order: storeContext opens the settings, database handle, colours, typefaces and loading handler,
 * and the later UI steps read them. On first launch it adds the home fragment and opens any item a
 * notification named. Screens open through openFromHome, which pops back to the entry named
 * FragmentCategories.NAME and stacks the new screen above it; Back pops one entry at a time and
 * leaves the app when one is left. Settings and recent search terms live in SharedPreferences;
 * recent searches, the device id and the artist filters are read from or written to the local
 * database.
 */
package com.beltator.hindisongswithlyrics.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.db.DbConnection;
import com.beltator.hindisongswithlyrics.fragments.FragmentAppsList;
import com.beltator.hindisongswithlyrics.fragments.FragmentCategories;
import com.beltator.hindisongswithlyrics.fragments.FragmentDetails;
import com.beltator.hindisongswithlyrics.fragments.FragmentFavourites;
import com.beltator.hindisongswithlyrics.fragments.FragmentGallery;
import com.beltator.hindisongswithlyrics.fragments.FragmentHome;
import com.beltator.hindisongswithlyrics.fragments.FragmentIndex;
import com.beltator.hindisongswithlyrics.fragments.FragmentMenu;
import com.beltator.hindisongswithlyrics.fragments.FragmentPlayer;
import com.beltator.hindisongswithlyrics.fragments.FragmentRssList;
import com.beltator.hindisongswithlyrics.fragments.ObjectViews;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.MemeObject;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCApplication;
import com.beltator.hindisongswithlyrics.push.NotificationService;
import com.beltator.hindisongswithlyrics.util.MLog;
import com.beltator.hindisongswithlyrics.util.ZonConApp;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The activity every screen runs in: title bar, the flMain container, the loading overlay, the ad
 * area and the bottom navigation. Holds the settings, colours, typefaces and shared state the
 * fragments and adapters read.
 */
public class MainActivity extends YouTubeBaseActivity implements ZCActivityLifecycle,
        YouTubePlayer.OnInitializedListener {

    /**
     * Every getter below passes a default, so a fresh install starts in day mode, in English, with
     * no filters and no search terms.
     */
    static final String PREFS = "settings";
    static final String PREF_MODE = "mode";
    static final String PREF_LANGUAGE = "language";
    static final String PREF_FILTERS = "filters";
    static final String PREF_SEARCH_TERMS = "search_terms";
    /**
     * Caps both the recent search terms kept in preferences and the PERVIOUS_SEARCHED rows kept in
     * the database.
     */
    static final int MAX_RECENT = 10;
    /**
     * Lets onActivityResult tell the contact picker's result apart from any other request.
     */
    static final int REQUEST_CODE_CONTACT = 901;

    public Context context;
    public ZCApplication zc;
    public DbConnection dbC;
    public FragmentManager fragMgr;
    /**
     * Bound to the main looper, so a message sent from any thread changes rlLoading on the UI
     * thread. onCreate also posts work to it so that the work runs after the current pass.
     */
    public Handler handlerLoading;
    public FirebaseAnalytics mFirebaseAnalytics;
    public FirebaseFirestore firestore;
    public AdLoader adLoader;
    public InterstitialAd mInterstitialAd;
    /**
     * Set in onInitializationSuccess; idVideo is the video that callback loads or cues.
     */
    public YouTubePlayer yPlayer;
    public String idVideo;
    public MemeObject memeObj;
    public ObjectViews objViews;
    public List<ZonConApp> zcList = new ArrayList<>();
    /**
     * artistEnglish, artistHindi and artistImages are parallel: index i in each describes the same
     * tag. loadFilters swaps them in together.
     */
    public List<String> artistEnglish = new ArrayList<>();
    public List<String> artistHindi = new ArrayList<>();
    public List<String> artistImages = new ArrayList<>();
    /**
     * Maps a group name to two parallel lists under the keys "English" and "Picture".
     * LinkedHashMap keeps the groups in the order loadFilters first meets them.
     */
    public Map<String, HashMap<String, List<String>>> filterMapEnglish = new LinkedHashMap<>();
    public ArrayList<HashMap<String, String>> selectedRangeRecords;
    public String title;
    public boolean isDay;
    /**
     * Chosen from isDay in storeContext; textAppearance and imgBgDrawable hold resource ids, not
     * colours.
     */
    public int tvColor, bgColor, bgColorDark, copy_share_color, imgBgDrawable, textAppearance;
    public Typeface tfNormal, tfIcomoon, tfIcomoon3, tfIcoMoon1, tfIcomoonFeather;
    public TextView tvTitle;
    public BottomNavigationView navigation;
    /**
     * Stored by contactMultiPicker so that sendInvite can still read it after the picker returns.
     */
    public String userName = "";
    /**
     * While true, showAd leaves the ad area as it is.
     */
    public boolean PREVENT_AD = false;
    public boolean GO_TO_RSS = false;

    SharedPreferences prefs;
    TextView tvBack, tvIndex, tvFavourites, tvBuzz, tvOptions;
    RelativeLayout rlLoading;
    LinearLayout llAd, llTitleIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // storeContext must run before formatUI, which reads bgColor and tfIcomoon. storeUIHandles
        // must run before the listeners and formatting steps touch the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();

        // Created once per activity and loaded by requestNewInterstitial.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Globals.NATIVE_AD_UNIT);

        // On recreation the FragmentManager restores the fragments it saved, so adding home again
        // would stack a second copy.
        if (savedInstanceState == null) {
            fragMgr.beginTransaction().add(R.id.flMain, new FragmentHome(), FragmentHome.NAME).commit();
            // Runs the add now instead of later, so FragmentHome is attached under its tag before
            // the posted runnable and the nav listener look for it.
            fragMgr.executePendingTransactions();
            // FragmentHome clears the back stack once its view is made, after onCreate: the item
            // opens after that.
            handlerLoading.post(new Runnable() {
                @Override
                public void run() {
                    openNotifiedItem(getIntent());
                }
            });
        }

        // Started on every creation of the activity.
        startService(new Intent(this, NotificationService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A tap that opened another app is over once this activity is in front again.
        zc.IS_CLICKED = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the first intent, so the intent handed in here is the one
        // read.
        openNotifiedItem(intent);
    }

    @Override
    public void storeContext() {
        context = this;
        // The cast requires the application class to be ZCApplication. dbC is the application's
        // shared connection, not one owned by this activity.
        zc = (ZCApplication) getApplicationContext();
        dbC = zc.conn;
        fragMgr = getFragmentManager();
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firestore = FirebaseFirestore.getInstance();
        memeObj = new MemeObject();

        // Android may recreate the process straight into this activity, past the splash that
        // sets these.
        if (Globals.SCREEN_WIDTH <= 0) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            Globals.SCREEN_WIDTH = size.x;
            Globals.SCREEN_HEIGHT = size.y;
        }
        // Ends in "/" so callers can append a file name directly; mkdir returns false when the
        // folder already exists, which is fine here.
        if (Globals.STORAGE_PATH == null || Globals.STORAGE_PATH.length() == 0) {
            Globals.STORAGE_PATH = getFilesDir().getAbsolutePath() + "/";
            new File(Globals.STORAGE_PATH).mkdir();
        }

        // title holds the language setting's value, read once per creation.
        title = getLanguage();
        // Any stored mode other than the day value, compared without case, gives the night
        // colours.
        isDay = getMode().equalsIgnoreCase(Globals.FONT_MODE_DAY);
        if (isDay) {
            tvColor = getResources().getColor(R.color.text_day);
            bgColor = getResources().getColor(R.color.bg_day);
            bgColorDark = getResources().getColor(R.color.bg_dark_day);
            copy_share_color = getResources().getColor(R.color.copy_share_day);
            imgBgDrawable = R.drawable.img_bg_day;
            textAppearance = R.style.TextDay;
        } else {
            tvColor = getResources().getColor(R.color.text_night);
            bgColor = getResources().getColor(R.color.bg_night);
            bgColorDark = getResources().getColor(R.color.bg_dark_night);
            copy_share_color = getResources().getColor(R.color.copy_share_night);
            imgBgDrawable = R.drawable.img_bg_night;
            textAppearance = R.style.TextNight;
        }

        tfNormal = Typeface.DEFAULT;
        // createFromAsset throws if an asset is missing, so all four font files must ship in
        // assets.
        tfIcomoon = Typeface.createFromAsset(getAssets(), "icomoon.ttf");
        tfIcomoon3 = Typeface.createFromAsset(getAssets(), "icomoon3.ttf");
        tfIcoMoon1 = Typeface.createFromAsset(getAssets(), "icomoon1.ttf");
        tfIcomoonFeather = Typeface.createFromAsset(getAssets(), "icomoon_feather.ttf");

        handlerLoading = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what 1 shows the overlay and any other value hides it; for example
                // sendEmptyMessage(1) shows it and sendEmptyMessage(0) hides it.
                rlLoading.setVisibility(msg.what == 1 ? View.VISIBLE : View.GONE);
            }
        };

        // Both steps need dbC open and return early otherwise. loadFilters then leaves the artist
        // lists empty.
        storeDeviceId();
        loadFilters();
    }

    @Override
    public void storeUIHandles() {
        tvTitle = findViewById(R.id.tvTitle);
        tvBack = findViewById(R.id.tvBack);
        llTitleIcons = findViewById(R.id.llTitleIcons);
        tvIndex = findViewById(R.id.tvIndex);
        tvFavourites = findViewById(R.id.tvFavourites);
        tvBuzz = findViewById(R.id.tvBuzz);
        tvOptions = findViewById(R.id.tvOptions);
        rlLoading = findViewById(R.id.rlLoading);
        llAd = findViewById(R.id.llAd);
        navigation = findViewById(R.id.navigation);
    }

    @Override
    public void assignUIListeners() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFromHome(new FragmentIndex(), FragmentIndex.NAME);
            }
        });
        tvFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFromHome(new FragmentFavourites(), FragmentFavourites.NAME);
            }
        });
        tvBuzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFromHome(new FragmentRssList(), FragmentRssList.NAME);
            }
        });
        tvOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFromHome(new FragmentMenu(), FragmentMenu.NAME);
            }
        });
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        // A fresh home, so Recently Viewed and the filters show what changed.
                        ((FragmentHome) fragMgr.findFragmentByTag(FragmentHome.NAME)).loadCategories();
                        return true;
                    case R.id.nav_wallpapers:
                    case R.id.nav_picture:
                        FragmentGallery gallery = new FragmentGallery();
                        // Both gallery tabs show the same stream; SELECTED is true only for the
                        // picture tab.
                        gallery.idStream = wallpaperStreamId();
                        gallery.SELECTED = item.getItemId() == R.id.nav_picture;
                        openFromHome(gallery, FragmentGallery.NAME);
                        return true;
                    case R.id.nav_apps:
                        openFromHome(new FragmentAppsList(), FragmentAppsList.NAME);
                        return true;
                }
                // Ids not handled above return false, so the navigation view does not mark them
                // selected.
                return false;
            }
        });
        // The screens above home leave a level-1 title as they go; home on top again gets its own.
        fragMgr.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs after each push or pop; the top entry is at count - 1.
                int count = fragMgr.getBackStackEntryCount();
                if (count > 0 && FragmentCategories.NAME.equals(fragMgr.getBackStackEntryAt(count - 1).getName()))
                    setNav(0, getString(R.string.app_display_name));
            }
        });
    }

    @Override
    public void formatUI() {
        findViewById(R.id.llMain).setBackgroundColor(bgColor);
        tvBack.setText(Character.toString(Globals.FONT_CHAR_LEFT));
        tvBack.setTypeface(tfIcomoon);
        setNav(0, getResources().getString(R.string.app_display_name));
    }

    /** Pops back to the home entry, then opens frag above it. */
    void openFromHome(android.app.Fragment frag, String name) {
        try {
            // Flag 0 keeps the entry named FragmentCategories.NAME and pops only what lies above
            // it. If no entry has that name, nothing is popped. The new screen then goes on top
            // under its own name, which is also its back stack name.
            fragMgr.popBackStackImmediate(FragmentCategories.NAME, 0);
            fragMgr.beginTransaction().add(R.id.flMain, frag, name).addToBackStack(name).commit();
        } catch (IllegalStateException e) {
            MLog.log("Navigation after state saved: " + name);
        }
    }

    /** The server id of the stream whose name holds "wallpapers", which both gallery tabs show. */
    String wallpaperStreamId() {
        // retrieveRecords matches each key in the map against its column value. Only stream rows
        // are read here.
        HashMap<String, String> query = new HashMap<>();
        query.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
        dbC.isAvailale();
        for (HashMap<String, String> stream : dbC.retrieveRecords(query)) {
            // The first stream whose lower-cased name contains "wallpapers" wins, in retrieval
            // order. With none, null is returned and the gallery gets a null idStream.
            if (stream.get(Globals.DB_COL_NAME).toLowerCase().contains("wallpapers"))
                return stream.get(Globals.DB_COL_SRV_ID);
        }
        return null;
    }

    /** Opens the item a push message or NotificationService's "new-message" extra names. */
    void openNotifiedItem(Intent intent) {
        // A launcher intent carries no extras, so a normal start stops here.
        if (intent == null || intent.getExtras() == null)
            return;
        String srvId = intent.getStringExtra(Globals.DB_COL_SRV_ID);
        Object newMessage = intent.getSerializableExtra("new-message");
        // When the serialized map is present, its server id replaces the plain extra.
        if (newMessage instanceof HashMap) {
            srvId = (String) ((HashMap) newMessage).get(Globals.DB_COL_SRV_ID);
        }
        // Nothing opens if the item was never named or the database is closed.
        if (srvId == null || dbC == null || !dbC.isOpen())
            return;
        HashMap<String, String> query = new HashMap<>();
        query.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
        query.put(Globals.DB_COL_SRV_ID, srvId);
        dbC.isAvailale();
        ArrayList<HashMap<String, String>> items = dbC.retrieveRecords(query);
        // If the item has not yet been synced into the local database, nothing opens.
        if (items.size() < 1)
            return;
        HashMap<String, String> item = items.get(0);
        query = new HashMap<>();
        query.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
        // An item's foreign key is its stream's local id, while the details screen takes the
        // stream's server id.
        query.put(Globals.DB_COL_ID, item.get(Globals.DB_COL_FOREIGN_KEY));
        ArrayList<HashMap<String, String>> streams = dbC.retrieveRecords(query);
        if (streams.size() < 1)
            return;
        FragmentDetails fd = new FragmentDetails();
        fd.idStream = streams.get(0).get(Globals.DB_COL_SRV_ID);
        fd.idItem = srvId;
        fd.serverStreamId = item.get(Globals.DB_COL_EXTRA_6);
        fd.lastTitle = getString(R.string.app_display_name);
        // Keeps the part before the first "::"; "Songs::list" gives "Songs", and a name with no
        // "::" is kept whole.
        fd.parentTitle = streams.get(0).get(Globals.DB_COL_NAME).split("::")[0];
        fd.selectedRecords = items;
        openFromHome(fd, FragmentDetails.NAME);
    }

    public void setNav(int level, String title) {
        tvTitle.setText(title);
        // Level 0 is home, with the back arrow hidden and the title icons shown; any other level
        // is the reverse.
        tvBack.setVisibility(level == 0 ? View.GONE : View.VISIBLE);
        llTitleIcons.setVisibility(level == 0 ? View.VISIBLE : View.GONE);
    }

    public int dpToPixels(int dp) {
        // The dp value is multiplied by the screen density and rounded: 16 dp at density 2.75
        // gives 44 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onBackPressed() {
        // The home screen is the first back stack entry; Back on it leaves the app.
        if (fragMgr.getBackStackEntryCount() > 1) {
            fragMgr.popBackStack();
        } else {
            finish();
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Settings ------------------------------------------------------------------------------------

    public String getMode() {
        return prefs.getString(PREF_MODE, Globals.FONT_MODE_DAY);
    }

    public void setMode(String mode) {
        // commit writes to disk before it returns, so a restart straight after this call reads the
        // new mode.
        prefs.edit().putString(PREF_MODE, mode).commit();
    }

    public String getLanguage() {
        return prefs.getString(PREF_LANGUAGE, Globals.LANGUAGE_MODE_ENGLISH);
    }

    public void setLanguage(String language) {
        prefs.edit().putString(PREF_LANGUAGE, language).commit();
    }

    /** Brings the whole app back so the new mode and language apply to every screen. */
    public void restartActivityAfterSettings() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP and NEW_TASK start a fresh instance. Its storeContext reads the new mode and
        // language and rebuilds the colours and title.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(i);
    }

    public String getSelectedFilters() {
        // "" when nothing is stored; callers build and parse the string's format.
        return prefs.getString(PREF_FILTERS, "");
    }

    public void modifySelectedFilterToDB(String filters) {
        prefs.edit().putString(PREF_FILTERS, filters).commit();
    }

    public ArrayList<String> getRecentSearchTerms() {
        String terms = prefs.getString(PREF_SEARCH_TERMS, "");
        ArrayList<String> list = new ArrayList<>();
        // "".split would give one empty term, so an empty string gives an empty list instead.
        if (terms.length() > 0)
            list.addAll(Arrays.asList(terms.split("\n")));
        return list;
    }

    /** Keeps the last MAX_RECENT distinct terms, oldest first. */
    public void addRecentSearchTerm(String term) {
        ArrayList<String> list = getRecentSearchTerms();
        // remove(Object) drops the earlier copy, so a repeated term moves to the end: [a, b, c]
        // plus b gives [a, c, b]. With ten terms stored, an eleventh pushes out index 0.
        list.remove(term);
        list.add(term);
        while (list.size() > MAX_RECENT)
            list.remove(0);
        // Terms are joined with "\n", which getRecentSearchTerms splits on.
        prefs.edit().putString(PREF_SEARCH_TERMS, String.join("\n", list)).commit();
    }

    /** Records an opened search result as a PERVIOUS_SEARCHED row, the newest last. */
    public void addRecentSearched(String localStreamId, String localItemId) {
        if (dbC == null || !dbC.isOpen())
            return;
        HashMap<String, String> map = new HashMap<>();
        map.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PERVIOUS_SEARCHED);
        map.put(Globals.DB_COL_TITLE, localStreamId);
        map.put(Globals.DB_COL_SUB, localItemId);
        dbC.isAvailale();
        // Deleting the same stream and item pair first means a repeat is inserted again as a new
        // row, not kept twice.
        dbC.deleteRecord(map);
        dbC.insertRecord(map);
        HashMap<String, String> all = new HashMap<>();
        all.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PERVIOUS_SEARCHED);
        ArrayList<HashMap<String, String>> rows = dbC.retrieveRecords(all);
        // Deletes the first rows.size() - MAX_RECENT rows returned. With 12 rows, rows 0 and 1 go;
        // with 10 or fewer, the loop does not run.
        for (int i = 0; i < rows.size() - MAX_RECENT; i++) {
            HashMap<String, String> old = new HashMap<>();
            // Deletes by local id alone, so only that one row goes.
            old.put(Globals.DB_COL_ID, rows.get(i).get(Globals.DB_COL_ID));
            dbC.deleteRecord(old);
        }
    }

    /** Creates the device-id row that the invite check and suggestions read, once. */
    void storeDeviceId() {
        if (dbC == null || !dbC.isOpen())
            return;
        HashMap<String, String> map = new HashMap<>();
        map.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MAC_ADDRESS);
        dbC.isAvailale();
        // Any existing row ends the method, so the id chosen on first run stays fixed.
        if (dbC.retrieveRecords(map).size() > 0)
            return;
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to a random UUID when the platform gives no ANDROID_ID.
        map.put(Globals.DB_COL_TITLE, id != null ? id : UUID.randomUUID().toString());
        dbC.insertRecord(map);
    }

    /**
     * Builds the artist lists and groups from the Tags::static items the tags sync stores. Runs
     * on the tags sync's worker thread too, so the new lists replace the old ones whole.
     */
    public void loadFilters() {
        if (dbC == null || !dbC.isOpen())
            return;
        HashMap<String, String> map = new HashMap<>();
        map.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
        map.put(Globals.DB_COL_NAME, "Tags::static");
        dbC.isAvailale();
        // null when the tags stream has not been synced yet; the lists then become empty.
        String idTags = dbC.retrieveId(map);
        List<String> english = new ArrayList<>(), hindi = new ArrayList<>(), images = new ArrayList<>();
        Map<String, HashMap<String, List<String>>> groups = new LinkedHashMap<>();
        if (idTags != null) {
            map = new HashMap<>();
            map.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
            map.put(Globals.DB_COL_FOREIGN_KEY, idTags);
            for (HashMap<String, String> tag : dbC.retrieveRecords(map)) {
                String name = tag.get(Globals.DB_COL_TITLE);
                HashMap<String, String> pic = new HashMap<>();
                pic.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PICTURE);
                pic.put(Globals.DB_COL_FOREIGN_KEY, tag.get(Globals.DB_COL_ID));
                ArrayList<HashMap<String, String>> pics = dbC.retrieveRecords(pic);
                // Uses the first picture row only. A tag with no picture gets null, which is still
                // added so that the parallel lists keep the same indexes.
                String image = pics.size() > 0 ? Globals.UPLOADS + "/" + pics.get(0).get(Globals.DB_COL_PATH_ORIG) : null;
                english.add(name);
                hindi.add(tag.get(Globals.DB_COL_SUB));
                images.add(image);
                // The group comes from EXTRA_1. A tag with no group goes under the null key, which
                // LinkedHashMap allows.
                String group = tag.get(Globals.DB_COL_EXTRA_1);
                if (!groups.containsKey(group)) {
                    HashMap<String, List<String>> lists = new HashMap<>();
                    lists.put("English", new ArrayList<String>());
                    lists.put("Picture", new ArrayList<String>());
                    groups.put(group, lists);
                }
                groups.get(group).get("English").add(name);
                groups.get(group).get("Picture").add(image);
            }
        }
        artistEnglish = english;
        artistHindi = hindi;
        artistImages = images;
        filterMapEnglish = groups;
    }

    // Small helpers the screens call -------------------------------------------------------------

    /** 950 stays "950", 1234 becomes "1.2K", 2500000 becomes "2.5M". */
    public String processViews(int views) {
        if (views >= 1000000)
            return String.format("%.1fM", views / 1000000f);
        if (views >= 1000)
            return String.format("%.1fK", views / 1000f);
        return String.valueOf(views);
    }

    /** True when the text holds a character outside ASCII (e.g. Devanagari). */
    public boolean isUnicode(String s) {
        if (s == null)
            return false;
        for (int i = 0; i < s.length(); i++) {
            // Any char above 127 counts, including each half of a surrogate pair.
            if (s.charAt(i) > 127)
                return true;
        }
        return false;
    }

    /** Logs the installed version; the screens call it as each home screen is built. */
    public void olderVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            MLog.log("App version : " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            MLog.log("App version unknown");
        }
    }

    /** Called once the selected filters change or run out; nothing is held that needs revoking. */
    public void revokeAccess() {
        // Only logs the current filter string.
        MLog.log("Filters now : " + getSelectedFilters());
    }

    // Invites --------------------------------------------------------------------------------------

    /** Opens the contacts picker; a picked contact gets the invite (see onActivityResult). */
    public void contactMultiPicker(String userName) {
        this.userName = userName;
        // The picker lists phone rows, so the returned URI points at a single phone number row.
        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(pick, REQUEST_CODE_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick and a result without a URI are ignored.
        if (requestCode != REQUEST_CODE_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        String number = null;
        Cursor c = getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (c != null) {
            // Reads only the first row's number; the cursor is closed either way.
            if (c.moveToFirst())
                number = c.getString(0);
            c.close();
        }
        if (number == null)
            return;
        sendInvite(number);
    }

    /** Sends the invite text to the number and records the invite for this device. */
    void sendInvite(String number) {
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // Messaging apps read the text from the sms_body extra.
        sms.putExtra("sms_body", userName + " : " + Globals.SHARE_CONTENT + "\n" + Globals.APP_LINK);
        // With no app for smsto:, no SMS screen opens, but the invite below is still recorded.
        if (sms.resolveActivity(getPackageManager()) != null)
            startActivity(sms);

        HashMap<String, String> query = new HashMap<>();
        query.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MAC_ADDRESS);
        dbC.isAvailale();
        Map<String, Object> invite = new HashMap<>();
        // Reads the device id from the MAC_ADDRESS row that storeDeviceId creates.
        invite.put(Globals.CUSTOM_MAC, dbC.retrieveRecords(query).get(0).get(Globals.DB_COL_TITLE));
        invite.put("name", userName);
        invite.put("contact", number);
        // add() runs asynchronously and gives the document a generated id; its result is not
        // waited for.
        firestore.collection(Globals.FIRESTORE_TABLE_NAME_INVITES).add(invite);
    }

    // Ads ------------------------------------------------------------------------------------------

    public void requestNewInterstitial() {
        // Only loads the ad; showing it is left to the callers.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, int width, int height) {
        // The params are LinearLayout params, so the view is sized for a LinearLayout parent.
        adView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        // The headline view is registered before setNativeAd, which ties the ad to the view and
        // its registered assets.
        adView.setHeadlineView(headline);
        adView.setNativeAd(nativeAd);
    }

    public void hideAd() {
        llAd.setVisibility(View.GONE);
    }

    public void showAd() {
        // Hidden ads stay hidden while PREVENT_AD is set.
        if (!PREVENT_AD)
            llAd.setVisibility(View.VISIBLE);
    }

    // YouTube --------------------------------------------------------------------------------------

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        yPlayer = player;
        // The player screen may be gone by the time the player is ready, so fp can be null.
        FragmentPlayer fp = (FragmentPlayer) fragMgr.findFragmentByTag(FragmentPlayer.NAME);
        if (fp != null)
            fp.assignPlayerListener();
        // A restored player keeps its own video. Otherwise loadVideo starts playing at once and
        // cueVideo only shows the video, waiting for a tap.
        if (!wasRestored && idVideo != null) {
            if (fp != null && fp.playEnabled)
                player.loadVideo(idVideo);
            else
                player.cueVideo(idVideo);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Only logs; yPlayer keeps whatever value it had before.
        MLog.log("YouTube player failed : " + result);
    }
}
