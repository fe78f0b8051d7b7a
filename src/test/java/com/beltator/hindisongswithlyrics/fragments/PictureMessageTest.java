/*
 * Goes through the five-step picture message in MainActivity and checks the finished bitmap, the
 * crop and the share intent. step checks the title text after each move and returns the view of
 * the fragment in flMain. main.memeObj holds the message, the picture, the crop and the text
 * placement across all steps. changed compares the finished bitmap with the cropped picture, so
 * only the pixels drawn for the text are found. cropStep puts a picture into the cache whose
 * pixels encode their own position, so a crop's pixels tell where they came from. touch builds
 * one- and two-finger events for pinches and drags.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltator.hindisongswithlyrics.AppTest;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.TouchImageView;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.MemeObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture message from the Picture tab: choose, compose, crop, set the text, share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureMessageTest extends AppTest {

    /**
     * Each test sets this before calling step, touch-based helpers or cropStep, which all read it.
     */
    MainActivity main;

    /** The newest screen, after the title says it is the given step. */
    View step(String title) {
        // Idles first so that the title and the fragment in flMain belong to the step just
        // entered.
        idle();
        assertEquals(title, main.tvTitle.getText().toString());
        return main.fragMgr.findFragmentById(R.id.flMain).getView();
    }

    static Bitmap shownBitmap(View v) {
        // Assumes an ImageView showing a BitmapDrawable. Any other drawable throws
        // ClassCastException, and no drawable gives a NullPointerException.
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    /** Bounding box of the pixels of the given colour in done that the picture does not have. */
    static Rect changed(Bitmap picture, Bitmap done, int color) {
        // Only pixels that become exactly the colour count, so edges in blended shades are left
        // out. The result is null if none changed. picture must be at least as large as done.
        Rect box = null;
        for (int y = 0; y < done.getHeight(); y++)
            for (int x = 0; x < done.getWidth(); x++)
                if (done.getPixel(x, y) == color && picture.getPixel(x, y) != color) {
                    // The first hit starts a 1 x 1 box, and union grows it over each later hit.
                    // Hits at (3, 5) and (10, 2) give Rect(3, 2, 11, 6).
                    if (box == null)
                        box = new Rect(x, y, x + 1, y + 1);
                    box.union(x, y, x + 1, y + 1);
                }
        return box;
    }

    /** One touch event on v, the fingers at the given x, y pairs. */
    static void touch(View v, int action, float... xy) {
        // Pointers get ids 0 to n-1 in argument order, and an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The caller must pack the pointer index of a POINTER_DOWN or POINTER_UP into action.
        // Times, meta and button state, device, edge flags, source and flags are 0, and both
        // precisions are 1.
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        // obtain takes events from a shared pool, so the event is recycled after dispatch. idle
        // then runs work the touch posted.
        e.recycle();
        idle();
    }

    /** Step 3: crops to the frame as it first shows, then goes on. */
    void cropAsFramed() {
        View crop = step("(3/5) Crop/Zoom Picture");
        // The crop view gets its picture asynchronously, so Crop is pressed only once a drawable
        // exists.
        waitUntil("the picture to crop", () -> ((ImageView) crop.findViewById(R.id.zoomImage)).getDrawable() != null);
        click(crop.findViewById(R.id.butCrop));
        click(crop.findViewById(R.id.butDone));
        // Proceed is pressed only after the cropped preview has become visible.
        waitUntil("the cropped picture", () -> crop.findViewById(R.id.ivCropped).getVisibility() == View.VISIBLE);
        click(crop.findViewById(R.id.butProceed));
    }

    @Test
    public void chainFromPictureTabDrawsTheMessageOnTheChosenPictureAndAnotherPassOnlyTheNewOne() throws Exception {
        main = startMain().get();
        main.navigation.setSelectedItemId(R.id.nav_picture);
        View gallery = step("(1/5) Choose Picture");
        // The first wallpaper, wall1.png.
        waitUntil("the first picture", () -> ((ImageView) gallery.findViewById(0)).getDrawable() != null);
        click(gallery.findViewById(0));

        View compose = step("(2/5) Compose Text");
        ListView lv = compose.findViewById(R.id.lv);
        // At least two rows are needed because row 1, the second suggestion, is chosen.
        waitUntil("suggested messages", () -> lv.getChildCount() > 1);
        String suggestion = (String) lv.getAdapter().getItem(1);
        click(lv.getChildAt(1));
        click(compose.findViewById(R.id.tvTextDone));
        assertEquals(suggestion, main.memeObj.msg);
        assertEquals("wall1.png", main.memeObj.pictureUrl);

        cropAsFramed();

        View font = step("(4/5) Adjust Text");
        TextView tv = text(font, suggestion);
        // The font panel's choices apply only when butSaveFont is pressed.
        click(font.findViewById(R.id.butFont));
        ((Spinner) font.findViewById(R.id.spinFontColor)).setSelection(10); // Yellow
        ((Spinner) font.findViewById(R.id.spinShadowColor)).setSelection(0); // Black
        click(font.findViewById(R.id.butSaveFont));
        click(font.findViewById(R.id.butProceed));

        View img = step("(5/5) Share Picture");
        MemeObject m = main.memeObj;
        assertEquals(Color.YELLOW, m.textColor);
        Bitmap done = shownBitmap(img.findViewById(R.id.iv));
        // The text box of step 4, in the picture's pixels; the picture fills ivCropped's width.
        View shown = font.findViewById(R.id.ivCropped);
        // Converts step 4's view pixels to picture pixels. A 1024-wide picture in a 720-wide
        // ivCropped gives a scale of about 1.42, so x 100 maps to about 142. Only y is taken
        // relative to ivCropped's top.
        float scale = (float) m.bmpPicture.getWidth() / shown.getWidth();
        Rect box = new Rect((int) (m.posTv.x * scale), (int) ((m.posTv.y - shown.getTop()) * scale),
                (int) ((m.posTv.x + m.widthTv) * scale), (int) ((m.posTv.y + tv.getHeight() - shown.getTop()) * scale));
        Rect text = changed(m.bmpPicture, done, Color.YELLOW);
        assertNotNull("text drawn", text);
        // The yellow pixels must lie inside the box and cover over half its width, so the text
        // sits where step 4 placed it and at about its size.
        assertTrue(box + " holds " + text, box.contains(text));
        assertTrue(text.width() > box.width() / 2);

        // Share sends the finished picture as a PNG through the FileProvider.
        click(img.findViewById(R.id.butShare));
        // Share goes through a chooser, whose EXTRA_INTENT carries the ACTION_SEND.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(main.getPackageName() + ".fileprovider", uri.getAuthority());
        // Decodes the shared PNG through the content resolver and compares it pixel for pixel with
        // the bitmap shown in step 5.
        assertTrue(done.sameAs(BitmapFactory.decodeStream(main.getContentResolver().openInputStream(uri))));

        // Back to step 2 for another text: the same picture, and on it only the new text.
        Bitmap picture = m.bmpPicture;
        // Each back leaves one step: 5, then 4, then 3, arriving at step 2.
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            idle();
        }
        compose = step("(2/5) Compose Text");
        ((EditText) compose.findViewById(R.id.editText)).setText("Second try");
        click(compose.findViewById(R.id.tvTextDone));
        cropAsFramed();
        // The font settings stay as saved, so the new text is looked for in yellow too.
        click(step("(4/5) Adjust Text").findViewById(R.id.butProceed));
        Bitmap again = shownBitmap(step("(5/5) Share Picture").findViewById(R.id.iv));
        assertEquals("Second try", m.msg);
        // sameAs compares pixels, so this holds only if neither pass drew onto bmpPicture.
        assertTrue("no old text on the picture", picture.sameAs(m.bmpPicture));
        assertNotNull("new text drawn", changed(picture, again, Color.YELLOW));
        assertFalse(done.sameAs(again));
    }

    /** MediaStore's getBitmap as a device runs it: the picture read through the ContentResolver. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = ShadowMedia.class)
    public void galleryPickOpensComposeWithThePickedPicture() {
        main = startMain().get();
        main.navigation.setSelectedItemId(R.id.nav_picture);
        idle();
        click(text(main.fragMgr.findFragmentByTag(FragmentGallery.NAME).getView(), "Pick from Gallery"));
        // The pick is started for a result, and receiveResult below answers it with the uri.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Bitmap picked = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(0x20, 0x90, 0x40));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The resolver will return this PNG for the uri, which is what ShadowMedia reads.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        View compose = step("(2/5) Compose Text");
        // Scaled to 1024 wide in proportion.
        assertEquals(1024, main.memeObj.bmp.getWidth());
        assertEquals(512, main.memeObj.bmp.getHeight());
        // (700, 300) lies inside the scaled 1024 x 512 bitmap, so the picked colour must survive
        // scaling.
        assertEquals(Color.rgb(0x20, 0x90, 0x40), main.memeObj.bmp.getPixel(700, 300));
        // The compose screen must show this very bitmap object.
        assertEquals(main.memeObj.bmp, shownBitmap(compose.findViewById(R.id.iv)));
    }

    /**
     * Steps 1 and 2 on wall1.png, whose cached copy is a 256 x 256 picture with red = x and
     * green = y, so a pixel's colour tells where in the picture it came from. Returns step 3.
     */
    View cropStep() throws Exception {
        main = startMain().get();
        // Red equals x and green equals y. Pixel (200, 40) has red 200 and green 40, and the full
        // 0-255 range of each channel spans the picture.
        Bitmap picture = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 256; y++)
            for (int x = 0; x < 256; x++)
                picture.setPixel(x, y, Color.rgb(x, y, 0));
        // Overwrites the cached copy before the Picture tab opens, so steps 1 and 2 use this
        // picture.
        try (FileOutputStream out = new FileOutputStream(Globals.STORAGE_PATH + "wall1.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.navigation.setSelectedItemId(R.id.nav_picture);
        click(step("(1/5) Choose Picture").findViewById(0));
        View compose = step("(2/5) Compose Text");
        ((EditText) compose.findViewById(R.id.editText)).setText("Hello");
        click(compose.findViewById(R.id.tvTextDone));
        return step("(3/5) Crop/Zoom Picture");
    }

    @Test
    public void aCachedPictureThatCannotBeReadIsFetchedAgainAndGoingOnWaitsForThePicture() throws Exception {
        main = startMain().get();
        main.navigation.setSelectedItemId(R.id.nav_picture);
        click(step("(1/5) Choose Picture").findViewById(0));
        View compose = step("(2/5) Compose Text");
        waitUntil("the picture", () -> ((ImageView) compose.findViewById(R.id.iv)).getDrawable() != null);
        ((EditText) compose.findViewById(R.id.editText)).setText("Hello");
        // Replaces the cache with bytes no decoder reads, after step 2 has already shown the
        // picture.
        File cached = new File(Globals.STORAGE_PATH + "wall1.png");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("not a picture at all".getBytes());
        }
        click(compose.findViewById(R.id.tvTextDone));
        View crop = step("(3/5) Crop/Zoom Picture");
        // Step 3 must still get a picture, fetched again rather than failing on the unreadable
        // file.
        waitUntil("the picture fetched again", () -> ((ImageView) crop.findViewById(R.id.zoomImage)).getDrawable() != null);

        // With no picture on the way in yet, going on without a crop waits for it.
        main.onBackPressed();
        View back = step("(2/5) Compose Text");
        // With the cache deleted and the content server stopped, the picture can no longer arrive.
        assertTrue(cached.delete());
        contentserver.ContentServer.stop();
        click(back.findViewById(R.id.tvTextDone));
        View noPicture = step("(3/5) Crop/Zoom Picture");
        click(noPicture.findViewById(R.id.butProceedNoCrop));
        // The title stays at step 3, and the loading overlay must not be left on.
        step("(3/5) Crop/Zoom Picture");
        assertEquals(View.GONE, main.findViewById(R.id.rlLoading).getVisibility());
    }

    /** The pixel came from the picture's point at fractions x, y (to 1.5 picture pixels). */
    static void assertShows(float x, float y, int pixel) {
        // Picture fraction x falls on pixel centre x * 256 - 0.5, which is that pixel's red. For x
        // = 0.5 the red must be within 1.5 of 127.5.
        assertEquals("red", x * 256 - .5f, Color.red(pixel), 1.5f);
        assertEquals("green", y * 256 - .5f, Color.green(pixel), 1.5f);
    }

    @Test
    public void cropTakesWhatTheFrameHoldsAtTheZoomAndScroll() throws Exception {
        View crop = cropStep();
        TouchImageView iv = crop.findViewById(R.id.zoomImage);
        View cont = crop.findViewById(R.id.rlCont);
        click(crop.findViewById(R.id.butCrop));
        // The view's size is read after the crop frame appears, and the drawing and drags below
        // are set in these units.
        int w = iv.getWidth(), h = iv.getHeight();
        // The frame places its corners when drawn; a device draws it on a canvas of its size.
        crop.findViewById(R.id.crImage).draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));

        // A pinch about the centre that starts at a span of 480 px and doubles it, then a drag
        // right past the picture's left edge. Away from the frame's corners the touches reach the
        // picture under it.
        float cx = w / 2f, cy = h / 2f;
        touch(cont, MotionEvent.ACTION_DOWN, cx - 200, cy);
        // 1 << ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the finger going down, and
        // below, going up.
        touch(cont, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 200, cy, cx + 200, cy);
        for (float d : new float[]{240, 480})
            touch(cont, MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy);
        touch(cont, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 480, cy, cx + 480, cy);
        touch(cont, MotionEvent.ACTION_UP, cx - 480, cy);
        touch(cont, MotionEvent.ACTION_DOWN, cx, cy);
        // Dragging a whole view width right moves the picture as far as it can go, so the zoomed
        // rect's left edge ends at 0.
        touch(cont, MotionEvent.ACTION_MOVE, cx + w, cy);
        touch(cont, MotionEvent.ACTION_UP, cx + w, cy);
        // Reads the zoom and the shown part of the picture before the frame is moved. The crop
        // checks below depend on both.
        assertEquals(2f, iv.getCurrentZoom(), 0.01f);
        RectF shown = iv.getZoomedRect();
        assertEquals(0f, shown.left, 0.001f);

        // The frame's bottom-right corner, at 5/6 of the view, dragged to 3/4.
        touch(cont, MotionEvent.ACTION_DOWN, w * 5 / 6f, h * 5 / 6f);
        touch(cont, MotionEvent.ACTION_MOVE, w * 3 / 4f, h * 3 / 4f);
        touch(cont, MotionEvent.ACTION_UP, w * 3 / 4f, h * 3 / 4f);
        // Its top-left corner, at 1/6, dragged to 2/7: the view over the offset is 3.5, no whole number.
        touch(cont, MotionEvent.ACTION_DOWN, w / 6f, h / 6f);
        touch(cont, MotionEvent.ACTION_MOVE, w * 2 / 7f, h * 2 / 7f);
        touch(cont, MotionEvent.ACTION_UP, w * 2 / 7f, h * 2 / 7f);
        // The corner drags must leave the zoom as the pinch set it.
        assertEquals(2f, iv.getCurrentZoom(), 0.01f);

        click(crop.findViewById(R.id.butDone));
        waitUntil("the cropped picture", () -> crop.findViewById(R.id.ivCropped).getVisibility() == View.VISIBLE);
        Bitmap cropped = main.memeObj.bmpPicture;
        // The crop is sized in view pixels. Its width is w * (3/4 - 2/7) = w * 13/28, so a width
        // of 720 gives about 334.
        assertEquals(w * (3 / 4f - 2 / 7f), cropped.getWidth(), 2);
        assertEquals(h * (3 / 4f - 2 / 7f), cropped.getHeight(), 2);
        // View fraction f shows picture fraction shown.left + f * shown.width().
        float l = shown.left + shown.width() * 2 / 7, r = shown.left + shown.width() * 3 / 4;
        float t = shown.top + shown.height() * 2 / 7, b = shown.top + shown.height() * 3 / 4;
        // The pixels checked are one in from the top-left and bottom-right and at the centre, so
        // the edges' rounding doesn't decide the result.
        assertShows(l, t, cropped.getPixel(1, 1));
        assertShows(r, b, cropped.getPixel(cropped.getWidth() - 2, cropped.getHeight() - 2));
        assertShows((l + r) / 2, (t + b) / 2, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));
    }

    @Test
    public void sizeAndAlignmentChosenInStep4ShapeTheFinishedText() throws Exception {
        // Skips the crop, so the picture goes to step 4 whole.
        click(cropStep().findViewById(R.id.butProceedNoCrop));
        View font = step("(4/5) Adjust Text");
        TextView tv = font.findViewById(R.id.tvImg);
        Spinner size = font.findViewById(R.id.spinSize);
        // The size list opens on the text's own size, 24sp, and later on the saved one.
        click(font.findViewById(R.id.butFont));
        assertEquals("24", size.getSelectedItem());
        // Position 16 is expected to hold "40", as the checks below confirm.
        size.setSelection(16);
        ((Spinner) font.findViewById(R.id.spinAlignment)).setSelection(2);
        click(font.findViewById(R.id.butSaveFont));
        // The size is in sp. 40 times scaledDensity gives pixels, which is 80 at xhdpi with the
        // default font scale.
        assertEquals(40 * main.getResources().getDisplayMetrics().scaledDensity, tv.getTextSize(), 0.01f);
        // Alignment position 2 must give right gravity.
        assertEquals(Gravity.RIGHT, tv.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(font.findViewById(R.id.butFont));
        assertEquals("40", size.getSelectedItem());
        click(font.findViewById(R.id.tvFontClose));

        // Dragging the left edge widens the box by 200 px.
        int width = tv.getWidth();
        // Moving from x 10 to x -190 drags the left edge 200 px to the left.
        touch(tv, MotionEvent.ACTION_DOWN, 10, 20);
        touch(tv, MotionEvent.ACTION_MOVE, -190, 20);
        touch(tv, MotionEvent.ACTION_UP, -190, 20);
        assertEquals(width + 200, tv.getWidth());
        click(font.findViewById(R.id.butProceed));
        View img = step("(5/5) Share Picture");

        MemeObject m = main.memeObj;
        assertEquals(40f, m.tfSize, 0.01f);
        // The saved width must be the width after the drag, not the original one.
        assertEquals(tv.getWidth(), m.widthTv, 0.01f);
        float scale = (float) m.bmpPicture.getWidth() / font.findViewById(R.id.ivCropped).getWidth();
        Rect text = changed(m.bmpPicture, shownBitmap(img.findViewById(R.id.iv)), Color.WHITE);
        // Flush right inside the box's padding, as wide as step 4 drew it.
        assertEquals((m.posTv.x + m.widthTv - tv.getPaddingRight()) * scale, text.right, 3);
        Rect ink = new Rect();
        // The ink width of "Hello" in the step-4 paint, once scaled, must match the drawn text's
        // width within 4 px.
        tv.getPaint().getTextBounds("Hello", 0, 5, ink);
        assertEquals(ink.width() * scale, text.width(), 4);
    }
}
