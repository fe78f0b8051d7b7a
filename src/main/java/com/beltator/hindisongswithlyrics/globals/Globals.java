/*
 * Holds the values the rest of the app reads from one place: content server URLs built on
 * SERVER_URL, the single records table with its column names, the DB_RECORD_TYPE_* values that
 * tell its rows apart, server ids, layout sizes, icon glyphs, font and mode names, user-facing
 * texts and analytics keys. Every member is static final and fixed when the class initializes
 * except SCREEN_WIDTH, SCREEN_HEIGHT, STORAGE_PATH and INTERSTITIAL_CLIKS, which are plain static
 * fields any class can overwrite. Screens such as ZoomImageActivity read STORAGE_PATH, UPLOADS and
 * IMG_DETAIL_MAX_SIZE straight from here, so the run-time fields need their real values before
 * those screens start.
 */
package com.beltator.hindisongswithlyrics.globals;

/**
 * App-wide constants. Screen size, storage path and the interstitial counter are set at run time.
 */
public class Globals {

    // Content server (system property "content.server.url" points it at this machine)
    public static final String SERVER_URL = System.getProperty("content.server.url", "http://localhost:8765");
    public static final String API_GET_RSS_FULL_JSON = SERVER_URL + "/api/get_rss_full_json";
    public static final String API_GET_TAGS = SERVER_URL + "/api/get_tags";
    public static final String API_GET_TRENDING = SERVER_URL + "/api/get_trending";
    public static final String API_INDI_STREAMS = SERVER_URL + "/api/indi_streams";
    public static final String API_INDI_STREAMS_HASH = SERVER_URL + "/api/indi_streams_hash";
    public static final String API_NEW_STREAMS = SERVER_URL + "/api/new_streams";
    public static final String API_NOTIFICATIONS = SERVER_URL + "/api/notifications";
    public static final String API_POST_VIEW = SERVER_URL + "/api/post_view";
    public static final String API_STREAMS_SEARCH = SERVER_URL + "/api/streams_search";
    public static final String API_UPDATE_DEVICE_TOKEN = SERVER_URL + "/api/update_device_token";
    /**
     * ZoomImageActivity appends "/" and the picture name, so a picture "a.jpg" is fetched from
     * SERVER_URL + "/uploads/a.jpg"; the value must therefore not end in a slash, or the URL gets
     * a double slash.
     */
    public static final String UPLOADS = SERVER_URL + "/uploads";
    /**
     * The thumbnail prefix sits on the content server and follows SERVER_URL, while
     * YOUTUBE_VIDEO_PREFIX and APP_LINK below are absolute and stay the same whatever the system
     * property says.
     */
    public static final String YOUTUBE_TH_PREFIX = SERVER_URL + "/vi/";
    public static final String YOUTUBE_TH_POSTFIX = "/1.jpg";
    public static final String YOUTUBE_TH_POSTFIX_LARGE = "/hqdefault.jpg";
    public static final String YOUTUBE_VIDEO_PREFIX = "https://www.youtube.com/watch?v=";
    public static final String APP_LINK = "https://play.google.com/store/apps/details?id=com.beltator.hindisongswithlyrics";

    // Project and stream ids on the server
    public static final String PID = "1";
    /**
     * Ids are kept as strings, so they can go into URLs and text comparisons without conversion;
     * ID_STREAM and SERVERSTREAM_ID hold the same value.
     */
    public static final String PID_PROJECTS = "2";
    public static final String ID_STREAM = "101";
    public static final String SERVERSTREAM_ID = "101";
    public static final String ID_ITEM = "1001";
    public static final String MEGO_ADV_STREAM_ID = "105";
    public static final String DYNAMIC_STREAM_ID = "106";
    public static final String CUSTOMER_NAME = "Sample Customer";
    public static final String[] TAGS = {"music", "songs", "lyrics"};

    // Database
    public static final String DB_NAME = "songs.db";
    public static final int DB_VERSION = 1;
    /**
     * One table holds every kind of record; the kind of a row is the DB_COL_TYPE value, one of the
     * DB_RECORD_TYPE_* strings below.
     */
    public static final String DB_TABLE = "records";

    /**
     * Column names of DB_TABLE; renaming one changes which column every query built from it reads,
     * so existing databases would need a matching schema change.
     */
    public static final String DB_COL_ID = "id";
    public static final String DB_COL_TYPE = "type";
    public static final String DB_COL_TITLE = "title";
    public static final String DB_COL_SUB = "sub";
    public static final String DB_COL_CONTENT = "content";
    public static final String DB_COL_NAME = "name";
    public static final String DB_COL_SRV_ID = "srv_id";
    public static final String DB_COL_FOREIGN_KEY = "foreign_key";
    public static final String DB_COL_TIMESTAMP = "timestamp";
    public static final String DB_COL_STOCK = "stock";
    public static final String DB_COL_SIZE = "size";
    public static final String DB_COL_WEIGHT = "weight";
    public static final String DB_COL_SKU = "sku";
    public static final String DB_COL_PRICE = "price";
    public static final String DB_COL_BOOKING = "booking";
    public static final String DB_COL_DISCOUNT = "discount";
    public static final String DB_COL_EXTRA_1 = "extra1";
    public static final String DB_COL_EXTRA_2 = "extra2";
    public static final String DB_COL_EXTRA_3 = "extra3";
    public static final String DB_COL_EXTRA_4 = "extra4";
    public static final String DB_COL_EXTRA_5 = "extra5";
    public static final String DB_COL_EXTRA_6 = "extra6";
    public static final String DB_COL_EXTRA_7 = "extra7";
    public static final String DB_COL_EXTRA_8 = "extra8";
    public static final String DB_COL_EXTRA_9 = "extra9";
    public static final String DB_COL_EXTRA_10 = "extra10";
    public static final String DB_COL_PATH_ORIG = "path_orig";
    public static final String DB_COL_PATH_PROC = "path_proc";
    public static final String DB_COL_PATH_TH = "path_th";
    public static final String DB_COL_CAPTION = "caption";
    public static final String DB_COL_URL = "url";
    public static final String DB_COL_LOCATION = "location";
    public static final String DB_COL_EMAIL = "email";
    public static final String DB_COL_PHONE = "phone";
    // Key in the "new-message" notification extra, not a table column
    public static final String DB_COL_STREAM_SRV_ID = "stream_srv_id";

    /**
     * The 34 table columns in the order they are declared above; a query given this array as its
     * projection returns a cursor whose column i is entry i here.
     */
    public static final String[] DB_ALL_COL = {DB_COL_ID, DB_COL_TYPE, DB_COL_TITLE, DB_COL_SUB, DB_COL_CONTENT,
            DB_COL_NAME, DB_COL_SRV_ID, DB_COL_FOREIGN_KEY, DB_COL_TIMESTAMP, DB_COL_STOCK, DB_COL_SIZE,
            DB_COL_WEIGHT, DB_COL_SKU, DB_COL_PRICE, DB_COL_BOOKING, DB_COL_DISCOUNT, DB_COL_EXTRA_1,
            DB_COL_EXTRA_2, DB_COL_EXTRA_3, DB_COL_EXTRA_4, DB_COL_EXTRA_5, DB_COL_EXTRA_6, DB_COL_EXTRA_7,
            DB_COL_EXTRA_8, DB_COL_EXTRA_9, DB_COL_EXTRA_10, DB_COL_PATH_ORIG, DB_COL_PATH_PROC, DB_COL_PATH_TH,
            DB_COL_CAPTION, DB_COL_URL, DB_COL_LOCATION, DB_COL_EMAIL, DB_COL_PHONE};
    /**
     * A one-entry projection for queries that need only the name column.
     */
    public static final String[] DB_COL_NAME1 = {DB_COL_NAME};

    // Record types (values of DB_COL_TYPE)
    public static final String DB_RECORD_TYPE_STREAM = "stream";
    /**
     * IndexRecord nodes use DB_RECORD_TYPE_PARENT_CATAGORY, DB_RECORD_TYPE_STREAM and
     * DB_RECORD_TYPE_ITEM as their type; the values are compared as exact, case-sensitive strings.
     */
    public static final String DB_RECORD_TYPE_ITEM = "item";
    public static final String DB_RECORD_TYPE_PICTURE = "picture";
    public static final String DB_RECORD_TYPE_URL = "url";
    public static final String DB_RECORD_TYPE_ATTACHMENT = "attachment";
    public static final String DB_RECORD_TYPE_LOCATION = "location";
    public static final String DB_RECORD_TYPE_CONTACT = "contact";
    public static final String DB_RECORD_TYPE_PARENT_CATAGORY = "parent_category";
    public static final String DB_RECORD_TYPE_INDEX_FIRST = "index_first";
    public static final String DB_RECORD_TYPE_MAC_ADDRESS = "mac_address";
    public static final String DB_RECORD_TYPE_MESSAGESTREAM_PUSH = "message_push";
    public static final String DB_RECORD_TYPE_PERVIOUS_SEARCHED = "previous_searched";
    public static final String DB_RECORD_TYPE_RECENTLY_VIEWED = "recently_viewed";
    public static final String DB_RECORD_TYPE_FILTER_CHECKSUM = "filter_checksum";

    // Firestore
    public static final String FIRESTORE_TABLE_NAME_INVITES = "invites";
    public static final String TABLE_NAME_SUGGESTIONS = "suggestions";
    public static final String CUSTOM_MAC = "mac";
    public static final String CUSTOM_SUGGESTIONS = "suggestion";

    // Ads
    public static final String NATIVE_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";
    /**
     * INTERSTITIAL_CLIKS is a plain static, so it starts again at 0 whenever the app process
     * starts; nothing here stores it between runs.
     */
    public static final int INTERSTITIAL_FREQ = 5;
    public static int INTERSTITIAL_CLIKS = 0;

    // Screen, sizes and threads (screen size and storage path are set by LaunchActivity)
    public static int SCREEN_WIDTH = 480;
    public static int SCREEN_HEIGHT = 800;
    /**
     * ZoomImageActivity builds the cache path as STORAGE_PATH + name with no separator between
     * them, so once set the value has to end with a path separator.
     */
    public static String STORAGE_PATH = "";
    public static final int MARGIN = 10;
    public static final int SPACING = 10;
    public static final float TEXT_SIZE_TITLE = 18f;
    public static final int IMG_TH_MAX_SIZE = 300;
    /**
     * Used as both the width and height bound when decoding detail pictures: a 4000 by 3000
     * picture gets sample size 2, since 2000 and 1500 both stay at or above 1024 but 1000 at size
     * 4 does not, and decodes to 2000 by 1500.
     */
    public static final int IMG_DETAIL_MAX_SIZE = 1024;
    public static final boolean SHOW_SUBTITLE_TOP = false;
    public static final int NUM_INIT_STREAMS = 4;
    public static final String TH_NAME_THREAD_MAIN = "thread_main";
    public static final long TH_SPLASH_MIN_DURATION = 1500;
    /**
     * The two request codes differ, so the result callback can tell a camera result from a gallery
     * result.
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_GALLERY = 2;
    /**
     * -1 is the value Android's Activity.RESULT_OK has, so this matches a successful camera or
     * gallery result.
     */
    public static final int RESULT_CODE_CAMERA_GALLERY = -1;

    // Icon font glyphs
    public static final char FONT_CHAR_LIKE = '\u2661';              // ♡
    public static final char FONT_CHAR_LIKED = '\u2665';             // ♥
    public static final char FONT_CHAR_LEFT = '\u25C0';              // ◀
    public static final char FONT_CHAR_RIGHT = '\u25B6';             // ▶
    public static final char FONT_CHAR_UP = '\u25B2';                // ▲
    public static final char FONT_CHAR_DOWN = '\u25BC';              // ▼
    public static final char FONT_CHAR_CLOSE = '\u2715';             // ✕
    public static final char FONT_CHAR_DELETE = '\u2715';            // ✕
    public static final char FONT_CHAR_COP_TO_CLIPBOARD = '\u2750';  // ❐
    public static final char FONT_CHAR_PLAY_YOUTUBE = '\u25BA';      // ►
    public static final char FONT_CHAR_SHARE = '\u27A6';             // ➦
    public static final char FONT_CHAR_VIEWS = '\u25C9';             // ◉
    public static final char FONT_CHAR_BOOKMARKED_CORNER = '\u2691'; // ⚑

    // Picture message fonts (asset file = name.toLowerCase() + ".ttf")
    public static final String FONT_ECZAR = "Eczar";
    /**
     * Following the asset rule above, FONT_NOTO_SANS loads "noto_sans.ttf", so a new font name has
     * to match its asset file name once lowercased.
     */
    public static final String FONT_INKNUT = "Inknut";
    public static final String FONT_NOTO_SANS = "Noto_Sans";
    public static final String FONT_KALAM = "Kalam";
    public static final String FONT_MODAK = "Modak";
    public static final String FONT_ROZHA = "Rozha";
    public static final String FONT_TEKO = "Teko";
    public static final String FONT_TILLANA = "Tillana";
    public static final String FONT_YATRA = "Yatra";

    // Viewing and language modes
    public static final String FONT_MODE_DAY = "Day";
    /**
     * Mode and language names are plain strings, so a stored mode matches only if it has exactly
     * this spelling and case.
     */
    public static final String FONT_MODE_NIGHT = "Night";
    public static final String LANGUAGE_MODE_ENGLISH = "English";
    public static final String LANGUAGE_MODE_HINDI = "Hindi";

    // User-facing texts
    public static final String YES = "Yes";
    public static final String CANCEL = "Cancel";
    public static final String VIEW_SONGS = "View Songs";
    public static final String NO_ITEMS_FOUND = "No items found";
    public static final String ALERT_COPY_TO_CLIPBOARD = "Copy to Clipboard";
    public static final String ALERT_SHARE = "Share";
    public static final String ALERT_INVITE = "Invite";
    public static final String ALERT_SEND_MAIL = "Send";
    public static final String ALERT_TO_DELETE_FILTER = "Remove the filter ";
    /**
     * The spaces at the ends are part of the values: ALERT_TO_VIEW_SONGS_PREFIX + "X" +
     * ALERT_TO_VIEW_SONGS_POSTFIX reads " Do you want to view the songs of X now?" without any
     * added spacing.
     */
    public static final String ALERT_TO_VIEW_SONGS = " has been added to your filters.";
    public static final String ALERT_TO_VIEW_SONGS_PREFIX = " Do you want to view the songs of ";
    public static final String ALERT_TO_VIEW_SONGS_POSTFIX = " now?";
    public static final String CTC_MSG_PREFIX = "The lyrics are copied to the clipboard.";
    public static final String SHARE_MSG_PREFIX = "Share these lyrics with your friends.";
    /**
     * Starts with a space, so CTC_MSG_PREFIX + MSG_POSTFIX reads "The lyrics are copied to the
     * clipboard. Enter your name to invite your friends to the app."
     */
    public static final String MSG_POSTFIX = " Enter your name to invite your friends to the app.";
    public static final String EDIT_TEXT_MSG = "Your name";
    public static final String NAME_BLANK_MSG = "Please enter your name";
    public static final String EDIT_TEXT_SONG = "Song name";
    public static final String SUGGESTION_MSG = "Tell us which song you were looking for and we will add it.";
    public static final String SUGGEST_BLANK_MSG = "Please enter a song name";
    public static final String SUGGESTION_COMPLETED = "Thank you for your suggestion";
    public static final String SEARCH_FILTER_HINT = "Search artists";
    public static final String SHARE_SUBJECT = "Hindi Songs with Lyrics";
    /**
     * Ends with a space, so text appended directly after it stays separated from the last
     * sentence.
     */
    public static final String SHARE_CONTENT = "Find the lyrics of your favourite songs in this app. ";

    // Analytics event and bundle keys
    public static final String CUSTOM_EVENT_NAME = "custom_event";
    /**
     * These are the event name and the parameter keys of one custom analytics event; the constants
     * that follow are values for its location parameter.
     */
    public static final String CUSTOM_EVENT_PARAM_SCREEN = "screen";
    public static final String CUSTOM_EVENT_PARAM_LOCATION = "location";
    public static final String CUSTOM_EVENT_PARAM_DATA = "data";
    public static final String CUSTOM_EVENT_PARAM_PID = "pid";

    // Analytics location values
    public static final String ADD_TO_FAV_DETAILS = "add_to_fav_details";
    /**
     * Location values are lowercase words joined by underscores; NOTF_NOT_RECIEVED keeps that form
     * with the full word "notification" in its value.
     */
    public static final String ADD_TO_FAV_FILTER_LIST = "add_to_fav_filter_list";
    public static final String ADD_TO_FAV_LIST_DETAILS = "add_to_fav_list_details";
    public static final String AFTER_ACCESS_ALLOWED = "after_access_allowed";
    public static final String ALL_SONGS = "all_songs";
    public static final String CANCEL_TO_INVITE_COPY = "cancel_to_invite_copy";
    public static final String CANCEL_TO_INVITE_SHARE = "cancel_to_invite_share";
    public static final String COMBINED_FILTER = "combined_filter";
    public static final String CONFIRM_TO_INVITE_COPY = "confirm_to_invite_copy";
    public static final String CONFIRM_TO_INVITE_SHARE = "confirm_to_invite_share";
    public static final String COPIED_TO_CLIPBOARD = "copied_to_clipboard";
    public static final String COPY_SHARE_TILE = "copy_share_tile";
    public static final String DELETE_FILTER = "delete_filter";
    public static final String DESELECT_FILTER = "deselect_filter";
    public static final String DETAIL_PAGE_OPENED = "detail_page_opened";
    public static final String DETAIL_PAGE_OPENED_FROM_LYRICS = "detail_page_opened_from_lyrics";
    public static final String FAVOURITE_ITEM = "favourite_item";
    public static final String FILTER_ARTIST_TILE = "filter_artist_tile";
    public static final String FILTER_DONE = "filter_done";
    public static final String FILTER_LIST_ITEM = "filter_list_item";
    public static final String HARD_BACK = "hard_back";
    public static final String LYRICS_SHOW_TILE = "lyrics_show_tile";
    public static final String MEGO_AD = "mego_ad";
    public static final String NEW_ADDITIONS = "new_additions";
    public static final String NEXT_ITEM = "next_item";
    public static final String NOTF_NOT_RECIEVED = "notification_not_received";
    public static final String PLAYER_SCREEN = "player_screen";
    public static final String PLAY_ON_YOUTUBE = "play_on_youtube";
    public static final String PREVIOUS_ITEM = "previous_item";
    public static final String RELATED_SONG = "related_song";
    public static final String REMOVE_FROM_FAV = "remove_from_fav";
    public static final String REMOVE_FROM_FAV_DETAILS = "remove_from_fav_details";
    public static final String REMOVE_FROM_FAV_FILTER_LIST = "remove_from_fav_filter_list";
    public static final String REMOVE_FROM_FAV_LIST_DETAILS = "remove_from_fav_list_details";
    public static final String RSS_DETAILS = "rss_details";
    public static final String RSS_FEED = "rss_feed";
    public static final String SEARCH_SONGS_TILE = "search_songs_tile";
    public static final String SELECTED_FILTER_LOCATION = "selected_filter";
    public static final String SHARE_APP = "share_app";
    public static final String SONG_LIST = "song_list";
    public static final String SONG_PLAY_FROM_DETAIL_GUIDE = "song_play_from_detail_guide";
    public static final String TAB_A_TO_G = "tab_a_to_g";
    public static final String TAB_H_TO_M = "tab_h_to_m";
    public static final String TAB_N_TO_R = "tab_n_to_r";
    public static final String TAB_S_TO_Z = "tab_s_to_z";
    public static final String TRENDING = "trending";
    public static final String VIDEO_PLAY_TILE = "video_play_tile";
    public static final String VIEWING_MODE_OPEN = "viewing_mode_open";
    public static final String VIEWING_MODE_SELECTED = "viewing_mode_selected";
}
