package com.beltator.hindisongswithlyrics.util;

/**
 * One of the maker's other apps, built by FragmentCategories.run() from the "all apps" stream and
 * listed by FragmentAppsList through MainActivity.zcList.
 */
public class ZonConApp {
    public String name;
    /** The "d/m-d/m" date ranges, separated by ';'. */
    public String extra1;
    /** The extra2 value whose date range holds today, or null when none does. */
    public String extra2;
    /** Icon URL, the first picture's processed path. */
    public String urlIcon;
    /** Store or download link, opened with ACTION_VIEW. */
    public String urlDownload;
}
