/*
 * Checks MainActivity's navigation and kept state on top of AppTest's server and looper waits. The
 * tests cover the splash handover, title-bar entries and bottom tabs each opening their fragment,
 * and back presses returning home or finishing the activity. They also check that settings written
 * through MainActivity are read back after a destroy and a fresh start. Screens are found through
 * main.fragMgr by each fragment class's NAME tag, so a test sees whether a fragment is attached,
 * not only whether its text is visible.
 */
package com.beltator.hindisongswithlyrics.activities;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.beltator.hindisongswithlyrics.AppTest;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.fragments.FragmentAppsList;
import com.beltator.hindisongswithlyrics.fragments.FragmentCategories;
import com.beltator.hindisongswithlyrics.fragments.FragmentDetails;
import com.beltator.hindisongswithlyrics.fragments.FragmentFavourites;
import com.beltator.hindisongswithlyrics.fragments.FragmentGallery;
import com.beltator.hindisongswithlyrics.fragments.FragmentIndex;
import com.beltator.hindisongswithlyrics.fragments.FragmentMenu;
import com.beltator.hindisongswithlyrics.fragments.FragmentPlayer;
import com.beltator.hindisongswithlyrics.fragments.FragmentRssList;
import com.beltator.hindisongswithlyrics.globals.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void splashHandsOverToHome() {
        // The "from" extra is there to check that the splash forwards the launching intent's
        // extras to MainActivity.
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("from", "launcher");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Intent[] next = new Intent[1];
        // The one-cell array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent from Robolectric's queue, so it can be read only once and must be
        // held.
        waitUntil("the splash to start MainActivity",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("launcher", next[0].getStringExtra("from"));
        assertTrue(launch.isFinishing());

        // MainActivity is built from the forwarded intent, as the system would build it after the
        // splash finishes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible().get();
        idle();
        assertNotNull(main.fragMgr.findFragmentByTag(FragmentCategories.NAME));
        text(main.findViewById(R.id.flMain), "Trending");
        assertEquals(main.getString(R.string.app_display_name), main.tvTitle.getText().toString());
    }

    @Test
    public void navigationOpensEachScreenAndBackReturnsHome() {
        MainActivity main = startMain().get();
        // Each pair is a title-bar view id and the tag of the fragment that view opens. After each
        // back press the fragment must be gone and the activity still running, so back pops one
        // screen instead of leaving the app.
        Object[][] entries = {
                {R.id.tvIndex, FragmentIndex.NAME}, {R.id.tvFavourites, FragmentFavourites.NAME},
                {R.id.tvBuzz, FragmentRssList.NAME}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            idle();
            assertNotNull((String) entry[1], main.fragMgr.findFragmentByTag((String) entry[1]));
            main.onBackPressed();
            idle();
            assertNull(main.fragMgr.findFragmentByTag((String) entry[1]));
            assertFalse(main.isFinishing());
        }
        // Both gallery tabs open FragmentGallery under the same tag and stream 104; only the
        // SELECTED flag tells the picture tab from the wallpaper tab.
        int[] tabs = {R.id.nav_wallpapers, R.id.nav_picture, R.id.nav_apps};
        String[] names = {FragmentGallery.NAME, FragmentGallery.NAME, FragmentAppsList.NAME};
        for (int i = 0; i < tabs.length; i++) {
            main.navigation.setSelectedItemId(tabs[i]);
            idle();
            Fragment f = main.fragMgr.findFragmentByTag(names[i]);
            assertNotNull(names[i], f);
            if (f instanceof FragmentGallery) {
                assertEquals(tabs[i] == R.id.nav_picture, ((FragmentGallery) f).SELECTED);
                assertEquals("104", ((FragmentGallery) f).idStream);
            }
        }
        main.navigation.setSelectedItemId(R.id.nav_home);
        idle();
        // After three tabs and a return home, the back stack holds a single entry, and the next
        // back press finishes the activity.
        assertEquals(1, main.fragMgr.getBackStackEntryCount());
        assertNotNull(main.fragMgr.findFragmentByTag(FragmentCategories.NAME));

        main.onBackPressed();
        assertTrue("Back on home leaves the app", main.isFinishing());
    }

    /**
     * The home title bar: the app's display name as title, the index entry shown, and the back
     * arrow GONE rather than merely invisible.
     */
    static void assertHomeTitleBar(MainActivity main) {
        assertEquals(main.getString(R.string.app_display_name), main.tvTitle.getText().toString());
        assertTrue(main.tvIndex.isShown());
        assertEquals(View.GONE, main.tvBack.getVisibility());
    }

    @Test
    public void backToHomeGivesItsTitleBarAndTheHomeTabShowsTheSongJustPlayed() {
        MainActivity main = startMain().get();
        // text() waits until the trending caption is on screen, and click() climbs to the
        // clickable cell that holds it.
        click(text(main.findViewById(R.id.flMain), "Clouds Over Marigold"));
        assertNotNull(main.fragMgr.findFragmentByTag(FragmentDetails.NAME));
        main.onBackPressed();
        idle();
        assertHomeTitleBar(main);

        // The player is left through its title-bar back arrow here, while the details screen above
        // was left with a system back press, so both routes home are checked.
        click(main.findViewById(R.id.videos));
        assertNotNull(main.fragMgr.findFragmentByTag(FragmentPlayer.NAME));
        click(main.tvBack);
        assertHomeTitleBar(main);
        // Right after returning, the recently viewed row does not list the song yet; reselecting
        // the home tab rebuilds the row, and then the song is there.
        assertTrue(texts(main.findViewById(R.id.llRecentlyViewed), "Amber Skies Tonight").isEmpty());
        main.navigation.setSelectedItemId(R.id.nav_home);
        idle();
        text(main.findViewById(R.id.llRecentlyViewed), "Amber Skies Tonight");
        assertHomeTitleBar(main);
    }

    @Test
    public void optionsOpensFromTheTitleBar() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.tvOptions).performClick();
        idle();
        assertNotNull(main.fragMgr.findFragmentByTag(FragmentMenu.NAME));
        assertEquals("Options", main.tvTitle.getText().toString());
    }

    @Test
    public void settingsSurviveARestart() {
        ActivityController<MainActivity> first = startMain();
        MainActivity main = first.get();
        assertTrue(main.isDay);
        // Night mode, Hindi titles, a filter and three search terms are set, then the activity is
        // fully destroyed, so the next start can get them only from storage.
        main.setMode(Globals.FONT_MODE_NIGHT);
        main.setLanguage(Globals.LANGUAGE_MODE_HINDI);
        main.modifySelectedFilterToDB("Meera Lantern");
        main.addRecentSearchTerm("rain");
        main.addRecentSearchTerm("lantern");
        // "rain" is added a second time; the stored list keeps it once, giving the two-item list
        // asserted below.
        main.addRecentSearchTerm("rain");
        first.pause().stop().destroy();

        MainActivity again = startMain().get();
        assertFalse(again.isDay);
        // bgColor is set from the stored mode on start, so it must equal the night background
        // colour resource.
        assertEquals(again.getResources().getColor(R.color.bg_night), again.bgColor);
        assertEquals(Globals.LANGUAGE_MODE_HINDI, again.title);
        assertEquals("Meera Lantern", again.getSelectedFilters());
        assertEquals(Arrays.asList("lantern", "rain"), again.getRecentSearchTerms());
    }
}
