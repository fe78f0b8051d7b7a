package com.beltator.hindisongswithlyrics;

/**
 * Static container class for holding the developer API key.
 */
public class DeveloperKey {

    /**
     * A compile-time constant, so classes using it inline it; rebuild them after changing it.
     */
    public static final String DEVELOPER_KEY = "YOUR_API_KEY";

}
