package com.beltator.hindisongswithlyrics.util;

import android.util.Log;

/**
 * App logger: writes debug lines under one tag. Safe from any thread; a null message logs "null".
 */
public class MLog {

    private static final String TAG = "HindiSongs";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
