/*
 * Exercises DbConnection on the database shipped with the app, through the connection
 * ZCApplication opens rather than a new one. Every query takes a HashMap from column to required
 * value. The helpers build those maps from alternating arguments, reduce result rows to title sets
 * so row order does not matter, and fix the song filter as item records under foreign key 1. The
 * counts asserted, such as 5 streams, 13 songs and 7 songs for two artists, are those of the
 * shipped data. Tests that insert rows delete them again before they end.
 */
package com.beltator.hindisongswithlyrics.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** DbConnection on the shipped database, through the connection the Application opens. */
@RunWith(RobolectricTestRunner.class)
public class DbConnectionTest {

    /**
     * TemporaryFolder gives the failing-copy test a fresh directory, which JUnit deletes after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DbConnection db;

    @Before
    public void setUp() {
        // The Application's own field is used, so each test runs on the database the app itself
        // copied at start.
        db = ((ZCApplication) RuntimeEnvironment.getApplication()).conn;
    }

    /**
     * Pairs up alternating keys and values: map("a","1","b","2") gives {a=1, b=2}. An odd argument
     * count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Filter for the songs: item records whose foreign key is 1.
     */
    private static HashMap<String, String> songs() {
        return map(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM, Globals.DB_COL_FOREIGN_KEY, "1");
    }

    /**
     * Titles are gathered as a set, so assertions ignore query order and a repeated title counts
     * once.
     */
    private static Set<String> titles(List<HashMap<String, String>> rows) {
        Set<String> s = new HashSet<>();
        for (HashMap<String, String> r : rows) s.add(r.get(Globals.DB_COL_TITLE));
        return s;
    }

    private static List<HashMap<String, String>> concat(List<HashMap<String, String>> a, List<HashMap<String, String>> b) {
        List<HashMap<String, String>> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    @Test
    public void shippedDatabaseOpensWithItsStreams() {
        assertTrue(db.isOpen());
        // Streams come back in stored order: index 0 is songs::static with server id 101, and
        // index 3 is Picture_Wallpapers.
        ArrayList<HashMap<String, String>> streams = db.retrieveRecords(map(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM));
        assertEquals(5, streams.size());
        assertEquals("songs::static", streams.get(0).get(Globals.DB_COL_NAME));
        assertEquals("101", streams.get(0).get(Globals.DB_COL_SRV_ID));
        assertEquals("Picture_Wallpapers", streams.get(3).get(Globals.DB_COL_NAME));
        // retrieveId matches every key in the map and returns the row id as a string; the
        // Tags::static stream is row 2.
        assertEquals("2", db.retrieveId(map(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM, Globals.DB_COL_NAME, "Tags::static")));
        assertEquals(13, db.retrieveRecords(songs()).size());
    }

    @Test
    public void insertUpdateDeleteRoundTrip() {
        HashMap<String, String> row = map(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_RECENTLY_VIEWED,
                Globals.DB_COL_TITLE, "1", Globals.DB_COL_SUB, "5");
        db.insertRecord(row);
        String id = db.retrieveId(row);
        assertNotNull(id);
        assertTrue(Integer.parseInt(id) > 22);

        // updateRecord takes the new values first and the match second; here the row is matched by
        // its id alone.
        db.updateRecord(map(Globals.DB_COL_SUB, "9"), map(Globals.DB_COL_ID, id));
        ArrayList<HashMap<String, String>> found = db.retrieveRecords(map(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_RECENTLY_VIEWED));
        assertEquals(1, found.size());
        assertEquals("9", found.get(0).get(Globals.DB_COL_SUB));
        assertEquals(id, found.get(0).get(Globals.DB_COL_ID));

        // The delete is matched on both type and id; the song count staying at 13 afterwards shows
        // no other record was removed.
        db.deleteRecord(map(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_RECENTLY_VIEWED, Globals.DB_COL_ID, id));
        assertEquals(0, db.retrieveRecords(map(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_RECENTLY_VIEWED)).size());
        assertEquals(13, db.retrieveRecords(songs()).size());
    }

    @Test
    public void artistFiltersAndLetterBuckets() {
        // The filter names artists separated by a comma and a space. A song counts if its EXTRA_1
        // names either artist, so 7 is the union of the two, and "All Songs" counts all 13.
        String two = "Meera Lantern, Tara Firefly";
        assertEquals(7, db.retrieveRecordsCountOfArtists(songs(), Globals.DB_COL_EXTRA_1, two));
        assertEquals(4, db.retrieveRecordsCountOfArtists(songs(), Globals.DB_COL_EXTRA_1, "Kabir Monsoon"));
        assertEquals(13, db.retrieveRecordsCountOfArtists(songs(), Globals.DB_COL_EXTRA_1, "All Songs"));

        // The grouped query takes a first and last letter for the title. The buckets A-G, H-M, N-R
        // and S-Z split the two artists' seven songs 4+1+1+1. The digit-led "7 Evenings in Spring"
        // falls in the A-G bucket.
        assertEquals(set("7 Evenings in Spring", "Amber Skies Tonight", "Bright Lanterns", "Dancing in the Drizzle"),
                titles(db.retrieveRecordsOfArtistsGrouped(songs(), Globals.DB_COL_EXTRA_1, two, 'A', 'G')));
        assertEquals(set("Hummingbird Heart"),
                titles(db.retrieveRecordsOfArtistsGrouped(songs(), Globals.DB_COL_EXTRA_1, two, 'H', 'M')));
        assertEquals(set("Paper Boats"),
                titles(db.retrieveRecordsOfArtistsGrouped(songs(), Globals.DB_COL_EXTRA_1, two, 'N', 'R')));
        assertEquals(set("Whispering Tamarind"),
                titles(db.retrieveRecordsOfArtistsGrouped(songs(), Globals.DB_COL_EXTRA_1, two, 'S', 'Z')));
        // The single-letter form with 'A' also returns the digit-led title, just as the A-G bucket
        // does.
        assertEquals(set("7 Evenings in Spring", "Amber Skies Tonight"),
                titles(db.retrieveRecordsOfArtistsGroupedByAlphabets(songs(), Globals.DB_COL_EXTRA_1, "All Songs", 'A')));
        assertEquals(set("Paper Boats"),
                titles(db.retrieveRecordsOfArtistsGroupedByAlphabets(songs(), Globals.DB_COL_EXTRA_1, two, 'P')));
    }

    @Test
    public void valuesWithAnApostropheMatchAsTyped() {
        // An apostrophe appears in both a title and an artist name, so every query path below has
        // to carry the quote through as part of the value.
        HashMap<String, String> song = map(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM, Globals.DB_COL_FOREIGN_KEY, "1",
                Globals.DB_COL_TITLE, "Rain's Return", Globals.DB_COL_EXTRA_1, "Meera Lantern, Neel D'Souza");
        db.insertRecord(song);
        assertTrue(db.checkTitleExists("Rain's Return"));
        String id = db.retrieveId(song);
        assertNotNull(id);
        // This update is matched by title rather than by id, so the apostrophe appears in the
        // match values of the update.
        db.updateRecord(map(Globals.DB_COL_EXTRA_4, "_"), map(Globals.DB_COL_TITLE, "Rain's Return"));
        assertEquals("_", db.retrieveRecords(map(Globals.DB_COL_ID, id)).get(0).get(Globals.DB_COL_EXTRA_4));

        String[] cols = {Globals.DB_COL_TITLE, Globals.DB_COL_SUB, Globals.DB_COL_CONTENT, Globals.DB_COL_EXTRA_3};
        // The lower-case "rain's" finds "Rain's Return", so the search ignores case here; 10 and 0
        // are the limit and the offset.
        assertEquals(set("Rain's Return"), titles(db.retrieveRecordsSearch(songs(), 10, 0, cols, "rain's")));
        assertEquals(1, db.retrieveRecordsCountOfArtists(songs(), Globals.DB_COL_EXTRA_1, "Neel D'Souza"));
        // "Paper Boats" is Tara Firefly's N-R title and "Rain's Return" comes from Neel D'Souza,
        // so this bucket holds both.
        assertEquals(set("Paper Boats", "Rain's Return"),
                titles(db.retrieveRecordsOfArtistsGrouped(songs(), Globals.DB_COL_EXTRA_1, "Tara Firefly, Neel D'Souza", 'N', 'R')));
        assertEquals(set("Rain's Return"),
                titles(db.retrieveRecordsOfArtistsGroupedByAlphabets(songs(), Globals.DB_COL_EXTRA_1, "Neel D'Souza", 'R')));

        db.deleteRecord(map(Globals.DB_COL_TITLE, "Rain's Return"));
        assertFalse(db.checkTitleExists("Rain's Return"));
    }

    @Test
    public void aCopyThatFailsStopsTheStart() throws Exception {
        File dir = tmp.newFolder();
        // A device where the shipped database cannot be read: nothing to copy.
        Context unreadable = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getDatabasePath(String name) {
                // The database path is redirected into the temporary folder, so the check below
                // looks exactly where a failed copy would have written.
                return new File(dir, name);
            }

            @Override
            public AssetManager getAssets() {
                // A bare AssetManager has no files to open, so the copy of the shipped database
                // cannot start.
                return new AssetManager();
            }
        };
        // The failure comes out of the constructor as an Error, which stops the start instead of
        // letting the app run without a database.
        assertThrows(Error.class, () -> new DbConnection(unreadable));
        // no empty database is left behind for the next start to open
        assertFalse(new File(dir, Globals.DB_NAME).exists());
    }

    @Test
    public void searchPagesWithLimitAndOffset() {
        String[] cols = {Globals.DB_COL_TITLE, Globals.DB_COL_SUB, Globals.DB_COL_CONTENT, Globals.DB_COL_EXTRA_3};
        // Pages of 2 over the three songs that match "rain" in title, sub, content or EXTRA_3.
        // Offset 0 gives two rows and offset 2 the third, and the three distinct titles in the
        // union show the pages do not overlap.
        ArrayList<HashMap<String, String>> first = db.retrieveRecordsSearch(songs(), 2, 0, cols, "rain");
        ArrayList<HashMap<String, String>> second = db.retrieveRecordsSearch(songs(), 2, 2, cols, "rain");
        assertEquals(2, first.size());
        assertEquals(1, second.size());
        assertEquals(set("Clouds Over Marigold", "Dancing in the Drizzle", "Night Train to Nowhere"),
                titles(concat(first, second)));
    }
}
