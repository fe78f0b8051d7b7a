package com.beltator.hindisongswithlyrics.fragments;

import java.util.ArrayList;

/**
 * One node of the table of contents FragmentIndex builds: a parent category, a stream or an item
 * (type is the matching Globals.DB_RECORD_TYPE_*), with the nodes below it in subItems.
 */
public class IndexRecord {
    public String type;
    public String title;
    public String idStream;
    public String idItem;
    public String idVideo;
    public ArrayList<IndexRecord> subItems;
}
