package com.beltator.hindisongswithlyrics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What TouchImageView reports of the visible part after the pinch and drag that
 * FragmentPictureMessageCrop replays on it through onTouchEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private TouchImageView iv;

    /** One event with every finger at the given x, all at y = 200. */
    private void touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        MotionEvent e = MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        iv.onTouchEvent(e);
        e.recycle();
    }

    private static void assertRect(float l, float t, float r, float b, RectF rect) {
        assertEquals(l, rect.left, 0.01f);
        assertEquals(t, rect.top, 0.01f);
        assertEquals(r, rect.right, 0.01f);
        assertEquals(b, rect.bottom, 0.01f);
    }

    @Test
    public void zoomedRectFollowsPinchAndClampedPan() {
        iv = new TouchImageView(RuntimeEnvironment.getApplication());
        iv.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        iv.layout(0, 0, 400, 400);

        assertEquals(1f, iv.getCurrentZoom(), 0.001f);
        assertRect(0, 0, 1, 1, iv.getZoomedRect());

        // Pinch about the centre; the first move starts the gesture, the second doubles the span.
        touch(MotionEvent.ACTION_DOWN, 120);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 280);
        touch(MotionEvent.ACTION_MOVE, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 0, 400);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 400);
        touch(MotionEvent.ACTION_UP, 0);

        assertEquals(2f, iv.getCurrentZoom(), 0.001f);
        assertRect(.25f, .25f, .75f, .75f, iv.getZoomedRect());
        assertEquals(.5f, iv.getScrollPosition().x, 0.01f);

        // A drag far to the right stops at the picture's left edge.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 1100);
        touch(MotionEvent.ACTION_UP, 1100);

        assertRect(0, .25f, .5f, .75f, iv.getZoomedRect());
        assertEquals(.25f, iv.getScrollPosition().x, 0.01f);
        assertEquals(.5f, iv.getScrollPosition().y, 0.01f);
    }
}
