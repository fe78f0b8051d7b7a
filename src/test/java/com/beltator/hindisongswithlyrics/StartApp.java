/*
 * Drives the start the way a device would. The launcher intent goes to LaunchActivity, and a
 * polling loop catches whatever activity the splash starts next. That activity is built from the
 * intent's class name, so the handover is not hard-coded here. The main looper then runs for about
 * three seconds before the decor view is drawn into a bitmap and walked for its texts.
 * ContentServer is stopped in a finally block, so a failure at any step still shuts it down.
 */
package com.beltator.hindisongswithlyrics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltator.hindisongswithlyrics.activities.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: starts the content server stand-in, launches
 * LaunchActivity as the launcher does, lets the splash hand over to MainActivity, then writes a
 * PNG of the screen to target/home.png and prints the screen's visible texts. Not part of the
 * test run (README: the start command); it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
            Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
            Intent next = null;
            // Polls up to 100 times at 50 ms, about 5 s, because the splash starts the next
            // activity on its own timing. If nothing starts, next stays null and the getComponent
            // call below ends the run with a NullPointerException.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The class is looked up by the name in the started intent, and that same intent is
            // passed on so the new activity sees its extras.
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().visible().get();
            // Sixty idle passes with 50 ms sleeps give worker threads about 3 s to post their
            // results before the screen is captured.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = main.getWindow().getDecorView().getRootView();
            // The bitmap takes the root's laid-out size; the qualifiers above give a 360x640 dp
            // screen at xhdpi, a density of 2.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File png = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
            printTexts(root);
        } finally {
            ContentServer.stop();
        }
    }

    /**
     * Depth-first walk that prints each visible TextView with text, indented by two spaces. A
     * hidden view is skipped together with its whole subtree, so texts of hidden screens are not
     * printed.
     */
    static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
