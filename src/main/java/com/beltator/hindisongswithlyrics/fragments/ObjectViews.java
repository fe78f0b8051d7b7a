/*
 * Holds per-stream view data: each stream has an id and a list of items whose views and ratings
 * are stored as strings.
 */
package com.beltator.hindisongswithlyrics.fragments;

import java.util.ArrayList;

public class ObjectViews {

    public ArrayList<stream> arrStrViews=new ArrayList<>();
    public static class stream{
        public String idStream;
        public ArrayList<item> arrItemViews=new ArrayList<>();
    }
    public static class item{
        public String idItem,views, ratingAvg, ratingCount;
    }


}
