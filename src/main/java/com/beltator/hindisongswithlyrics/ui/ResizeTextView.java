/*
 * A text view that can be dragged around its container or resized from its left edge. On
 * ACTION_DOWN the touch listener picks a mode from where the finger lands and swaps the background
 * to show that mode. ACTION_MOVE then either moves the view so it follows the finger or changes
 * its width by the horizontal finger movement. ACTION_UP returns to STILL with the plain border.
 * updateContainer must be called before any touch, because every event invalidates the container.
 */
package com.beltator.hindisongswithlyrics.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.util.MLog;

public class ResizeTextView extends AppCompatTextView {


    Context ctx;
    RelativeLayout cont;
    /**
     * The offset between the view position and the raw finger position at touch-down; adding it
     * back on each move keeps the grabbed point under the finger, so the view's corner does not
     * jump to it.
     */
    float dX = 0;
    float dY = 0;
    STATES states;
    EDGES edges;
    /**
     * The last view-local touch position; it is updated after each resize step, so each move
     * applies only the change since the previous event.
     */
    float xPrev = 0;
    float yPrev = 0;


    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            float X = event.getRawX();
            float Y = event.getRawY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    MLog.log("X = " + event.getX());
                    xPrev = event.getX();
                    yPrev = event.getY();

                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();


                    // A touch near the left edge resizes, anywhere else drags
                    if (event.getX() < 50) {

                        // Only the left edge is detected, so L is the only edge ever set; the 50
                        // is in view-local pixels.
                        edges = EDGES.L;
                        setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.dotted_border_yellow));
                        states = STATES.RESIZE;

                    } else {

                        setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.dotted_border_red));
                        states = STATES.DRAG;
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    switch (states) {
                        case RESIZE:

                            float deltaX = event.getX() - xPrev;
                            float deltaY = event.getY() - yPrev;

                            MLog.log("X Setting view width = " + view.getWidth());
                            MLog.log("X Setting delta = " + deltaX);

                            switch (edges) {
                                case L:

                                    // For the left edge, both branches come to width minus deltaX:
                                    // a move left of 20 turns width 300 into 320, and a move right
                                    // of 20 turns it into 280.
                                    if (deltaX < 0) {
                                        //Expand
                                        setWidth((int) (view.getWidth() + (Math.abs(deltaX))));
                                    } else {
                                        //Shrink
                                        setWidth((int) (view.getWidth() - (Math.abs(deltaX))));
                                    }

                                    break;
                            }


                            xPrev = event.getX();
                            yPrev = event.getY();
                            break;
                        case DRAG:
                            // Raw screen coordinates plus the touch-down offset give the new
                            // position; a zero duration applies it at once.
                            view.animate().x(event.getRawX() + dX).y(event.getRawY() + dY).setDuration(0).start();
                            break;

                    }


                    cont.invalidate();
                    return true;

                // There is no break here, so control falls through to the shared invalidate and
                // return.
                case MotionEvent.ACTION_UP:

                    states = STATES.STILL;
                    setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.dotted_border));
                    xPrev = 0;
                    yPrev = 0;
            }
            cont.invalidate();
            // Every event returns true, so the view consumes each gesture that starts on it.
            return true;
        }
    };


    public ResizeTextView(Context context) {
        super(context);
        ctx = context;
        setOnTouchListener(touchListener);
    }

    public ResizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        setOnTouchListener(touchListener);
    }

    public ResizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ctx = context;
        setOnTouchListener(touchListener);
    }

    public void updateContainer(RelativeLayout container) {

        cont = container;
    }


    public enum STATES {
        STILL, DRAG, RESIZE
    }

    public enum EDGES {
        L, T, R, B
    }
}
