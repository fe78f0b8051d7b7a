/*
 * Application subclass that, when the process starts, creates one DbConnection in the public conn
 * field and opens it if it is not already open; both push services read their database handle from
 * conn.
 */
package com.beltator.hindisongswithlyrics.globals;

import android.app.Application;

import com.beltator.hindisongswithlyrics.db.DbConnection;

public class ZCApplication extends Application {
    private boolean isNightModeEnabled = false;
    public ZCApplication(){
    }
    public DbConnection conn;
    public Boolean IS_CLICKED = false;
    @Override
    public void onCreate() {

        super.onCreate();
        conn = new DbConnection(getApplicationContext());
        if(!conn.isOpen()){
            conn.open();
        }
    }


}
