package com.beltator.hindisongswithlyrics;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that the user can pinch to zoom and drag to pan. At zoom 1 the picture is shown
 * FIT_CENTER; while zoomed the view draws it through its own image matrix (ScaleType.MATRIX),
 * never smaller than fit and never panned past the picture's edges. A new picture or a scale type
 * set from outside starts again at fit size.
 *
 * Gestures are handled in onTouchEvent, so events replayed from a view lying on top of this one
 * (the crop frame) zoom and pan it the same way as direct touches.
 */
public class TouchImageView extends AppCompatImageView {

    static final float MAX_ZOOM = 4f;

    /** 1 is fit size. */
    float zoom = 1;
    Matrix matrix;
    ScaleGestureDetector scaleDetector;
    // Last position of the single dragging finger; NaN until a finger is down on its own.
    float lastX = Float.NaN;
    float lastY = Float.NaN;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Called from outside (and from the XML) to show a picture whole: forget any zoom.
        if (scaleType != ScaleType.MATRIX)
            zoom = 1;
        super.setScaleType(scaleType);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    void resetZoom() {
        zoom = 1;
        super.setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    // Pinching: the drag starts afresh once one finger is left.
                    lastX = Float.NaN;
                    break;
                }
                if (!Float.isNaN(lastX))
                    panBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastX = Float.NaN;
                break;
        }
        // Claims the whole gesture, so the moves after ACTION_DOWN come here too.
        return true;
    }

    void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null || contentWidth() <= 0 || contentHeight() <= 0)
            return;
        float newZoom = Math.max(1, Math.min(MAX_ZOOM, zoom * factor));
        if (newZoom == 1) {
            resetZoom();
            return;
        }
        if (zoom == 1) {
            // Start from what FIT_CENTER showed.
            matrix.set(fitMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        // The picture point under the fingers' focus stays under it.
        float f = newZoom / zoom;
        matrix.postScale(f, f, focusX - getPaddingLeft(), focusY - getPaddingTop());
        zoom = newZoom;
        clampPan();
        setImageMatrix(matrix);
    }

    void panBy(float dx, float dy) {
        if (zoom == 1 || getDrawable() == null)
            return;
        matrix.postTranslate(dx, dy);
        clampPan();
        setImageMatrix(matrix);
    }

    /**
     * Moves the picture back so that it leaves no gap inside the view on a side where it is larger
     * than the view, and centres it on a side where it is smaller.
     */
    void clampPan() {
        Drawable d = getDrawable();
        RectF shown = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(shown);
        matrix.postTranslate(clampShift(shown.left, shown.right, contentWidth()),
                clampShift(shown.top, shown.bottom, contentHeight()));
    }

    static float clampShift(float start, float end, float size) {
        if (end - start <= size)
            return (size - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }

    /** The matrix FIT_CENTER draws the drawable with. */
    Matrix fitMatrix() {
        Drawable d = getDrawable();
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, contentWidth(), contentHeight()), Matrix.ScaleToFit.CENTER);
        return fit;
    }

    int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** 1 when the picture is shown whole (fit), 2 when twice as large, up to MAX_ZOOM. */
    public float getCurrentZoom() {
        return zoom;
    }

    /**
     * The part of the drawable now visible, as fractions 0..1 of its width and height (left, top,
     * right, bottom). At fit size this is 0,0,1,1; zoomed 2x at the centre, .25,.25,.75,.75.
     * With no drawable or before layout, the whole: 0,0,1,1.
     */
    public RectF getZoomedRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || contentWidth() <= 0 || contentHeight() <= 0)
            return new RectF(0, 0, 1, 1);
        Matrix inverse = new Matrix();
        (zoom == 1 ? fitMatrix() : matrix).invert(inverse);
        RectF r = new RectF(0, 0, contentWidth(), contentHeight());
        inverse.mapRect(r);
        return new RectF(fraction(r.left / d.getIntrinsicWidth()), fraction(r.top / d.getIntrinsicHeight()),
                fraction(r.right / d.getIntrinsicWidth()), fraction(r.bottom / d.getIntrinsicHeight()));
    }

    static float fraction(float f) {
        return Math.max(0, Math.min(1, f));
    }

    /** The centre of the visible part, as fractions 0..1 of the drawable's width and height. */
    public PointF getScrollPosition() {
        RectF r = getZoomedRect();
        return new PointF(r.centerX(), r.centerY());
    }
}
