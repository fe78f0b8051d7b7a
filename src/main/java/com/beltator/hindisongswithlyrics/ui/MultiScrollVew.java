/*
 * A ScrollView with public fields where callers can keep four horizontal rows and their
 * LinearLayouts; it adds no scrolling behaviour of its own, and AddChildToLinearLayout appends to
 * whichever layout is passed.
 */
package com.beltator.hindisongswithlyrics.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MultiScrollVew extends ScrollView {

    public LinearLayout llTrending;
    public LinearLayout llRecentlyViewed;
    public LinearLayout llRecentlyAdded;
    public LinearLayout llSelectedFilter;

    public HorizontalScrollView hscrollTrending;
    public HorizontalScrollView hScrollRecentlyViewed;
    public HorizontalScrollView hScrollRecentlyAdded;
    public HorizontalScrollView hScrollSelectedFilter;

    public MultiScrollVew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void AddChildToLinearLayout(LinearLayout linearLayout, View view) {
        linearLayout.addView(view);
    }
}
