/*
 * Drives MainActivity through the list screens reached from home: an artist's list, the combined
 * list of selected artists, All Songs, Favourites, the artist filters and the index. Helpers chain
 * the navigation. openFilters waits for the artist tags, openArtist confirms one artist, and
 * clickTile taps a home tile's picture. shown waits for a fragment's view as well as its tag. Rows
 * are counted by their heart glyphs, because each row shows exactly one of LIKE or LIKED. Tests
 * check what is visible, the favourite flag in DB_COL_EXTRA_4, main.tvTitle and the string from
 * getSelectedFilters.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltator.hindisongswithlyrics.AppTest;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.google.android.material.chip.Chip;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The song lists (artist, combined, all songs), favourites, filters and the index, from the home screen. */
public class SongListsTest extends AppTest {

    /**
     * Each font glyph becomes a one-character string that texts can search for.
     */
    static final String LIKE = String.valueOf(Globals.FONT_CHAR_LIKE), LIKED = String.valueOf(Globals.FONT_CHAR_LIKED);

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(MainActivity main, String tag) {
        // Waits for both the tag and a created view, so callers can search the view at once. top
        // in SongDetailsTest waits only for the tag.
        waitUntil(tag + " shown", () -> main.fragMgr.findFragmentByTag(tag) != null
                && main.fragMgr.findFragmentByTag(tag).getView() != null);
        return (T) main.fragMgr.findFragmentByTag(tag);
    }

    static View openFilters(MainActivity main) {
        // The filter screen needs the artist tags loaded into filterMapEnglish first. Its Singers
        // section is then tapped to reveal the artist chips.
        waitUntil("artist tags", () -> !main.filterMapEnglish.isEmpty());
        click(main.findViewById(R.id.filter_artist));
        View filters = shown(main, FragmentFilters.NAME).getView();
        click(text(filters, "Singers"));
        return filters;
    }

    static void search(View filters, String text) {
        // texts with an empty string gathers the container's text views, and each EditText among
        // them gets the query.
        for (TextView tv : texts(filters.findViewById(R.id.llContainer), ""))
            if (tv instanceof EditText) ((EditText) tv).setText(text);
        idle();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static FragmentList openArtist(MainActivity main, String artist) {
        // The positive answer opens the artist's list at once. Tests that build a selection of
        // several artists answer negative instead and stay on the filters.
        click(text(openFilters(main), artist));
        answer(DialogInterface.BUTTON_POSITIVE);
        return shown(main, FragmentList.NAME);
    }

    /** Home's tiles below the filters are captions followed by their picture, which takes the tap. */
    static void clickTile(MainActivity main, String caption) {
        // Finds the caption among the home categories, then taps the next sibling in its parent,
        // which is the picture.
        TextView tv = text(main.fragMgr.findFragmentByTag(FragmentCategories.NAME).getView(), caption);
        ViewGroup parent = (ViewGroup) tv.getParent();
        click(parent.getChildAt(parent.indexOfChild(tv) + 1));
    }

    static ListFragment openAllSongs(MainActivity main) {
        clickTile(main, "Entire Collection");
        return shown(main, ListFragment.NAME);
    }

    /** A row is picture, texts and heart; title is one of its texts. */
    static TextView heartOf(TextView title) {
        // The title's parent is the column of texts, and that column's parent is the row. Child 2
        // of the row holds the heart as its first child.
        ViewGroup row = (ViewGroup) title.getParent().getParent();
        return (TextView) ((ViewGroup) row.getChildAt(2)).getChildAt(0);
    }

    static void scrollToEnd(ScrollView sv) {
        // Scrolls so the content's bottom meets the view's bottom. For example, content ending at
        // 3000 in an 800-high view gives y = 2200.
        sv.scrollTo(0, sv.getChildAt(0).getBottom() - sv.getHeight());
        idle();
    }

    static int rows(View v) {
        return texts(v, LIKE).size() + texts(v, LIKED).size();
    }

    static HashMap<String, String> song(MainActivity main, String srvId) {
        HashMap<String, String> q = new HashMap<>();
        q.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_ITEM);
        q.put(Globals.DB_COL_SRV_ID, srvId);
        // Returns the first matching row. It throws IndexOutOfBoundsException if no song has that
        // server id.
        return main.dbC.retrieveRecords(q).get(0);
    }

    @Test
    public void artistListShowsItsSongsUnderTheirTab() {
        MainActivity main = startMain().get();
        FragmentList list = openArtist(main, "Kabir Monsoon");
        View v = list.getView();
        assertEquals("Kabir Monsoon", main.tvTitle.getText().toString());
        text(v, "Amber Skies Tonight");
        text(v, "Dancing in the Drizzle");
        assertEquals(2, rows(v));

        // Tab 2 lists the artist's other songs, and only one shows there.
        list.tabLayout.getTabAt(2).select();
        idle();
        TextView song = text(v, "Night Train to Nowhere");
        assertEquals(1, rows(v));
        // The heart in the list stores "_" in the song's DB_COL_EXTRA_4 and switches to the LIKED
        // glyph.
        click(heartOf(song));
        assertEquals("_", song(main, "1008").get(Globals.DB_COL_EXTRA_4));
        assertEquals(LIKED, heartOf(song).getText().toString());

        click(song);
        FragmentDetails details = shown(main, FragmentDetails.NAME);
        assertEquals("1008", details.idItem);
        text(details.getView(), "Windows full of passing sky");
    }

    @Test
    public void favouriteShowsInFavouritesWhoseHeartRemovesIt() {
        MainActivity main = startMain().get();
        View all = openAllSongs(main).getView();
        // The like is made from All Songs, so Favourites must pick it up from the database.
        click(heartOf(text(all, "Amber Skies Tonight")));
        main.onBackPressed();
        idle();

        click(main.findViewById(R.id.tvFavourites));
        View favourites = shown(main, FragmentFavourites.NAME).getView();
        TextView song = text(favourites, "Amber Skies Tonight");
        assertEquals(1, rows(favourites));
        click(song);
        text(shown(main, FragmentDetails.NAME).getView(), "I hum a tune the sparrows left behind");
        main.onBackPressed();
        idle();

        // The title view kept from before the details visit is used again after going back.
        // Unliking from Favourites empties the list, shows its message and clears the flag.
        click(heartOf(song));
        text(favourites, "No favourites selected!");
        assertEquals("", song(main, "1001").get(Globals.DB_COL_EXTRA_4));
    }

    @Test
    public void allSongsShowsTheSongsOfEachLetter() {
        MainActivity main = startMain().get();
        View all = openAllSongs(main).getView();
        assertEquals("All Songs", main.tvTitle.getText().toString());
        text(all, "7 Evenings in Spring");
        text(all, "Amber Skies Tonight");
        assertEquals(2, rows(all));

        // Letter buttons show only that letter's songs. X has none and shows NO_ITEMS_FOUND.
        click(all.findViewById(R.id.buttonP));
        text(all, "Paper Boats");
        assertEquals(1, rows(all));
        click(all.findViewById(R.id.buttonX));
        text(all, Globals.NO_ITEMS_FOUND);
    }

    @Test
    public void selectedArtistsMakeTheCombinedTileOnHome() {
        MainActivity main = startMain().get();
        View filters = openFilters(main);
        // Kabir is picked by tapping and answering negative, and Meera through the search box.
        // Each pick adds a strip entry of the name and a close glyph.
        click(text(filters, "Kabir Monsoon"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        search(filters, "lant");
        click(text(filters, "Meera Lantern"));
        text(filters, "Meera Lantern " + Globals.FONT_CHAR_CLOSE);
        text(filters, "Kabir Monsoon " + Globals.FONT_CHAR_CLOSE);

        click(filters.findViewById(R.id.done));
        assertNull(main.fragMgr.findFragmentByTag(FragmentFilters.NAME));
        // The selection string joins the entries with ", ". The entry picked by search carries a
        // colon and a second name, while the chip's entry is the plain name.
        assertEquals("Kabir Monsoon, Meera Lantern:मीरा लैंटर्न", main.getSelectedFilters());
        clickTile(main, "Selected Combined");
        FragmentList list = shown(main, FragmentList.NAME);
        // The combined list keeps only the plain names, without the colon parts.
        assertEquals("Kabir Monsoon, Meera Lantern", list.parentArtistEnglish);
        assertEquals("Combined", main.tvTitle.getText().toString());
        text(list.getView(), "Dancing in the Drizzle");
        assertEquals(2, rows(list.getView()));
    }

    /** The group chip of the artist: the one TextView with that text that is a Chip. */
    static Chip chip(View filters, String name) {
        // text is called first so the name must be on screen. The loop then keeps the first match
        // that is a Chip, and null means none was found.
        text(filters, name);
        for (TextView tv : texts(filters, name))
            if (tv instanceof Chip) return (Chip) tv;
        return null;
    }

    @Test
    public void anArtistPickedBothAsAGroupChipAndASearchResultIsTwoEntries() {
        MainActivity main = startMain().get();
        View filters = openFilters(main);
        search(filters, "lant");
        click(text(filters, "Meera Lantern"));
        // The search entry holds the name, but the group chip's own entry is not there yet.
        click(chip(filters, "Meera Lantern"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The same artist now has two entries, the search one first, and the string ends with ",
        // ".
        assertEquals("Meera Lantern:मीरा लैंटर्न, Meera Lantern, ", main.getSelectedFilters());
        click(filters.findViewById(R.id.done));

        // Taking one of the two out leaves the other whole, by the group chip and by the strip.
        filters = openFilters(main);
        // Tapping the chip again and answering negative removes only the chip's own entry.
        click(chip(filters, "Meera Lantern"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Meera Lantern:मीरा लैंटर्न", main.getSelectedFilters());
        click(chip(filters, "Meera Lantern"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        click(filters.findViewById(R.id.done));
        filters = openFilters(main);
        // The second strip entry is the chip's one, and closing it leaves the search entry.
        click(texts(filters, "Meera Lantern " + Globals.FONT_CHAR_CLOSE).get(1));
        assertEquals("Meera Lantern:मीरा लैंटर्न", main.getSelectedFilters());
    }

    @Test
    public void removingAnArtistFromTheStripGivesItsGroupChipItsPlainLookBack() {
        MainActivity main = startMain().get();
        waitUntil("artist tags", () -> !main.filterMapEnglish.isEmpty());
        // A tag name stored in lower case; its chip shows it capitalised.
        HashMap<String, String> set = new HashMap<>(), where = new HashMap<>();
        // Renames the tag row to lower case, and loadFilters rereads it so the chip shows the
        // capitalised name.
        set.put(Globals.DB_COL_TITLE, "tara firefly");
        where.put(Globals.DB_COL_TITLE, "Tara Firefly");
        main.dbC.updateRecord(set, where);
        main.loadFilters();
        View filters = openFilters(main);
        Chip tara = chip(filters, "Tara Firefly");
        click(tara);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The strip entry shows the stored lower-case name. Closing it must clear the selection
        // and give the chip back its light_gray background and gray_verydark text.
        click(text(filters, "tara firefly " + Globals.FONT_CHAR_CLOSE));
        assertEquals("", main.getSelectedFilters());
        assertEquals(main.getResources().getColor(R.color.light_gray), tara.getChipBackgroundColor().getDefaultColor());
        assertEquals(main.getResources().getColor(R.color.gray_verydark), tara.getCurrentTextColor());
    }

    @Test
    public void underHindiAGroupChipsStripChipTakesItsEntryOut() {
        ActivityController<MainActivity> first = startMain();
        // The language is set on a first activity that is then torn down. The second activity
        // starts under Hindi, which tests that the setting outlives it.
        first.get().setLanguage(Globals.LANGUAGE_MODE_HINDI);
        first.pause().stop().destroy();
        MainActivity main = startMain().get();
        View filters = openFilters(main);
        ViewGroup box = filters.findViewById(R.id.llContainer);
        View singers = (View) text(filters, "Singers").getParent();
        // Group chips carry no text under this title; the first is Kabir Monsoon.
        click(((ViewGroup) box.getChildAt(box.indexOfChild(singers) + 1)).getChildAt(0));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Kabir Monsoon, ", main.getSelectedFilters());
        ViewGroup strip = ((FragmentFilters) main.fragMgr.findFragmentByTag(FragmentFilters.NAME)).flexBoxSelectedFilter;
        // Closing the strip's only chip empties both the strip and the selection, and the filter
        // instruction shows again.
        click(strip.getChildAt(0));
        assertEquals(0, strip.getChildCount());
        assertEquals("", main.getSelectedFilters());
        text(filters, main.getString(R.string.filter_instruction));
    }

    @Test
    public void indexOpensAnItemAndAStream() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.tvIndex));
        View index = shown(main, FragmentIndex.NAME).getView();
        assertEquals(PixelFormat.OPAQUE, index.getBackground().getOpacity());
        click(text(index, "Good morning!"));
        text(shown(main, FragmentDetails.NAME).getView(), "Sending you a smile");
        main.onBackPressed();
        idle();

        click(text(index, "Wallpapers"));
        View wallpapers = shown(main, FragmentList.NAME).getView();
        assertEquals("Wallpapers", main.tvTitle.getText().toString());
        assertEquals(3, rows(wallpapers));
        text(wallpapers, "Night Sky");
        // The parent of the second LIKE glyph is tapped as the row, which opens item 3002.
        click((View) texts(wallpapers, LIKE).get(1).getParent());
        FragmentDetails details = shown(main, FragmentDetails.NAME);
        assertEquals("3002", details.idItem);
        text(details.getView(), "Rain");
    }

    @Test
    public void contentsListsTheSongsCategoryWhoseSongOpensWithItsRelatedSongs() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.tvIndex));
        View index = shown(main, FragmentIndex.NAME).getView();
        text(index, "Ghazals");
        text(index, "Lamp by the Window");
        // A song from the index opens the player, which lists related songs. Opening one of them
        // gives a details screen titled "Related Songs".
        click(text(index, "Tea at Midnight"));
        View player = shown(main, FragmentPlayer.NAME).getView();
        text(player, "Related Songs");
        text(player, "Lamp by the Window");
        click(text(player, "Terrace Under Stars"));
        FragmentDetails details = shown(main, FragmentDetails.NAME);
        assertEquals("8003", details.idItem);
        assertEquals("Related Songs", main.tvTitle.getText().toString());
        text(details.getView(), "The stars have climbed the terrace wall");
        // Unlike the trending test, this waits for an absolute count of 1 for item 8003 in stream
        // 107.
        waitUntil("the view posted", () -> ContentServer.start().postedViews("107", "8003") == 1);
    }

    /**
     * 16 songs in a letter group, an artist's range or a Contents stream: 15 rows, then the 16th
     * once the list is scrolled to its end.
     */
    @Test
    public void pagingShowsTheLastSongWhenOneIsLeftOver() {
        MainActivity main = startMain().get();
        // Fourteen copies of song 1008 titled Aa10 to Aa23 take the A group in All Songs, and
        // Kabir's list, from 2 rows to 16.
        for (int i = 10; i < 24; i++) {
            HashMap<String, String> row = new HashMap<>(song(main, "1008"));
            row.remove(Globals.DB_COL_ID);
            row.put(Globals.DB_COL_SRV_ID, "11" + i);
            row.put(Globals.DB_COL_TITLE, "Aa" + i);
            main.dbC.insertRecord(row);
        }
        ListFragment all = openAllSongs(main);
        assertEquals(15, rows(all.getView()));
        scrollToEnd(all.sv);
        assertEquals(16, rows(all.getView()));
        // Amber Skies Tonight is checked after the scroll, once the sixteenth row has loaded.
        text(all.getView(), "Amber Skies Tonight");
        main.onBackPressed();
        idle();

        FragmentList list = openArtist(main, "Kabir Monsoon");
        assertEquals(15, rows(list.getView()));
        scrollToEnd(list.sv);
        assertEquals(16, rows(list.getView()));
        text(list.getView(), "Dancing in the Drizzle");
        main.onBackPressed();
        idle();

        // Thirteen copies of song 8001 take the Ghazals stream from 3 songs to 16.
        for (int i = 10; i < 23; i++) {
            HashMap<String, String> row = new HashMap<>(song(main, "8001"));
            row.remove(Globals.DB_COL_ID);
            row.put(Globals.DB_COL_SRV_ID, "81" + i);
            main.dbC.insertRecord(row);
        }
        click(main.findViewById(R.id.tvIndex));
        click(text(shown(main, FragmentIndex.NAME).getView(), "Ghazals"));
        FragmentList stream = shown(main, FragmentList.NAME);
        assertEquals(15, rows(stream.getView()));
        scrollToEnd(stream.sv);
        assertEquals(16, rows(stream.getView()));
    }

    /** A title with an empty subtitle: the artist list, All Songs and a Contents stream show it. */
    @Test
    public void aSongWithoutASubtitleShowsItsTitle() {
        MainActivity main = startMain().get();
        // The copies keep everything from their source rows except the id, a new server id, a new
        // title and an empty DB_COL_SUB.
        HashMap<String, String> row = new HashMap<>(song(main, "1008"));
        row.remove(Globals.DB_COL_ID);
        row.put(Globals.DB_COL_SRV_ID, "1100");
        row.put(Globals.DB_COL_TITLE, "Quiet Hours");
        row.put(Globals.DB_COL_SUB, "");
        main.dbC.insertRecord(row);
        row = new HashMap<>(song(main, "8001"));
        row.remove(Globals.DB_COL_ID);
        row.put(Globals.DB_COL_SRV_ID, "8100");
        row.put(Globals.DB_COL_TITLE, "Rose Petals");
        row.put(Globals.DB_COL_SUB, "");
        main.dbC.insertRecord(row);

        FragmentList list = openArtist(main, "Kabir Monsoon");
        list.tabLayout.getTabAt(2).select();
        idle();
        text(list.getView(), "Quiet Hours");
        main.onBackPressed();
        idle();

        View all = openAllSongs(main).getView();
        click(all.findViewById(R.id.buttonQ));
        text(all, "Quiet Hours");
        main.onBackPressed();
        idle();

        click(main.findViewById(R.id.tvIndex));
        click(text(shown(main, FragmentIndex.NAME).getView(), "Ghazals"));
        text(shown(main, FragmentList.NAME).getView(), "Rose Petals");
    }

    /** The first stream record has a category of its own; its stream holds no song yet. */
    @Test
    public void contentsListsTheFirstStreamsCategoryAndItsEmptyStreamEndsTheLoading() {
        MainActivity main = startMain().get();
        HashMap<String, String> stream = new HashMap<>();
        // The stream name is split at the underscore: "Bhajans" shows as the category and "Aarti"
        // as its stream.
        stream.put(Globals.DB_COL_ID, "0");
        stream.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
        stream.put(Globals.DB_COL_NAME, "Bhajans_Aarti");
        stream.put(Globals.DB_COL_SRV_ID, "110");
        main.dbC.insertRecord(stream);

        click(main.findViewById(R.id.tvIndex));
        View index = shown(main, FragmentIndex.NAME).getView();
        text(index, "Bhajans");
        click(text(index, "Aarti"));
        shown(main, FragmentList.NAME);
        assertEquals("Aarti", main.tvTitle.getText().toString());
        // The stream holds no songs, yet its list must still hide the loading overlay.
        assertEquals("loading shown", View.GONE, main.findViewById(R.id.rlLoading).getVisibility());
    }

    /** Back before the contents are read: their late arrival changes nothing. */
    @Test
    public void contentsLeftBeforeTheyLoadAreDroppedQuietly() throws InterruptedException {
        MainActivity main = startMain().get();
        // Uses performClick and executePendingTransactions instead of the click helper, so back is
        // pressed before the index's load thread can finish.
        main.findViewById(R.id.tvIndex).performClick();
        main.fragMgr.executePendingTransactions();
        FragmentIndex index = (FragmentIndex) main.fragMgr.findFragmentByTag(FragmentIndex.NAME);
        main.onBackPressed();
        main.fragMgr.executePendingTransactions();
        // join waits for the load thread to end after the fragment has left, and idle runs
        // whatever it posted. The index must stay gone and the loading overlay hidden.
        index.thLoad.join();
        idle();
        assertNull(main.fragMgr.findFragmentByTag(FragmentIndex.NAME));
        assertEquals("loading shown", View.GONE, main.findViewById(R.id.rlLoading).getVisibility());
    }
}
