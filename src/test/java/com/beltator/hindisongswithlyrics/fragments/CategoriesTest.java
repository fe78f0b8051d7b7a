/*
 * Drives FragmentCategories, the home screen, through a real MainActivity start against
 * ContentServer and the shipped database, reading the screen's strips, grid and tiles through the
 * fragment's own fields. Many of its jobs run on worker threads and post back, so each check waits
 * with waitUntil for the expected child count, text or drawable. Tests that need selected artists
 * start the app twice: the first start lets the tags sync store the five artists, the filters are
 * written, and the second start builds the grid from them. The helpers at the end read captions,
 * database rows, the checksum row and grid cell images.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltator.hindisongswithlyrics.AppTest;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.util.ZonConApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import contentserver.ContentServer;

import static com.beltator.hindisongswithlyrics.globals.Globals.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs (FragmentCategories), driven through MainActivity. */
public class CategoriesTest extends AppTest {

    @Test
    public void trendingStripIsOrderedByViewsAndOpensDetails() {
        MainActivity main = startMain().get();
        ViewGroup strip = home(main).svMulti.llTrending;
        // Each cell holds the title as child 1 and the views caption as child 2, which is prefixed
        // with FONT_CHAR_VIEWS and a space. The cells are ordered by view count.
        waitUntil("the trending strip", () -> strip.getChildCount() == 5);
        assertEquals(Arrays.asList("Clouds Over Marigold", "Night Train to Nowhere", "Amber Skies Tonight", "Silver Monsoon",
                "Hummingbird Heart"), captions(strip, 1));
        // The prefix is stripped so only the counts are compared, in falling order: 55, 50, 35,
        // 25, 18.
        assertEquals(Arrays.asList("55", "50", "35", "25", "18"), captions(strip, 2).stream()
                .map(s -> s.replace(FONT_CHAR_VIEWS + " ", "")).collect(java.util.stream.Collectors.toList()));
        // An item with a stats entry shows the entry's count, shortened.
        ObjectViews.item stats = new ObjectViews.item();
        // Item 1008 of stream 101 is "Night Train to Nowhere", the second cell. A stats entry of
        // 1234 views replaces its 50.
        stats.idItem = "1008";
        stats.views = "1234";
        ObjectViews.stream stream = new ObjectViews.stream();
        stream.idStream = "101";
        stream.arrItemViews.add(stats);
        main.objViews = new ObjectViews();
        main.objViews.arrStrViews.add(stream);
        // An empty message to the trending handler redraws the strip, which now reads the stats
        // set in main.objViews.
        home(main).trendingHandler.sendEmptyMessage(0);
        idle();
        // 1234 is shown shortened to one decimal, as 1.2K.
        assertEquals(FONT_CHAR_VIEWS + " 1.2K", captions(strip, 2).get(1));
        click(strip.getChildAt(1));
        FragmentDetails details = (FragmentDetails) main.fragMgr.findFragmentByTag(FragmentDetails.NAME);
        // Details receives the stream id, the item id, the server stream id and the strip's name
        // as its parent title.
        assertEquals(Arrays.asList("101", "1008", "101", "Trending"),
                Arrays.asList(details.idStream, details.idItem, details.serverStreamId, details.parentTitle));
        text(details.getView(), "Night Train to Nowhere");
    }

    @Test
    public void newAdditionsAndTheFilterGridComeFromTheDatabase() {
        // The trailing ", " in the stored filter string adds no third artist; the grid must show
        // exactly two cells.
        MainActivity main = startWithFilters("Tara Firefly, Meera Lantern, ");
        FragmentCategories home = home(main);
        assertEquals(Arrays.asList("Amber Skies Tonight", "Bright Lanterns", "Clouds Over Marigold", "Dancing in the Drizzle",
                "Hummingbird Heart"), captions(home.svMulti.llRecentlyAdded, 1));
        waitUntil("the filter grid", () -> home.gridview.getChildCount() == 2);
        assertEquals(Arrays.asList("Tara Firefly", "Meera Lantern"), artists(home));
        // The combined tile counts the songs of either artist, All Songs every song.
        text(home.llContainer, "Selected Combined");
        // 7 is the number of songs by Tara Firefly or Meera Lantern. The count is filled in after
        // the tile's text, so it gets a wait of its own.
        waitUntil("the combined count", () -> combinedCount(home).equals("7"));
        text(home.llContainer, "Entire Collection");
        // 13 is the Entire Collection count, every song in the database.
        text(home.llContainer, "13");
        // The image id comes from the artist's index in main.artistEnglish, not from the cell
        // position; see cellImageId.
        click(home.gridview.getChildAt(0).findViewById(cellImageId(main, "Tara Firefly")));
        assertEquals("Tara Firefly", ((FragmentList) main.fragMgr.findFragmentByTag(FragmentList.NAME)).parentArtistEnglish);
    }

    @Test
    public void tagsSyncStoresTheServersTagsAndSkipsAnUnchangedChecksum() throws Exception {
        MainActivity main = startMain().get();
        // The first sync stores five artists. artistImages runs parallel to artistEnglish, so
        // index 0 holds Arjun Skylark's picture path.
        waitUntil("the tags sync", () -> main.artistEnglish.size() == 5);
        assertEquals(Arrays.asList("Arjun Skylark", "Dev Riverstone", "Kabir Monsoon", "Meera Lantern", "Tara Firefly"), main.artistEnglish);
        assertEquals(UPLOADS + "/artist_arjun.png", main.artistImages.get(0));
        // filterMapEnglish is keyed by category and then by language; "Singers" lists three of the
        // five artists.
        assertEquals(Arrays.asList("Kabir Monsoon", "Meera Lantern", "Tara Firefly"), main.filterMapEnglish.get("Singers").get("English"));
        // Tags are stored as item rows under foreign key 2, the Tags::static stream; row 4 is Tara
        // Firefly.
        List<HashMap<String, String>> tags = rows(main, DB_COL_TYPE, DB_RECORD_TYPE_ITEM, DB_COL_FOREIGN_KEY, "2");
        HashMap<String, String> tara = tags.get(4);
        assertEquals(Arrays.asList("4005", "Singers", "S", "102"), Arrays.asList(tara.get(DB_COL_SRV_ID),
                tara.get(DB_COL_EXTRA_1), tara.get(DB_COL_EXTRA_5), tara.get(DB_COL_EXTRA_6)));
        // A tag's picture is a picture row whose foreign key is the tag row's id, and its original
        // path holds only the file name.
        assertEquals("artist_tara.png", rows(main, DB_COL_TYPE, DB_RECORD_TYPE_PICTURE,
                DB_COL_FOREIGN_KEY, tara.get(DB_COL_ID)).get(0).get(DB_COL_PATH_ORIG));
        // The checksum is kept in the name column of the single FILTER_CHECKSUM row.
        String checksum = checksum(main);

        // Unchanged checksum: nothing is fetched, so the rows keep their ids.
        home(main).new FetchFilterHash().run();
        // The same ids in the same order show that no tag row was deleted and inserted again.
        assertEquals(ids(tags), ids(rows(main, DB_COL_TYPE, DB_RECORD_TYPE_ITEM, DB_COL_FOREIGN_KEY, "2")));

        // Changed data: a new checksum is stored and the tags are fetched again.
        File data = File.createTempFile("content", ".json");
        // A copy of the server's data file with one artist renamed is served through the
        // content.server.data property. The finally block clears the property and deletes the
        // copy, so later fetches read the usual file.
        String json = new String(Files.readAllBytes(new File("stubs/contentserver/content.json").toPath()), "UTF-8");
        Files.write(data.toPath(), json.replace("Tara Firefly", "Tara Glowworm").getBytes("UTF-8"));
        System.setProperty("content.server.data", data.getPath());
        try {
            home(main).new FetchFilterHash().run();
        } finally {
            System.clearProperty("content.server.data");
            data.delete();
        }
        // A new checksum and the renamed artist at index 4 show the tags were fetched again. The
        // row count stays 5, so the old rows were replaced, not added to.
        assertNotEquals(checksum, checksum(main));
        assertEquals("Tara Glowworm", main.artistEnglish.get(4));
        assertEquals(5, rows(main, DB_COL_TYPE, DB_RECORD_TYPE_ITEM, DB_COL_FOREIGN_KEY, "2").size());
    }

    @Test
    public void houseAdShowsAnAdOfItsStreamAndOpensItsLink() {
        FragmentCategories home = home(startMain().get());
        waitUntil("the house ad", () -> home.llMegoAdContainer.getVisibility() == View.VISIBLE);
        String[][] ads = {{"5001", "Learn the Sitar at Home", "Short sample lessons for beginners, one raga a week.", "sitarlessons"},
                {"5002", "Karaoke Nights", "Sing along with the sample tracks of this season.", "karaokenights"}};
        // Either of the two ads may be shown, so the expected texts are picked by the head that is
        // on screen.
        String[] ad = ads[home.tvMegoAdHead.getText().toString().equals(ads[0][1]) ? 0 : 1];
        assertEquals(ad[1], home.tvMegoAdHead.getText().toString());
        assertEquals(ad[2], home.tvMegoAdBody.getText().toString());
        // The picture arrives after the texts; a BitmapDrawable in the view shows it was
        // downloaded and set.
        waitUntil("the ad picture", () -> home.ivMegoAd.getDrawable() instanceof BitmapDrawable);

        click(home.llMegoAdContainer);
        // peekNextStartedActivity leaves the intent in the queue, so the next line can still take
        // it with getNextStartedActivity.
        waitUntil("the ad link", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.example." + ad[3],
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Opening the ad also posts one view to the server for stream 105 and the ad's id.
        assertEquals(1, ContentServer.start().postedViews("105", ad[0]));
    }

    @Test
    public void appsListKeepsOnlyTheCustomersAppsWithOurTags() {
        MainActivity main = startMain().get();
        // zcList is filled on a worker thread, so the test waits until it has entries before
        // reading the names.
        waitUntil("the apps list", () -> main.zcList.size() > 0);
        List<String> names = new ArrayList<>();
        for (ZonConApp app : main.zcList)
            names.add(app.name);
        assertEquals(Arrays.asList("Sample Ghazal Book", "Sample Bhajan Lyrics"), names);
        ZonConApp ghazal = main.zcList.get(0);
        // The expected value is built from today's English month name, because which date range
        // matches depends on the day the test runs.
        assertEquals(Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " picks", ghazal.extra2);
        assertEquals(Arrays.asList(UPLOADS + "/app1.png", "market://details?id=com.example.ghazalbook"),
                Arrays.asList(ghazal.urlIcon, ghazal.urlDownload));
        // The bhajan app's one date entry, "15/8", is no day/month range, so it gives no value.
        assertNull(main.zcList.get(1).extra2);
    }

    // A selected artist that the tags sync no longer lists (renamed or dropped) keeps a cell with its name.
    @Test
    public void aSelectedArtistTheServerNoLongerListsKeepsANamedCell() {
        // "Someone Gone" is not among the five synced artists, yet it still gets the second cell,
        // found here by its name text.
        FragmentCategories home = home(startWithFilters("Tara Firefly, Someone Gone"));
        waitUntil("the filter grid", () -> home.gridview.getChildCount() == 2);
        text(home.gridview.getChildAt(1), "Someone Gone");
    }

    // A pager may hide the page before its view is made: there is no ad video to stop yet.
    @Test
    public void aHiddenHintBeforeTheViewIsMadeStopsNothing() {
        // The fragment is never attached, so the check is only that this call throws nothing.
        new FragmentCategories().setUserVisibleHint(false);
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity main = startMain().get();
        FragmentCategories home = home(main);
        // Child 1 of llContainer is the combined tile. The lyrics and copy-share tiles both open
        // FragmentDetails, and isCopyShare tells them apart.
        View[] tiles = {home.videos, home.lyrics, home.copy_share, home.search_songs, home.filter_artist, home.llContainer.getChildAt(1)};
        String[] names = {FragmentPlayer.NAME, FragmentDetails.NAME, FragmentDetails.NAME, FragmentSearched.NAME, FragmentFilters.NAME, ListFragment.NAME};
        for (int i = 0; i < tiles.length; i++) {
            click(tiles[i]);
            android.app.Fragment opened = main.fragMgr.findFragmentByTag(names[i]);
            assertNotNull(names[i], opened);
            if (opened instanceof FragmentDetails)
                assertEquals(i == 2, ((FragmentDetails) opened).isCopyShare);
            // On this start the combined tile opens the list with "All Songs" as its parent
            // artist.
            if (opened instanceof ListFragment)
                assertEquals("All Songs", ((ListFragment) opened).parentArtistEnglish);
            main.onBackPressed();
            idle();
            assertNull(main.fragMgr.findFragmentByTag(names[i]));
        }
    }

    @Test
    public void aPlayedSongShowsInRecentlyViewedOnTheNextStart() {
        ActivityController<MainActivity> first = startMain();
        // Playing from the videos tile writes one recently viewed row. The test waits for that row
        // before destroying the activity, so the next start can read it.
        click(home(first.get()).videos);
        waitUntil("the viewed row", () -> rows(first.get(), DB_COL_TYPE, DB_RECORD_TYPE_RECENTLY_VIEWED).size() == 1);
        first.pause().stop().destroy();
        MainActivity main = startMain().get();
        FragmentCategories home = home(main);
        // The second start reads that row: the section heading is shown, and its one cell opens
        // item 1001 of stream 101.
        assertEquals(View.VISIBLE, home.tvRecentlyViewed.getVisibility());
        assertEquals(Arrays.asList("Amber Skies Tonight"), captions(home.svMulti.llRecentlyViewed, 1));
        click(home.svMulti.llRecentlyViewed.getChildAt(0));
        FragmentDetails details = (FragmentDetails) main.fragMgr.findFragmentByTag(FragmentDetails.NAME);
        assertEquals(Arrays.asList("101", "1001", "101"), Arrays.asList(details.idStream, details.idItem, details.serverStreamId));
    }

    // Each grid cell's image view carries its artist's index, so the picture downloaded for it
    // lands in that cell; deleting a cell removes that cell's own filter.
    @Test
    public void gridCellsShowTheirOwnArtistAndDeleteTheirOwnFilter() {
        MainActivity main = startWithFilters("Meera Lantern, Arjun Skylark, Tara Firefly");
        FragmentCategories home = home(main);
        waitUntil("the filter grid", () -> home.gridview.getChildCount() == 3);
        assertPictures(main, home, "Meera Lantern", "Arjun Skylark", "Tara Firefly");
        // The three artists together give 10 songs. After Arjun Skylark is removed the count falls
        // back to 7, the Meera and Tara union.
        waitUntil("the combined count", () -> combinedCount(home).equals("10"));

        // The close button in cell 1 must name Arjun Skylark, that cell's own artist, in the
        // dialog.
        click(home.gridview.getChildAt(1).findViewById(R.id.closefilter));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ALERT_TO_DELETE_FILTER + "Arjun Skylark?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming rewrites the stored filter string without the removed name and its separator.
        assertEquals("Meera Lantern, Tara Firefly", main.getSelectedFilters());
        waitUntil("the grid to lose the cell", () -> home.gridview.getChildCount() == 2);
        assertPictures(main, home, "Meera Lantern", "Tara Firefly");
        waitUntil("the combined recount", () -> combinedCount(home).equals("7"));
        // The combined tile opens the list of the filters left.
        click(home.llContainer.getChildAt(1));
        assertEquals("Meera Lantern, Tara Firefly", ((FragmentList) main.fragMgr.findFragmentByTag(FragmentList.NAME)).parentArtistEnglish);
    }

    /** Starts the app once so the tags sync stores the artists, then starts it again with these filters. */
    static MainActivity startWithFilters(String filters) {
        // The first activity is destroyed before the second start, so the grid can be built only
        // from the stored filters.
        ActivityController<MainActivity> first = startMain();
        waitUntil("the tags sync", () -> first.get().artistEnglish.size() == 5);
        first.get().modifySelectedFilterToDB(filters);
        first.pause().stop().destroy();
        return startMain().get();
    }

    /**
     * The fragment is found by its tag, so this returns null when the home fragment is not
     * attached.
     */
    static FragmentCategories home(MainActivity main) {
        return (FragmentCategories) main.fragMgr.findFragmentByTag(FragmentCategories.NAME);
    }

    /**
     * Takes the same alternating key/value form as a query map: rows(main, DB_COL_TYPE, X) returns
     * every row of type X.
     */
    static List<HashMap<String, String>> rows(MainActivity main, String... kv) {
        HashMap<String, String> filter = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            filter.put(kv[i], kv[i + 1]);
        return main.dbC.retrieveRecords(filter);
    }

    static List<String> ids(List<HashMap<String, String>> rows) {
        List<String> ids = new ArrayList<>();
        rows.forEach(r -> ids.add(r.get(DB_COL_ID)));
        return ids;
    }

    static String checksum(MainActivity main) {
        List<HashMap<String, String>> rows = rows(main, DB_COL_TYPE, DB_RECORD_TYPE_FILTER_CHECKSUM);
        // Exactly one checksum row is expected; a second row fails here instead of yielding one of
        // the two checksums.
        assertEquals(1, rows.size());
        return rows.get(0).get(DB_COL_NAME);
    }

    /** The text of each cell's child at the given index (cells are vertical LinearLayouts). */
    static List<String> captions(ViewGroup strip, int child) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++)
            texts.add(((TextView) ((ViewGroup) strip.getChildAt(i)).getChildAt(child)).getText().toString());
        return texts;
    }

    static List<String> artists(FragmentCategories home) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < home.adapter.getCount(); i++)
            names.add(home.adapter.getItem(i).getArtistName());
        return names;
    }

    /**
     * Before the combined tile is built the view is missing and "" is returned, so waitUntil keeps
     * polling instead of failing on null.
     */
    static String combinedCount(FragmentCategories home) {
        TextView count = home.v.findViewById(home.idTvCountCombined);
        return count == null ? "" : count.getText().toString();
    }

    /**
     * Follows the grid's id scheme: IMG_FILTER_SELECTED plus the artist's index, so Tara Firefly,
     * at index 4, gets IMG_FILTER_SELECTED + 4.
     */
    static int cellImageId(MainActivity main, String artist) {
        return FragmentCategories.IMG_FILTER_SELECTED + main.artistEnglish.indexOf(artist);
    }

    /**
     * Checks the adapter order first. Then, for each cell, it finds the image by that artist's id
     * and compares its pixels with the served file named from the lower-cased first name, such as
     * artist_meera.png.
     */
    static void assertPictures(MainActivity main, FragmentCategories home, String... names) {
        assertEquals(Arrays.asList(names), artists(home));
        for (int i = 0; i < names.length; i++) {
            ImageView iv = home.gridview.getChildAt(i).findViewById(cellImageId(main, names[i]));
            assertNotNull(names[i], iv);
            String file = "stubs/contentserver/uploads/artist_" + names[i].split(" ")[0].toLowerCase() + ".png";
            waitUntil(names[i] + "'s picture", () -> iv.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) iv.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(file)));
        }
    }
}
