/*
 * Hosts the home screen: onCreateView runs the ZCActivityLifecycle setup in order and then
 * replaces whatever is on the back stack with a FragmentCategories. loadParentCategories reads
 * stream and parent-category records from activity.dbC, keeps the first parent category in
 * selectedCatagory, sets how the overlay reacts to taps and ends by calling loadCategories, which
 * hides the overlay and reloads the category screen.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class FragmentHome extends Fragment implements ZCActivityLifecycle {
    View v;
    MainActivity activity;
    public static String NAME = "home";
    public RelativeLayout rlOverlay;
    public FragmentManager fragMgr;
    public String selectedCatagory = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home, container, false);
        MLog.log("inlist");
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        loadCategories();
        return v;
    }

    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();
    }

    @Override
    public void storeUIHandles() {
        rlOverlay = (RelativeLayout) v.findViewById(R.id.rl_overlay);
        // fragMgr is set here, so loadCategories only works after storeUIHandles has run.
        fragMgr = getFragmentManager();
    }

    @Override
    public void assignUIListeners() {

    }

    @Override
    public void formatUI() {

    }

    public void loadParentCategories(Boolean mNetwork) {
        ArrayList<HashMap<String, String>> streamCat = null;
        HashMap<String,String> map;
        map = new HashMap<>();
        map.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_STREAM);
        // Records are read only while the database is open; otherwise streamCat stays null and the
        // loop below adds nothing.
        if(activity.dbC != null && activity.dbC.isOpen()) {
            activity.dbC.isAvailale();
            streamCat = activity.dbC.retrieveRecords(map);
        }

        // Collect the prefix before "_" of each stream name as a parent category
        ArrayList<String> list = new ArrayList<>();
        for(int i = 0; streamCat != null && i < streamCat.size(); i++) {
            map = streamCat.get(i);
            MLog.log(map.toString());
            // Names without "_" are skipped; "Romantic_90s" gives "Romantic".
            if(map.get(Globals.DB_COL_NAME).contains("_")) {
                list.add(map.get(Globals.DB_COL_NAME).split("_")[0]);
            }
        }

        // LinkedHashSet drops repeated prefixes while keeping first-seen order.
        list = new ArrayList<>(new LinkedHashSet(list));
        MLog.log("Parent Categories : " + list.toString());
        rlOverlay.setVisibility(View.VISIBLE);
        map = new HashMap<>();
        map.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_PARENT_CATAGORY);
        if(activity.dbC != null && activity.dbC.isOpen()) {
            activity.dbC.isAvailale();
            streamCat = activity.dbC.retrieveRecords(map);
        } else {
            streamCat = null;
        }

        // If no parent category is found, selectedCatagory keeps its earlier value, which is empty
        // on first use.
        if (streamCat != null && streamCat.size() > 0) {
            selectedCatagory = streamCat.get(0).get(Globals.DB_COL_NAME);
        }

        // With no selection, taps on the overlay do nothing; otherwise a tap hides it.
        if (selectedCatagory.equals("")) {
            rlOverlay.setOnClickListener(null);
        } else {
            rlOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rlOverlay.setVisibility(View.GONE);
                }
            });
        }

        loadCategories();
    }

    public void loadCategories() {
        rlOverlay.setVisibility(View.GONE);

        try {
            // Clearing the whole back stack first leaves the new FragmentCategories as its only
            // entry. An IllegalStateException, which commit throws once the activity has saved its
            // state, is swallowed, so no category screen is shown then.
            fragMgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragMgr.beginTransaction().add(R.id.flMain, new FragmentCategories(), FragmentCategories.NAME).addToBackStack(FragmentCategories.NAME).commit();
        } catch (IllegalStateException ise) {

        }
        MLog.log("Categories loaded");
    }
}
