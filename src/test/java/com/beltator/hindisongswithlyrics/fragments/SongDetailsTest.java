/*
 * Drives MainActivity under Robolectric through the song details, player and search screens by
 * tapping views found by their text. Each test then checks what those screens show, the rows they
 * write through dbC, the intents they start and the documents that reach Firestore. Each test
 * calls startMain and uses top to wait for a fragment tag before it reads that fragment's fields.
 * waitUntil and idle come from AppTest, and they let background loads and posted work finish
 * before an assertion runs. The local content server's view counts are read before and after a
 * tap, so a test can check the change instead of a total.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltator.hindisongswithlyrics.AppTest;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Song details, player and search screens, opened from the home screen as a user does. */
public class SongDetailsTest extends AppTest {

    /**
     * Polls until a fragment with this tag is registered, then returns it cast to whatever type
     * the caller assigns it to. A wrong type fails with a ClassCastException at the caller's
     * assignment. It waits only for the tag and not for the fragment's view, unlike shown in
     * SongListsTest.
     */
    static <T> T top(MainActivity main, String name) {
        waitUntil(name + " open", () -> main.fragMgr.findFragmentByTag(name) != null);
        @SuppressWarnings("unchecked") T f = (T) main.fragMgr.findFragmentByTag(name);
        return f;
    }

    /** DB rows matching the column/value pairs given. */
    static List<HashMap<String, String>> rows(MainActivity main, String... pairs) {
        // The varargs are read as key, value, key, value. For example, rows(main, TYPE, X) queries
        // {TYPE: X}. A repeated key keeps its last value, and an odd count throws
        // ArrayIndexOutOfBoundsException when the last key has no value.
        HashMap<String, String> q = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            q.put(pairs[i], pairs[i + 1]);
        return main.dbC.retrieveRecords(q);
    }

    static void pause(long ms) {
        // The deadline is fixed once, before polling starts, so the wait lasts at least ms of
        // wall-clock time however often waitUntil checks the condition.
        long end = System.currentTimeMillis() + ms;
        waitUntil("time", () -> System.currentTimeMillis() >= end);
    }

    /** The prev/next arrows of a details screen's title bar. */
    static View arrow(FragmentDetails d, int i) {
        // Relies on the first child of llContainer being the title bar. The tests use index 0 as
        // the previous arrow and index 2 as the next arrow.
        return ((ViewGroup) d.llContainer.getChildAt(0)).getChildAt(i);
    }

    @Test
    public void trendingCellOpensLyricsWithLineBreaksAndPostsAView() {
        MainActivity main = startMain().get();
        // The count is taken before the tap, so the wait below looks for exactly one more posted
        // view of item 1003 in stream 101, whatever earlier tests posted.
        int views = ContentServer.start().postedViews("101", "1003");
        click(text(main.findViewById(R.id.flMain), "Clouds Over Marigold"));
        View root = ((FragmentDetails) top(main, FragmentDetails.NAME)).getView();
        text(root, "Clouds Over Marigold");
        text(root, "Garden Songs");
        // The lyric is matched with literal newlines, so the screen must keep the line breaks
        // rather than run the lines together.
        text(root, "Clouds over the marigold field\nRain is a letter the sky has sealed\nOpen it softly");
        // The view is posted in the background, so the test polls instead of asserting at once.
        waitUntil("the view posted", () -> ContentServer.start().postedViews("101", "1003") == views + 1);
    }

    @Test
    public void playOpensThePlayerWithTheVideoAndARecentlyViewedRow() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.lyrics));
        FragmentDetails d = top(main, FragmentDetails.NAME);
        text(d.getView(), "I hum a tune the sparrows left behind");
        click(d.llButtonPlay);
        FragmentPlayer p = top(main, FragmentPlayer.NAME);
        // The play button records the song's video id in main.idVideo before the player fragment
        // is looked up here.
        assertEquals("sampleVid01", main.idVideo);
        // yPlayer is set some time after the player fragment appears, so the lyric check below
        // waits for it first.
        waitUntil("the player", () -> main.yPlayer != null);
        text(p.getView(), "The amber sky is folding into night\nI hum");
        // Opening the player writes exactly one recently-viewed row. Its DB_COL_SUB value is
        // checked below.
        List<HashMap<String, String>> recent = rows(main, Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_RECENTLY_VIEWED);
        assertEquals(1, recent.size());
        assertEquals("5", recent.get(0).get(Globals.DB_COL_SUB));

        click(text(p.getView(), "Play on youtube"));
        // getNextStartedActivity pops the oldest started intent. The YouTube button opens
        // ACTION_VIEW on the watch URL built from idVideo.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.youtube.com/watch?v=sampleVid01", open.getDataString());
    }

    @Test
    public void heartMarksTheSongAsAFavouriteAndBack() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.lyrics));
        FragmentDetails d = top(main, FragmentDetails.NAME);
        text(d.getView(), "I hum a tune the sparrows left behind");
        // The heart has no id here; it is the first child of the layout that also holds the play
        // button.
        TextView heart = (TextView) ((ViewGroup) d.llButtonPlay.getParent()).getChildAt(0);
        click(heart);
        assertEquals(String.valueOf(Globals.FONT_CHAR_LIKED), heart.getText().toString());
        // Liking stores "_" in DB_COL_EXTRA_4 of the song row with server id 1001, and unliking
        // sets it back to an empty string rather than null.
        assertEquals("_", rows(main, Globals.DB_COL_SRV_ID, "1001").get(0).get(Globals.DB_COL_EXTRA_4));
        click(heart);
        assertEquals("", rows(main, Globals.DB_COL_SRV_ID, "1001").get(0).get(Globals.DB_COL_EXTRA_4));
    }

    @Test
    public void videoEndOpensTheNextSong() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.videos));
        FragmentPlayer p = top(main, FragmentPlayer.NAME);
        assertEquals("1001", p.idItem);
        // The end of playback is triggered by a direct call, and idle then runs the transaction
        // that opens the next song, 1002, with video sampleVid02.
        p.onVideoEnded();
        idle();
        FragmentPlayer next = top(main, FragmentPlayer.NAME);
        assertEquals("1002", next.idItem);
        assertEquals("sampleVid02", main.idVideo);
        text(next.getView(), "Bright lanterns on the water");
    }

    @Test
    public void searchFindsASongByALyricWordAndRecordsTheTerm() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.search_songs));
        FragmentSearched s = top(main, FragmentSearched.NAME);
        // The query is put into the field directly. Tapping a result must both open the song and
        // store the term among the recent search terms.
        s.editSearch.setText("sparrows");
        click(s.butSearch);
        click(text(s.llContainer, "Amber Skies Tonight"));
        assertTrue(main.getRecentSearchTerms().contains("sparrows"));
        assertEquals("1001", ((FragmentDetails) top(main, FragmentDetails.NAME)).idItem);

        // After going back, butSearch is tapped with the results still shown, which clears them as
        // in the last test. The history then shows the term in flexBox and the opened song in
        // llPrev.
        main.onBackPressed();
        idle();
        click(s.butSearch);
        text(s.flexBox, "sparrows");
        text(s.llPrev, "Amber Skies Tonight");
    }

    @Test
    public void aSuggestionLandsInTheStoreAndABlankOneIsRefused() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.search_songs));
        FragmentSearched s = top(main, FragmentSearched.NAME);
        // A term that matches nothing raises a NO_ITEMS_FOUND dialog that offers a suggestion.
        // Confirming it with the field left empty is refused with the SUGGEST_BLANK_MSG toast.
        s.editSearch.setText("qqzzxx");
        click(s.butSearch);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Globals.NO_ITEMS_FOUND, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Globals.SUGGEST_BLANK_MSG, ShadowToast.getTextOfLatestToast());

        // The random title makes the query at the end match exactly this suggestion, even when the
        // collection already holds others.
        String song = "Song " + UUID.randomUUID();
        // Searching again with the same unmatched term raises the suggestion dialog once more,
        // this time to be filled in.
        click(s.butSearch);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(song);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Globals.SUGGESTION_COMPLETED, ShadowToast.getTextOfLatestToast());
        // The query reads the result of the Task at once, so the suggestion write must already be
        // complete when the toast has shown.
        QuerySnapshot found = FirebaseFirestore.getInstance().collection(Globals.TABLE_NAME_SUGGESTIONS)
                .whereEqualTo(Globals.CUSTOM_SUGGESTIONS, song).get().getResult();
        assertEquals(1, found.size());
        // The suggestion is tagged with the device id that the app keeps in DB_COL_TITLE of its
        // MAC-address row.
        assertEquals(rows(main, Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MAC_ADDRESS).get(0).get(Globals.DB_COL_TITLE),
                found.iterator().next().getString(Globals.CUSTOM_MAC));
    }

    /** The picked contact of the invite flow. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Answers every query with one row holding one value. If the caller asks for other than
         * exactly one column, addRow throws IllegalArgumentException because the row length must
         * match the column count.
         */
        public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[]{"5550100"});
            return c;
        }
        /**
         * The write methods change nothing; the provider exists only to answer the contact query.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void copyAndShareNeedAnInviteFromThisDevice() {
        MainActivity main = startMain().get();
        // A device id of its own: the store stand-in keeps other tests' invites.
        String device = UUID.randomUUID().toString();
        // The MAC-address row takes the new id, so the invite written later can be found by it.
        HashMap<String, String> set = new HashMap<>(), where = new HashMap<>();
        set.put(Globals.DB_COL_TITLE, device);
        where.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MAC_ADDRESS);
        main.dbC.updateRecord(set, where);
        // Reading the picked contact needs READ_CONTACTS, so it is granted before the flow starts.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        // As on a first run: the song's thumbnail is not cached yet, so the screen fetches it.
        for (File f : new File(Globals.STORAGE_PATH).listFiles())
            f.delete();
        click(main.findViewById(R.id.copy_share));
        FragmentDetails d = top(main, FragmentDetails.NAME);
        text(d.getView(), "The amber sky");
        // The thumbnail is saved under STORAGE_PATH by video id. idle then lets the screen finish
        // using it before any button is tapped.
        waitUntil("the thumbnail", () -> new File(Globals.STORAGE_PATH + "sampleVid01").exists());
        idle();
        // With no invite from this device, share raises the ALERT_SHARE dialog and starts nothing,
        // and copy raises ALERT_COPY_TO_CLIPBOARD and leaves the clipboard empty.
        click(d.llButtonShare);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Globals.ALERT_SHARE, shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog.dismiss();
        click(d.llButtonCopyToClip);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Globals.ALERT_COPY_TO_CLIPBOARD, shadowOf(dialog).getTitle().toString());
        assertFalse(clip.hasPrimaryClip());

        ((EditText) shadowOf(dialog).getView()).setText("Asha");
        // Confirming a name in the copy dialog starts a contact picker for a result, not the copy
        // itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The provider is registered under the contacts authority just before the picker's result
        // is delivered, so the app's lookup of the returned URI reads "5550100".
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        idle();
        QuerySnapshot invites = FirebaseFirestore.getInstance().collection(Globals.FIRESTORE_TABLE_NAME_INVITES)
                .whereEqualTo(Globals.CUSTOM_MAC, device).get().getResult();
        // Exactly one invite carries this device id, with the typed name and the picked number.
        assertEquals(1, invites.size());
        DocumentSnapshot invite = invites.iterator().next();
        assertEquals("Asha", invite.getString("name"));
        assertEquals("5550100", invite.getString("contact"));

        // Once the invite exists, copy puts the lyrics on the clipboard without a dialog.
        click(d.llButtonCopyToClip);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("The amber sky is folding into night\n"));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        click(d.llButtonShare);
        Intent[] share = new Intent[1];
        // The share may be started after background work, so the test polls for it. The
        // one-element array lets the lambda hand the intent out.
        waitUntil("the share", () -> (share[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).contains("I hum a tune the sparrows left behind"));
        // EXTRA_STREAM is present, so an attachment such as the cached thumbnail goes with the
        // text.
        assertNotNull(share[0].getParcelableExtra(Intent.EXTRA_STREAM));

        // A song without a video link is shared as its text alone.
        set = new HashMap<>();
        where = new HashMap<>();
        // Blanking DB_COL_EXTRA_2 on song 1003 removes its video link, which the share path below
        // depends on.
        set.put(Globals.DB_COL_EXTRA_2, "");
        where.put(Globals.DB_COL_SRV_ID, "1003");
        main.dbC.updateRecord(set, where);
        main.onBackPressed();
        idle();
        // Going back and reopening from home makes the screen read the edited row afresh.
        click(text(main.findViewById(R.id.flMain), "Clouds Over Marigold"));
        FragmentDetails noVideo = top(main, FragmentDetails.NAME);
        text(noVideo.getView(), "Rain is a letter the sky has sealed");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        click(noVideo.llButtonShare);
        waitUntil("the text share", () -> (share[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Without a video, the share starts a chooser. The text/plain SEND intent is nested in
        // EXTRA_INTENT, and the lyric is in that inner intent's EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, share[0].getAction());
        Intent sent = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Rain is a letter the sky has sealed"));
    }

    @Test
    public void thePlayerShowsASongWithoutLyricsAndRelatedSongsWithoutALink() {
        MainActivity main = startMain().get();
        HashMap<String, String> set = new HashMap<>(), where = new HashMap<>();
        // Song 8002 loses its lyrics and song 8001 its DB_COL_EXTRA_2 link. Both are set to null
        // rather than empty, and the player must still render and list both among the related
        // songs.
        set.put(Globals.DB_COL_CONTENT, null);
        where.put(Globals.DB_COL_SRV_ID, "8002");
        main.dbC.updateRecord(set, where);
        set = new HashMap<>();
        where = new HashMap<>();
        set.put(Globals.DB_COL_EXTRA_2, null);
        where.put(Globals.DB_COL_SRV_ID, "8001");
        main.dbC.updateRecord(set, where);
        click(main.findViewById(R.id.tvIndex));
        click(text(((FragmentIndex) top(main, FragmentIndex.NAME)).getView(), "Tea at Midnight"));
        FragmentPlayer p = top(main, FragmentPlayer.NAME);
        text(p.getView(), "Related Songs");
        text(p.getView(), "Lamp by the Window");
        text(p.getView(), "Terrace Under Stars");
    }

    @Test
    public void scrollsWhileTheNextRelatedPageLoadsFetchItOnce() {
        MainActivity main = startMain().get();
        // 20 songs in the Ghazals stream: a page of 15, then 5.
        for (int i = 10; i < 27; i++) {
            // Each copy clones row 8001 without its DB_COL_ID, so the database assigns a new id.
            // It gets a new server id and an "Aa" title, which gives 17 copies from Aa10 to Aa26.
            HashMap<String, String> row = new HashMap<>(rows(main, Globals.DB_COL_SRV_ID, "8001").get(0));
            row.remove(Globals.DB_COL_ID);
            row.put(Globals.DB_COL_SRV_ID, "81" + i);
            row.put(Globals.DB_COL_TITLE, "Aa" + i);
            main.dbC.insertRecord(row);
        }
        click(main.findViewById(R.id.tvIndex));
        click(text(((FragmentIndex) top(main, FragmentIndex.NAME)).getView(), "Tea at Midnight"));
        FragmentPlayer p = top(main, FragmentPlayer.NAME);
        // BEGIN counts the related rows loaded so far; 15 is one full page.
        waitUntil("the first page", () -> p.BEGIN == 15);
        for (int i = 0; i < 3; i++)
            p.scrollHandler.sendEmptyMessage(0);
        waitUntil("the next page", () -> p.BEGIN >= 20);
        // The pause gives any extra fetch time to land. BEGIN must then still be 20, which is 15
        // plus the 5 left, and no more.
        pause(1000);
        assertEquals(20, p.BEGIN);
        // All 17 copies show exactly once, so no row was added twice.
        assertEquals(17, texts(p.getView(), "Aa").size());
    }

    // Rules the jobs rest on ---------------------------------------------------------------------

    @Test
    public void previousAndNextStopAtTheEndsOfTheList() {
        MainActivity main = startMain().get();
        // Trending: 1003, 1008, 1001, 1011, 1005.
        click(text(main.findViewById(R.id.flMain), "Clouds Over Marigold"));
        FragmentDetails d = top(main, FragmentDetails.NAME);
        text(d.getView(), "Garden Songs");
        // The first song hides its previous arrow with INVISIBLE, which keeps its space in the
        // bar, and tapping next opens 1008.
        assertEquals(View.INVISIBLE, arrow(d, 0).getVisibility());
        click(arrow(d, 2));
        FragmentDetails next = top(main, FragmentDetails.NAME);
        assertEquals("1008", next.idItem);
        text(next.getView(), "The night train hums a lullaby");
        assertEquals(View.VISIBLE, arrow(next, 0).getVisibility());
        // One back press leaves no details screen, so moving with the arrows does not stack a
        // second details screen to return through.
        main.onBackPressed();
        idle();
        assertNull(main.fragMgr.findFragmentByTag(FragmentDetails.NAME));

        click(text(main.findViewById(R.id.flMain), "Hummingbird Heart"));
        FragmentDetails last = top(main, FragmentDetails.NAME);
        text(last.getView(), "Small Wonders");
        // The last trending song hides its next arrow, and its previous arrow leads to 1011.
        assertEquals(View.INVISIBLE, arrow(last, 2).getVisibility());
        click(arrow(last, 0));
        assertEquals("1011", ((FragmentDetails) top(main, FragmentDetails.NAME)).idItem);
    }

    @Test
    public void recentlyViewedKeepsTheLastFiveAndTheLastSongWrapsToTheFirst() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.videos));
        // Ending six videos in turn, starting from 1001, walks forward six songs. The
        // recently-viewed rows keep only the last five DB_COL_SUB values, oldest first.
        for (int i = 0; i < 6; i++) {
            ((FragmentPlayer) top(main, FragmentPlayer.NAME)).onVideoEnded();
            idle();
        }
        List<String> items = new ArrayList<>();
        for (HashMap<String, String> r : rows(main, Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_RECENTLY_VIEWED))
            items.add(r.get(Globals.DB_COL_SUB));
        assertEquals(List.of("7", "8", "9", "10", "11"), items);

        // A player built by hand on item 1013 of stream 101 has its fields set before the
        // transaction commits. Ending its video must wrap around to 1001.
        FragmentPlayer p = new FragmentPlayer();
        p.idStream = "101";
        p.idItem = "1013";
        p.serverStreamId = "101";
        p.playEnabled = true;
        main.fragMgr.beginTransaction().add(R.id.flMain, p, FragmentPlayer.NAME).addToBackStack(FragmentPlayer.NAME).commit();
        idle();
        p.onVideoEnded();
        idle();
        assertEquals("1001", ((FragmentPlayer) top(main, FragmentPlayer.NAME)).idItem);
    }

    @Test
    public void searchMatchesEachColumnAndPagesByFifteen() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.search_songs));
        FragmentSearched s = top(main, FragmentSearched.NAME);
        // One word in each searched column, on songs that all hold "Zebra" in their titles.
        String[] cols = {Globals.DB_COL_TITLE, Globals.DB_COL_SUB, Globals.DB_COL_CONTENT, Globals.DB_COL_EXTRA_3};
        String[] words = {"Okapi", "Quokka", "Tapir", "Narwhal"};
        // Builds 18 songs titled "Zebra Song i". The first four get one word merged into one
        // column each. With concat, title 0 becomes "Zebra Song 0 Okapi", while an absent column
        // just takes the word with its leading space, for example " Quokka".
        for (int i = 0; i < 18; i++) {
            HashMap<String, String> song = new HashMap<>();
            song.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
            song.put(Globals.DB_COL_FOREIGN_KEY, "1");
            song.put(Globals.DB_COL_SRV_ID, "" + (1100 + i));
            song.put(Globals.DB_COL_EXTRA_6, "101");
            song.put(Globals.DB_COL_TITLE, "Zebra Song " + i);
            if (i < 4)
                song.merge(cols[i], " " + words[i], String::concat);
            main.dbC.insertRecord(song);
        }
        for (int i = 0; i < 4; i++) {
            s.searchString = words[i];
            // searchLocal(0) searches from offset 0. Each found song adds two children to
            // llContainer, so 2 means exactly one match: 15 songs give 30, and all 18 give 36.
            s.searchLocal(0);
            assertEquals(words[i], 2, s.llContainer.getChildCount());
            text(s.llContainer, "Zebra Song " + i);
        }
        click(s.butSearch); // Clear
        s.editSearch.setText("Zebra");
        click(s.butSearch);
        // The first page holds 15 of the 18 Zebra songs, and scrolling to the end brings in the
        // other 3.
        assertEquals(30, s.llContainer.getChildCount());
        s.sv.scrollTo(0, 1000000);
        idle();
        assertEquals(36, s.llContainer.getChildCount());
        text(s.llContainer, "Zebra Song 17");
        // Keeps the latest dialog so that, after another scroll to the end past the last page, a
        // reference check shows no new "nothing found" dialog was raised.
        Object before = ShadowAlertDialog.getLatestAlertDialog();
        pause(600);
        s.sv.scrollTo(0, 0);
        s.sv.scrollTo(0, 1000000);
        idle();
        assertEquals(36, s.llContainer.getChildCount());
        assertTrue("no 'nothing found' after the last page", before == ShadowAlertDialog.getLatestAlertDialog());
    }
}
