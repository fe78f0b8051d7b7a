/*
 * A scroll view that sends message 0 to a registered Handler when scrolled to the bottom,
 * throttled so repeated scroll events at the bottom yield at most one message per 500 ms.
 */
package com.beltator.hindisongswithlyrics.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.beltator.hindisongswithlyrics.util.MLog;

import java.util.Timer;
import java.util.TimerTask;

public class ZCScrollView extends ScrollView {

    Boolean FLAG_SCROLL_TIMER = false;
    Handler handler;

    public ZCScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // The last child is compared with the visible area: diff is zero exactly when that child's
        // bottom meets the viewport bottom, for example child bottom 2000 with height 800 and
        // scrollY 1200.
        View view = getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        if (diff == 0) {
            MLog.log("MyScrollView: Bottom has been reached");

            // Notify the handler at most once every 500 ms
            if (!FLAG_SCROLL_TIMER) {
                if (handler != null) {
                    // The flag is set before sending and cleared by the Timer's thread after 500
                    // ms; with no handler registered, nothing is sent and no timer starts.
                    FLAG_SCROLL_TIMER = true;
                    handler.sendEmptyMessage(0);
                    final Timer timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    FLAG_SCROLL_TIMER = false;
                                    timer.cancel();
                                }
                            },
                            500
                    );
                }
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void updateHandler(Handler handler_from_activity) {

        handler = handler_from_activity;
    }


}
