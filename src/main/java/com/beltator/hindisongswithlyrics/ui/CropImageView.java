/*
 * Draws a crop rectangle over the image that the user can resize by dragging its corner handles.
 * onDraw turns the view size and four per-side factors into corner positions, shades the area
 * outside the rectangle, and draws the borders and a circular handle at each corner. The touch
 * listener measures the distance from the finger to each corner at touch-down and keeps the
 * gesture only when one is close enough. On each move it rewrites the factors for the grabbed
 * corner and invalidates, so the next onDraw moves the corners. getCroppedRectangle reports the
 * same factors as fractions of the view size.
 */
package com.beltator.hindisongswithlyrics.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.util.MLog;

public class CropImageView extends AppCompatImageView {

    int radius = 40;
    float xTL;
    float yTL;
    float xTR;
    float yTR;
    float xBL;
    float yBL;
    float xBR;
    float yBR;
    /**
     * Each factor divides the view size: the left edge sits at width / xLFactor and the right at
     * width - width / xRFactor, so 6 puts every edge one sixth in from its side; with width 600,
     * xTL is 100 and xTR is 500.
     */
    float xLFactor = 6;
    float xRFactor = 6;
    float yTFactor = 6;
    float yBFactor = 6;
    float dX;
    float dY;
    Context ctx;
    Handler handleTouchPass;
    int width = 0;
    int height = 0;
    /**
     * Holds the canvas from the most recent onDraw; the top-left move branch reads its size, so
     * the view must have been drawn before a drag reaches that branch.
     */
    Canvas cv;


    /**
     * The four distances live in the listener across events: ACTION_DOWN recomputes them and
     * ACTION_MOVE only reads them, so the corner picked at touch-down stays picked for the whole
     * drag.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // 1000 is far beyond the grab threshold of 2 * radius = 80, so no corner counts as grabbed
        // before a down event measures it.
        double dTL = 1000;
        double dTR = 1000;
        double dBR = 1000;
        double dBL = 1000;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    dTL = 1000;
                    dTR = 1000;
                    dBR = 1000;
                    dBL = 1000;

                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();

                    Point cin = new Point();
                    cin.set((int) view.getX(), (int) view.getY());

                    Point cout = new Point();
                    cout.set((int) xTL, (int) xTL);

                    // Distance from the touch point to each corner handle
                    dTL = Math.sqrt(Math.pow((xTL - event.getX()), 2) + Math.pow(yTL - event.getY(), 2));
                    // getX and getY are relative to this view, the same space onDraw uses for the
                    // corners, whereas getRawX and getRawY are screen coordinates.
                    dTR = Math.sqrt(Math.pow((xTR - event.getX()), 2) + Math.pow(yTR - event.getY(), 2));
                    dBR = Math.sqrt(Math.pow((xBR - event.getX()), 2) + Math.pow(yBR - event.getY(), 2));
                    dBL = Math.sqrt(Math.pow((xBL - event.getX()), 2) + Math.pow(yBL - event.getY(), 2));


                    MLog.log("DTL = " + dTL);
                    MLog.log("DTR = " + dTR);
                    MLog.log("DBL = " + dBL);
                    MLog.log("DBR = " + dBR);

                    // A corner is grabbed when the touch lies within twice the handle radius; with
                    // TL at (100, 100), a touch at (110, 105) is about 11.2 away and qualifies.
                    // Returning false hands the touch on to the view's own onTouchEvent.
                    if (dTL < (radius * 2) || dTR < (radius * 2) || dBL < (radius * 2) || dBR < (radius * 2)) {

                        MLog.log("Returning = true");
                        return true;
                    }

                    return false;

                // When the rectangle is small, several corners can be in range; the branches are
                // tried in the order TL, TR, BL, BR, and the first one whose new position passes
                // its bounds check wins.
                case MotionEvent.ACTION_MOVE:

                    MLog.log("Returning = INSIDE_MOVE");

                    if (dTL < (radius * 2)) {

                        float offSetX = event.getX();
                        float offSetY = event.getY();
                        MLog.log("Returning Offset X = " + offSetX);
                        MLog.log("Returning Offset Y = " + offSetY);
                        MLog.log("Returning CV = " + cv.getWidth() + "," + cv.getHeight());

                        // The new corner must stay inside the view and within the near 1/2.2
                        // (about 45%) of its width and height, which keeps opposite edges from
                        // crossing; with width 600, offSetX must be under about 272.7. A move that
                        // fails the check falls through to the later branches.
                        if ((offSetX > 0 && offSetX < (getWidth() / 2.2)) &&
                                (offSetY > 0 && offSetY < (getHeight() / 2.2))) {

                            // Storing size divided by offset lets onDraw recover the finger
                            // position: a touch at x 150 on width 600 gives xLFactor 4, and onDraw
                            // then places xTL at 600 / 4 = 150.
                            xLFactor = ((width) / (offSetX));
                            yTFactor = ((height) / (offSetY));

                            MLog.log("XLFactor " + xLFactor);
                            MLog.log("YTFactor " + yTFactor);

                            invalidate();
                            return true;
                        }
                    }


                    if (dTR < (radius * 2)) {

                        // Right-side offsets are measured from the far edge: a touch at x 450 on
                        // width 600 gives offset 150 and xRFactor 4, so onDraw places xTR at 600 -
                        // 150 = 450.
                        float offSetX = width - event.getX();
                        float offSetY = event.getY();

                        if ((offSetX > 0 && offSetX < (getWidth() / 2.2)) &&
                                (offSetY > 0 && offSetY < (getHeight() / 2.2))) {

                            xRFactor = ((width) / (offSetX));
                            yTFactor = ((height) / (offSetY));

                            invalidate();
                            return true;
                        }

                    }

                    if (dBL < (radius * 2)) {

                        float offSetX = event.getX();
                        // Bottom offsets are likewise taken from the bottom edge, so yBFactor =
                        // height / distance from the bottom.
                        float offSetY = height - event.getY();

                        if ((offSetX > 0 && offSetX < (getWidth() / 2.2)) &&
                                (offSetY > 0 && offSetY < (getHeight() / 2.2))) {

                            xLFactor = ((width) / (offSetX));
                            yBFactor = ((height) / (offSetY));

                            invalidate();
                            return true;
                        }

                    }

                    if (dBR < (radius * 2)) {

                        float offSetX = width - event.getX();
                        float offSetY = height - event.getY();

                        if ((offSetX > 0 && offSetX < (getWidth() / 2.2)) &&
                                (offSetY > 0 && offSetY < (getHeight() / 2.2))) {

                            xRFactor = ((width) / (offSetX));
                            yBFactor = ((height) / (offSetY));

                            invalidate();
                            invalidate();
                            return true;
                        }

                    }
            }


            // Reached for ACTION_UP and other actions, and for moves where no corner is grabbed or
            // the new position fails every bounds check.
            return false;
        }
    };


    /**
     * Every constructor installs the touch listener; a constructor that skipped this would leave
     * the handles unresponsive.
     */
    public CropImageView(Context context) {
        super(context);
        ctx = context;
        setOnTouchListener(touchListener);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        setOnTouchListener(touchListener);

    }

    public CropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ctx = context;
        setOnTouchListener(touchListener);

    }

    public void updateTouchPassHandler(Handler handler) {
        handleTouchPass = handler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cv = canvas;

        // The canvas size is cached here because the touch listener computes its factors from
        // these values, not from the current layout size.
        width = canvas.getWidth();
        height = canvas.getHeight();


        xTL = width / xLFactor;
        yTL = height / yTFactor;

        // The top corners share one y and the left corners share one x, so the crop area is always
        // an axis-aligned rectangle.
        xTR = width - (width / xRFactor);
        yTR = yTL;

        xBL = xTL;
        yBL = height - (height / yBFactor);

        xBR = xTR;
        yBR = yBL;

        //Rectangle Overlay
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ctx.getResources().getColor(R.color.translucent_dark));
        paint.setStyle(Paint.Style.FILL);

        // Four shaded bands cover everything outside the rectangle without overlapping: a
        // full-width strip above it, a left and a right strip beside it, and a full-width strip
        // below it.
        canvas.drawRect(0, 0, width, yTR, paint);
        canvas.drawRect(0, yTL, xBL, yBL, paint);
        canvas.drawRect(xTR, yTR, width, yBR, paint);
        canvas.drawRect(0, yBL, width, height, paint);

        //Border Line
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ctx.getResources().getColor(R.color.dark_bg));
        borderPaint.setStyle(Paint.Style.STROKE);

        // The first rectangle outlines the whole view, the second the crop area.
        canvas.drawRect(0, 0, width, height, borderPaint);
        canvas.drawRect(xTL, yTL, xBR, yBR, borderPaint);

        //Draw Circles
        Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(ctx.getResources().getColor(R.color.white));
        handlePaint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(xTL, yTL, radius, handlePaint);
        canvas.drawCircle(xTR, yTR, radius, handlePaint);
        canvas.drawCircle(xBR, yBR, radius, handlePaint);
        canvas.drawCircle(xBL, yBL, radius, handlePaint);


    }

    /**
     * Applies the onDraw formulas with width and height taken as 1, giving bounds as fractions of
     * the view size; the default factors 6 give left and top about 0.167 and right and bottom
     * about 0.833.
     */
    public RectF getCroppedRectangle() {

        RectF r = new RectF();
        r.left = 1 / xLFactor;
        r.top = 1 / yTFactor;

        r.right = 1 - (1 / xRFactor);
        r.bottom = 1 - (1 / yBFactor);

        return r;
    }


}
