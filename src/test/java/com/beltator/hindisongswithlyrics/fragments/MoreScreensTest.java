/*
 * Drives MainActivity through the screens besides the songs and checks what each shows and which
 * intents it starts. Each test starts the app with startMain, opens a screen by a click or a
 * navigation selection, and finds the fragment's view by tag through view. It then checks texts,
 * pictures and started intents with the inherited helpers. A picture counts as shown once centre
 * returns its expected colour, polled with waitUntil because downloads finish asynchronously.
 * Tests that need other server data alter a copy from sampleData and hand it to serve, then clear
 * content.server.data in finally so later tests get the default data again.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.beltator.hindisongswithlyrics.AppTest;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.activities.ZoomImageActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.util.ZonConApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the title bar and the bottom navigation open besides the songs: Options, Buzz,
 * wallpapers with zoom, More Apps. The server's pictures are solid colours, so a shown picture is
 * told by its centre pixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoreScreensTest extends AppTest {

    /**
     * Expected centre pixels of the stub pictures. Each must equal the solid colour of its upload,
     * or the waitUntil checks that use it never pass.
     */
    static final int RSS1 = Color.rgb(0x32, 0x6e, 0xaa), RSS2 = Color.rgb(0xaa, 0x3c, 0x64),
            WALL2 = Color.rgb(0x46, 0x78, 0xc8), APP1 = Color.rgb(0x5a, 0x3c, 0x8c);

    /**
     * A new folder for each test, removed by JUnit afterwards. serve creates "uploads" in it, and
     * newFolder throws if that folder already exists, so serve can run only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the bitmap behind a plain or rounded bitmap drawable and samples its middle pixel, so
     * a 100 x 60 bitmap is read at (50, 30).
     */
    static int centre(ImageView iv) {
        Drawable d = iv.getDrawable();
        // Any other drawable, no drawable, or a rounded drawable without a bitmap gives null here
        // and so 0. A placeholder or an unset view then never matches a picture colour.
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap()
                : d instanceof RoundedBitmapDrawable ? ((RoundedBitmapDrawable) d).getBitmap() : null;
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * The path is relative to the working directory, so tests must run from the project folder for
     * the stub data to be found.
     */
    static JSONObject sampleData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/contentserver/content.json")),
                StandardCharsets.UTF_8));
    }

    /**
     * Has the content server answer from data, with uploads made of its pictures: pairs of a
     * picture's name and its name there. The test clears content.server.data when done.
     */
    void serve(JSONObject data, String... pictureAndUpload) throws Exception {
        // Arguments are read two at a time: the stub file name, then the name it is served under.
        // "rss1.png", "sky.pic.png" serves rss1.png's colour as sky.pic.png. An odd count indexes
        // past the end.
        File uploads = tmp.newFolder("uploads");
        for (int i = 0; i < pictureAndUpload.length; i += 2) {
            Files.copy(Paths.get("stubs/contentserver/uploads", pictureAndUpload[i]),
                    new File(uploads, pictureAndUpload[i + 1]).toPath());
        }
        // The altered data goes into the temporary folder, so the stub content.json in the project
        // is never changed.
        File file = new File(tmp.getRoot(), "content.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("content.server.data", file.getPath());
    }

    /**
     * Runs pending work first so that the transaction started by the last click is committed.
     * Without that, findFragmentByTag returns null and getView throws.
     */
    static View view(MainActivity main, String tag) {
        idle();
        return main.fragMgr.findFragmentByTag(tag).getView();
    }

    @Test
    public void optionsSharesTheAppAndNightModeRestartsTheAppInNightColours() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.tvOptions));
        View menu = view(main, FragmentMenu.NAME);
        ShadowActivity shadow = shadowOf(main);
        // Checked right after opening, so the restart seen later can only come from the night-mode
        // choice.
        assertNull("opening Options restarts nothing", shadow.getNextStartedActivity());
        text(menu, "Version 1.0");
        // The ad slot's first child stays in the layout but must be GONE when no ad is shown.
        assertEquals("no ad, so hidden", View.GONE,
                ((ViewGroup) menu.findViewById(R.id.llAdContainer)).getChildAt(0).getVisibility());

        click(menu.findViewById(R.id.tvShare));
        // Share is started through a chooser, so the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Globals.SHARE_SUBJECT, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Globals.SHARE_CONTENT + Globals.APP_LINK, share.getStringExtra(Intent.EXTRA_TEXT));

        ((Spinner) menu.findViewById(R.id.spinMode)).setSelection(1);
        // The spinner choice is handled only when the looper runs, so idle must come before the
        // restart intent is read.
        idle();
        Intent restart = shadow.getNextStartedActivity();
        assertNotNull("restarted", restart);
        // The restart intent starts a new activity, which must come up in night mode with the
        // night background colour.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertFalse(again.isDay);
        assertEquals(again.getResources().getColor(R.color.bg_night), again.bgColor);
    }

    @Test
    public void buzzListsTheServersEntriesAndARowOpensItsDetails() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.tvBuzz));
        View list = view(main, FragmentRssList.NAME);
        text(list, "Behind the Sample Lyrics");
        text(list, "Bright lanterns and paper boats");
        // Row n's picture has the id IMG_PREFIX + n, so IMG_PREFIX alone is the first row's.
        ImageView thumb = list.findViewById(FragmentRssList.IMG_PREFIX);
        waitUntil("the first entry's thumbnail", () -> centre(thumb) == RSS1);

        click(text(list, "Five Monsoon Songs for a Rainy Evening"));
        View details = view(main, FragmentRssDetails.NAME);
        text(details, "Five Monsoon Songs for a Rainy Evening");
        text(details, "Our pick of sample monsoon songs");
        ImageView image = details.findViewById(FragmentRssDetails.IMG_PREFIX);
        waitUntil("the entry's picture", () -> centre(image) == RSS1);
        click(text(details, "Open In Browser"));
        // The details page opens the entry's link as a plain ACTION_VIEW with the link as data.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://blog.example.com/monsoon-songs", open.getDataString());
    }

    @Test
    public void rssThumbnailIsTheFirstImageOfTheDescription() throws Exception {
        JSONObject data = sampleData();
        JSONObject entry = data.getJSONObject("rss").getJSONArray("1").getJSONObject(1);
        // Feed 1 is cut down to this one entry, and its text gains an img tag for rss3.png. Both
        // rss2.png and rss3.png are served, and the thumbnail must show RSS2.
        entry.put("text", "Two pictures <img src=\\\"" + Globals.UPLOADS + "/rss3.png\\\" /> in one post.");
        data.getJSONObject("rss").put("1", new org.json.JSONArray().put(entry));
        serve(data, "rss2.png", "rss2.png", "rss3.png", "rss3.png");
        try {
            MainActivity main = startMain().get();
            click(main.findViewById(R.id.tvBuzz));
            View list = view(main, FragmentRssList.NAME);
            // The shown text must read without the img tag.
            text(list, "Two pictures in one post.");
            ImageView thumb = list.findViewById(FragmentRssList.IMG_PREFIX);
            waitUntil("the thumbnail", () -> centre(thumb) == RSS2);
        } finally {
            System.clearProperty("content.server.data");
        }
    }

    @Test
    public void feedPicturesWhoseNamesEndAlikeShowEachTheirOwn() throws Exception {
        JSONObject data = sampleData();
        // Both names end in ".pic.png" and are served from stubs of different colours. Each row
        // must still show its own colour.
        data.getJSONObject("rss").getJSONArray("1").getJSONObject(0).put("picture", "sky.pic.png");
        data.getJSONObject("rss").getJSONArray("1").getJSONObject(1).put("picture", "sea.pic.png");
        serve(data, "rss1.png", "sky.pic.png", "rss2.png", "sea.pic.png", "rss3.png", "rss3.png");
        try {
            MainActivity main = startMain().get();
            click(main.findViewById(R.id.tvBuzz));
            View list = view(main, FragmentRssList.NAME);
            ImageView first = list.findViewById(FragmentRssList.IMG_PREFIX), second = list.findViewById(FragmentRssList.IMG_PREFIX + 1);
            waitUntil("both thumbnails", () -> centre(first) == RSS1 && centre(second) == RSS2);
            // Each pair is a row title and the name of the colour its details picture must show.
            // Back returns to the list for the next row.
            for (String[] entry : new String[][]{{"Five Monsoon Songs", "RSS1"}, {"Behind the Sample Lyrics", "RSS2"}}) {
                click(text(list, entry[0]));
                ImageView image = view(main, FragmentRssDetails.NAME).findViewById(FragmentRssDetails.IMG_PREFIX);
                int colour = entry[1].equals("RSS1") ? RSS1 : RSS2;
                waitUntil(entry[0] + "'s picture", () -> centre(image) == colour);
                main.onBackPressed();
                idle();
            }
            // Again, now from the cached files.
            main.onBackPressed();
            // On the second visit, both rows must still keep their own colours.
            click(main.findViewById(R.id.tvBuzz));
            View again = view(main, FragmentRssList.NAME);
            ImageView first2 = again.findViewById(FragmentRssList.IMG_PREFIX), second2 = again.findViewById(FragmentRssList.IMG_PREFIX + 1);
            waitUntil("both cached thumbnails", () -> centre(first2) == RSS1 && centre(second2) == RSS2);
        } finally {
            System.clearProperty("content.server.data");
        }
    }

    @Test
    public void aFeedReplyAfterLeavingBuzzIsDropped() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.tvBuzz).performClick();
        // performClick plus executePendingTransactions creates the fragment without running the
        // looper, so its feed reply is still pending when the screen is left.
        main.fragMgr.executePendingTransactions();
        FragmentRssList buzz = (FragmentRssList) main.fragMgr.findFragmentByTag(FragmentRssList.NAME);
        // Left before the feed's reply is handled.
        main.fragMgr.popBackStackImmediate();
        assertFalse(buzz.isAdded());
        // The reply still reaches the removed fragment, and arrRssTitles filling shows that it
        // arrived.
        waitUntil("the feed's reply", () -> buzz.arrRssTitles != null && !buzz.arrRssTitles.isEmpty());
        idle();
        // After a detached fragment has handled the reply, the loading overlay must be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rlLoading).getVisibility());
    }

    @Test
    public void aWallpaperOpensZoomed() {
        MainActivity main = startMain().get();
        main.navigation.setSelectedItemId(R.id.nav_wallpapers);
        View gallery = view(main, FragmentGallery.NAME);
        text(gallery, "Rain");
        // The second item (Rain), its first picture.
        ImageView picture = gallery.findViewById(FragmentGallery.IMG_ID_BUCKET);
        waitUntil("the picture downloaded", () -> centre(picture) == WALL2);
        // The downloaded picture is kept in STORAGE_PATH. A length over 10 bytes shows that more
        // than an empty file was written.
        assertTrue(new File(Globals.STORAGE_PATH + "wall2.png").length() > 10);

        click(picture);
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen gets only the file name. The wait below shows it loads that picture from
        // it.
        assertEquals("wall2.png", zoom.getStringExtra(ZoomImageActivity.IMAGE_INTENT_KEY));
        ZoomImageActivity zoomed = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().visible().get();
        ImageView shown = zoomed.findViewById(R.id.zoomImage);
        waitUntil("the zoomable picture", () -> centre(shown) == WALL2);
    }

    @Test
    public void wallpapersWhoseStreamIsGoneEndTheLoading() {
        MainActivity main = startMain().get();
        main.navigation.setSelectedItemId(R.id.nav_wallpapers);
        View gallery = view(main, FragmentGallery.NAME);
        HashMap<String, String> stream = new HashMap<>();
        // Deletes the stream record with server id 104 before the message is composed, so the
        // click below meets a stream that is gone.
        stream.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
        stream.put(Globals.DB_COL_SRV_ID, "104");
        main.dbC.deleteRecord(stream);
        click(text(gallery, "Compose Picture Message"));
        assertEquals("loading shown", View.GONE, main.findViewById(R.id.rlLoading).getVisibility());
    }

    @Test
    public void moreAppsListsTheServersAppsAndEachTapOpensTheDownloadLink() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // zcList fills from the server after start. Waiting for both apps keeps the tab from being
        // built from an empty list.
        waitUntil("the apps from the server", () -> main.zcList.size() == 2);
        main.navigation.setSelectedItemId(R.id.nav_apps);
        View apps = view(main, FragmentAppsList.NAME);
        text(apps, "Sample Bhajan Lyrics");
        // The server also lists these two apps, and neither may appear in the tab.
        assertTrue(texts(apps, "Sample Recipe Box").isEmpty());
        assertTrue(texts(apps, "Other Maker Songs").isEmpty());
        ImageView icon = apps.findViewById(FragmentAppsList.ZC_IMG_PREFIX);
        waitUntil("the first app's icon", () -> centre(icon) == APP1);

        // Each row opens its app's download link as an ACTION_VIEW intent.
        click(text(apps, "Sample Ghazal Book"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.example.ghazalbook", open.getDataString());

        // Back from the store, another tap opens its app too.
        controller.pause().resume();
        click(text(apps, "Sample Bhajan Lyrics"));
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.example.bhajanlyrics", open.getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp-xhdpi")
    public void moreAppsLoadsTheLastAppOfTheNextBlockWhenOneIsLeftOver() {
        MainActivity main = startMain().get();
        waitUntil("the apps from the server", () -> main.zcList.size() == 2);
        List<ZonConApp> list = new ArrayList<>();
        // Thirteen apps, "App a" to "App m", replace the server's list, all with the same icon.
        for (int i = 0; i < 13; i++) {
            ZonConApp app = new ZonConApp();
            app.name = "App " + (char) ('a' + i);
            app.urlIcon = Globals.UPLOADS + "/app1.png";
            app.urlDownload = "market://details?id=app" + i;
            list.add(app);
        }
        main.zcList = list;
        main.navigation.setSelectedItemId(R.id.nav_apps);
        idle();
        FragmentAppsList fragment = (FragmentAppsList) main.fragMgr.findFragmentByTag(FragmentAppsList.NAME);
        // On this short screen, the first block ends at "App l" with twelve apps, and "App m" is
        // left over.
        text(fragment.getView(), "App l");
        assertTrue(texts(fragment.getView(), "App m").isEmpty());

        // Scrolled to the bottom of a short screen, the next block comes.
        View content = fragment.sv.getChildAt(0);
        // Sets scrollY to the content's bottom minus the visible height. With content 900 px tall
        // and a 480 px view, that is 420, the lowest position.
        fragment.sv.scrollTo(0, content.getBottom() - fragment.sv.getHeight());
        text(fragment.getView(), "App m");
    }
}
