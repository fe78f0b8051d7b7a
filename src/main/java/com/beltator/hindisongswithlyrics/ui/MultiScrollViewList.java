/*
 * A ScrollView that exposes one public LinearLayout and one HorizontalScrollView for a song row,
 * plus a helper that appends a view to the end of any given layout.
 */
package com.beltator.hindisongswithlyrics.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MultiScrollViewList extends ScrollView {

    public LinearLayout llSongsList;
    public HorizontalScrollView hScrollSongs;

    public MultiScrollViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void AddChildToLinearLayout(LinearLayout linearLayout, View view) {
        linearLayout.addView(view);
    }

}
