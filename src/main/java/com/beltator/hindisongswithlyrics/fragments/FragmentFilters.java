/*
 * Builds the filter screen: a header line, a strip of chosen filters, a search box with its
 * results, and one collapsible section of chips for each group in the activity's filter map. The
 * chosen filters live in the static selectedFilters as one string of entries joined by ", ",
 * usually with a trailing separator. Each tap edits that string, saves it through
 * modifySelectedFilterToDB, and adds or removes the matching view in the strip. The strip's
 * children are kept in the same order as the entries, so an entry's index is also its view's
 * index. onCreateView runs storeContext, storeUIHandles, assignUIListeners, formatUI and
 * loadFilters in that order, and onDetach trims and saves the string and asks FragmentCategories
 * to reload.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.ui.ZCScrollView;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentFilters extends Fragment implements ZCActivityLifecycle {
    /**
     * Root view inflated in onCreateView. storeUIHandles searches inside it, so it must be set
     * before that call.
     */
    View v;
    /**
     * Host activity, set by storeContext. Most methods here read its data, colours, fonts and
     * helpers through it, so it must be set before anything else runs.
     */
    MainActivity activity;
    /**
     * Column that receives, in order, the instruction line, the strip, the search row, the results
     * box, and then each group's header followed by its chip box.
     */
    LinearLayout llContainer;
    Spinner spinFilterMode;
    ScrollView sv;
    FloatingActionButton done;
    /**
     * Header over the strip. It shows the filter_instruction text while nothing is chosen and the
     * selected_filters text once something is.
     */
    TextView tvFilterInstruction;
    /**
     * The strip holds one close-able view per chosen entry, in the same order as the entries of
     * selectedFilters, which is what lets the removal code use an entry's index as a child index.
     */
    FlexboxLayout flexBoxSelectedFilter;
    /**
     * Used as the screen value in the analytics events logged by this fragment.
     */
    public static String NAME = "artists";
    /**
     * Chosen entries joined by ", ". Group chips store the bare list value and search results
     * store "English:Hindi". The field is static, so it outlives the fragment, and it is reloaded
     * from storage in loadSelectedFilters.
     */
    public static String selectedFilters;
    /**
     * Title restored on navigation item 0 in onDetach. When it is null or empty, the app display
     * name is used instead.
     */
    public static String lastTitle;
    /**
     * Last query of two or more characters typed in the search box.
     */
    public static String searchString;
    /**
     * Layout params of the instruction line, kept as a field so its margins can be changed after
     * the view is built.
     */
    LinearLayout.LayoutParams tvInstructionParams;
    /**
     * Layout params of the strip, kept for the same reason so margins can be reapplied when
     * entries are added.
     */
    LinearLayout.LayoutParams selectedFilterfbParams;


    /**
     * The order of steps matters: storeContext sets activity, storeUIHandles needs v, and
     * loadFilters needs both llContainer and the activity's data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_filter, container, false);
        MLog.log("inlist");
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        loadFilters();
        // Marks navigation item 1 as current with the title "Filter". onDetach switches back to
        // item 0.
        activity.setNav(1, "Filter");
        // Either branch paints the root with the activity's bgColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundColor(activity.bgColor);
        } else {
            v.setBackgroundColor(activity.bgColor);
        }
        return v;
    }

    /**
     * Undoes the navigation change made in onCreateView and saves the final form of the selection
     * before the screen underneath reads it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MLog.log("Last Title : " + lastTitle);
        // activity is only set in storeContext, so it is null when no view was ever created, and
        // the whole restore is then skipped.
        if (activity != null) {
            // A null or empty lastTitle falls back to the app display name. In every case item 0
            // is checked again.
            if(lastTitle != null) {
                if (lastTitle.length() > 0) {
                    activity.setNav(0, lastTitle);
                    activity.navigation.getMenu().getItem(0).setChecked(true);
                } else {
                    activity.setNav(0, activity.getResources().getString(R.string.app_display_name));
                    activity.navigation.getMenu().getItem(0).setChecked(true);
                }
            }else {
                activity.setNav(0, activity.getResources().getString(R.string.app_display_name));
                activity.navigation.getMenu().getItem(0).setChecked(true);
            }

            // Adds leave a trailing ", " in the string. It is dropped here and saved once, so "A,
            // B, " becomes "A, B". A string without the trailing separator is left as it is and
            // not saved again.
            if(selectedFilters.endsWith(", ")){
                selectedFilters = selectedFilters.substring(0, selectedFilters.length() - 2);
                activity.modifySelectedFilterToDB(selectedFilters);
            }
            // The home screen underneath rebuilds its filter tiles from the saved selection.
            FragmentCategories fc = (FragmentCategories) activity.fragMgr.findFragmentByTag(FragmentCategories.NAME);
            if (fc != null && fc.isAdded())
                fc.loadFilter();
        }

    }

    /**
     * Builds the whole scrollable body. addSearch must come first because it creates
     * tvFilterInstruction and flexBoxSelectedFilter, which loadSelectedFilters then fills, and the
     * group sections are added below them. Each entry of filterMapEnglish maps a group name to a
     * map whose "English" list gives that group's chip values.
     */
    public void loadFilters() {
        activity.zc.IS_CLICKED = false;
        addSearch();
        loadSelectedFilters();
        // With an empty map, only the search parts and the strip appear.
        if (!activity.filterMapEnglish.isEmpty()) {
            Iterator it = activity.filterMapEnglish.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                final String artistName = (String) pair.getKey();
                HashMap<String, List<String>> entry = (HashMap<String, List<String>>) pair.getValue();
                // The "English" list must be present, because the sort and the chip loop below use
                // it directly.
                final List<String> finalArtistEnglish = entry.get("English");
                List<String> finalArtistPicture = entry.get("Picture");
                MLog.log("artist english" + finalArtistEnglish);
                // Sorts the list in place while ignoring case, so the map's own list is reordered.
                // finalI in the chip listeners indexes this sorted order: [beta, Alpha] becomes
                // [Alpha, beta], and chip 0 is Alpha.
                Collections.sort(finalArtistEnglish, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        return s1.compareToIgnoreCase(s2);
                    }
                });
                // Header row for the group, with the name on the left and an up or down glyph on
                // the right. Tapping it shows or hides the group's chips.
                RelativeLayout rellayArtist = new RelativeLayout(activity.context);
                LinearLayout.LayoutParams rellayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rellayParams.setMargins(0, activity.dpToPixels(30), 0, 0);
                rellayArtist.setLayoutParams(rellayParams);
                rellayArtist.setPadding(0, activity.dpToPixels(10), 0, activity.dpToPixels(10));
                // setBackground needs API 16 and setElevation needs API 21, so older devices get a
                // plainer header.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rellayArtist.setBackground(getResources().getDrawable(R.drawable.rounded_corner_filter));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rellayArtist.setElevation(10);
                }
                final TextView tv = new TextView(activity.context);
                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams.setMargins(activity.dpToPixels(10), 0, 0, 0);
                tv.setLayoutParams(tvParams);
                tv.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setText(artistName);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                rellayArtist.addView(tv);

                final TextView arrowDown = new TextView(activity.context);
                RelativeLayout.LayoutParams arrowDownParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                arrowDownParams.setMargins(0, 0, activity.dpToPixels(10), 0);
                arrowDownParams.addRule(RelativeLayout.CENTER_VERTICAL);
                arrowDownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrowDown.setLayoutParams(arrowDownParams);
                arrowDown.setTextColor(activity.getResources().getColor(R.color.white));
                // The arrow is a character drawn in the activity's icon font, not an image.
                arrowDown.setTypeface(activity.tfIcomoon);
                arrowDown.setTextSize(18);
                arrowDown.setText(String.valueOf(Globals.FONT_CHAR_DOWN));
                rellayArtist.addView(arrowDown);

                llContainer.addView(rellayArtist);

                // Chip box for this group. It is added right after its header and starts hidden.
                final FlexboxLayout flexBox = new FlexboxLayout(activity.context);
                LinearLayout.LayoutParams fbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                fbParams.setMargins(0, 0, 0, 0);
                flexBox.setLayoutParams(fbParams);
                flexBox.setPadding(activity.dpToPixels(5), activity.dpToPixels(3), activity.dpToPixels(2), activity.dpToPixels(5));
                flexBox.setFlexDirection(FlexDirection.ROW);
                flexBox.setFlexWrap(FlexWrap.WRAP);
                flexBox.setJustifyContent(JustifyContent.FLEX_START);
                flexBox.setAlignItems(AlignItems.CENTER);
                flexBox.setBackgroundColor(activity.bgColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    flexBox.setElevation(10);
                }
                llContainer.addView(flexBox);
                flexBox.setVisibility(View.GONE);
                // Reads the box's own visibility to decide the toggle, so no separate open flag is
                // kept. It swaps the arrow glyph to match.
                rellayArtist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (flexBox.getVisibility() == View.VISIBLE) {
                            flexBox.setVisibility(View.GONE);
                            arrowDown.setText(String.valueOf(Globals.FONT_CHAR_DOWN));
                        } else {
                            flexBox.setVisibility(View.VISIBLE);
                            arrowDown.setText(String.valueOf(Globals.FONT_CHAR_UP));

                        }
                    }
                });
                // One chip for each value in the sorted list.
                for (int i = 0; i < finalArtistEnglish.size(); i++) {
                    final Chip tvFilter = new Chip(activity.context);
                    FlexboxLayout.LayoutParams tvFilterParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    tvFilterParams.setMargins(0, activity.dpToPixels(2), activity.dpToPixels(5), 0);
                    tvFilter.setLayoutParams(tvFilterParams);
                    tvFilter.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                    // Copied into a final local so that each click listener uses its own chip's
                    // index.
                    final int finalI = i;

                    if (activity.isDay) {
                        tvFilter.setTextColor(activity.getResources().getColor(R.color.gray_verydark));
                        tvFilter.setChipBackgroundColorResource(R.color.light_gray);
                    } else {
                        tvFilter.setTextColor(activity.getResources().getColor(R.color.gray_verydark));
                        tvFilter.setChipBackgroundColorResource(R.color.light_gray);
                    }

                    // Text and tag are only set for the "English" title. Under any other title the
                    // chip is blank and untagged, so the select and deselect walks never match it.
                    // The tag holds the capitalised name, which is what those walks compare
                    // against.
                    if (activity.title.equals("English")) {
                        tvFilter.setText(capitalize(finalArtistEnglish.get(i)));
                        tvFilter.setTag(capitalize(finalArtistEnglish.get(i)));
                    }
                    flexBox.addView(tvFilter);
                    // Selection is an entry of selectedFilters equal to the raw list value, not
                    // the capitalised chip text.
                    if (Arrays.asList(selectedFilters.split(", ")).contains(finalArtistEnglish.get(i))) {
                        tvFilter.setTextColor(getResources().getColor(R.color.light_gray));
                        tvFilter.setChipBackgroundColorResource(R.color.gray_verydark);
                        tvFilter.setTypeface(null, Typeface.BOLD);
                    }
                    // Toggles this value in selectedFilters and in the strip. After either branch,
                    // it shows a dialog offering to list the group's songs.
                    tvFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MLog.log("Current Selected Artist String : " + finalArtistEnglish.get(finalI));
                            //Check if Artist is already selected
                            if (Arrays.asList(selectedFilters.split(", ")).contains(finalArtistEnglish.get(finalI))) {
                                //Remove Selection
                                tvFilter.setTextColor(activity.getResources().getColor(R.color.gray_verydark));
                                tvFilter.setChipBackgroundColorResource(R.color.light_gray);
                                tvFilter.setTypeface(null, Typeface.NORMAL);
                                // The string is split again at tap time so the index reflects the
                                // present order of entries and strip views.
                                List<String> sltedItems = new LinkedList<>(Arrays.asList(selectedFilters.split(", ")));
                                int artistIndex = sltedItems.indexOf(finalArtistEnglish.get(finalI));
                                MLog.log("Selected artist index : " + artistIndex);
                                // The entry's index is used as the child index, which relies on
                                // the strip order matching the entry order.
                                flexBoxSelectedFilter.removeViewAt(artistIndex);
                                // Only that entry leaves the list, and the rest is joined again
                                // without a trailing separator, so "A, B, " less "A" is "B".
                                sltedItems.remove(artistIndex);
                                selectedFilters = TextUtils.join(", ", sltedItems);
                                activity.modifySelectedFilterToDB(selectedFilters);
                                // After the last entry is removed, the join gives "", and
                                // "".split(", ") is [""], a single empty item. That is why the
                                // check is for size 1 and empty text rather than size 0.
                                List<String> ssltedItems = new LinkedList<>(Arrays.asList(selectedFilters.split(", ")));
                                if (ssltedItems.size() == 1) {
                                    if (ssltedItems.get(0).equals("")) {
                                        tvFilterInstruction.setText(activity.getResources().getString(R.string.filter_instruction));
                                    }
                                }
                                MLog.log("Removed Artist : " + finalArtistEnglish.get(finalI));
                                MLog.log("Updated Selected Artist String : " + selectedFilters);
                            } else { //Add to selected Filter
                                tvFilter.setTextColor(getResources().getColor(R.color.light_gray));
                                tvFilter.setChipBackgroundColorResource(R.color.gray_verydark);
                                tvFilter.setTypeface(null, Typeface.BOLD);
                                // Keeps a ", " after every appended entry. For example, "" becomes
                                // ", A, " and then "A, " once the leading separator is cut, "B"
                                // becomes "B, A, ", and "B, " becomes "B, A, ".
                                if (!selectedFilters.endsWith(", ")) {
                                    selectedFilters += ", " + finalArtistEnglish.get(finalI) + ", ";
                                    if(selectedFilters.startsWith(", ")){
                                        selectedFilters = selectedFilters.substring(2);
                                    }
                                    activity.modifySelectedFilterToDB(selectedFilters);
                                } else {
                                    selectedFilters += finalArtistEnglish.get(finalI) + ", ";
                                    activity.modifySelectedFilterToDB(selectedFilters);
                                }
                                // New strip view for the added value. It is appended last, so its
                                // position equals the new entry's index in the split list.
                                final TextView tvSelectedFilter = new TextView(activity.context);
                                FlexboxLayout.LayoutParams tvSeletedFilterParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                                tvSelectedFilter.setLayoutParams(tvSeletedFilterParams);
                                tvSeletedFilterParams.setMargins(0, activity.dpToPixels(5), activity.dpToPixels(10), activity.dpToPixels(5));
                                tvSelectedFilter.setPadding(activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5));
                                tvSelectedFilter.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                                tvSelectedFilter.setBackgroundColor(getResources().getColor(R.color.title_text));
                                tvSelectedFilter.setTextColor(getResources().getColor(R.color.white));
                                tvSelectedFilter.setTypeface(activity.tfIcomoon);
                                tvSelectedFilter.setTextSize(14);
                                // Text is set only for the "English" title, so under another title
                                // this strip view stays empty.
                                if (activity.title.equals("English")) {
                                    tvSelectedFilter.setText(finalArtistEnglish.get(finalI) + " " + Globals.FONT_CHAR_CLOSE);
                                }
                                flexBoxSelectedFilter.addView(tvSelectedFilter);
                                // Switches the header to the selected_filters text and reapplies
                                // the margins on the shared params objects.
                                tvFilterInstruction.setText(activity.getResources().getString(R.string.selected_filters));
                                tvInstructionParams.setMargins(activity.dpToPixels(10), activity.dpToPixels(10), activity.dpToPixels(10), 0);
                                tvFilterInstruction.setLayoutParams(tvInstructionParams);
                                selectedFilterfbParams.setMargins(activity.dpToPixels(10), 0, activity.dpToPixels(10), activity.dpToPixels(10));
                                flexBoxSelectedFilter.setLayoutParams(selectedFilterfbParams);
                                // The index is looked up when the strip view is tapped, not stored
                                // now, because earlier removals shift the positions of later
                                // entries.
                                tvSelectedFilter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MLog.log("current selected filter");
                                        List<String> sltedItems = new LinkedList<>(Arrays.asList(selectedFilters.split(", ")));
                                        int artistIndex = sltedItems.indexOf(finalArtistEnglish.get(finalI));
                                        selectedFilterClick(tvSelectedFilter, artistIndex);

                                    }
                                });
                            }

                            // Runs after both the add and the remove branch. View songs opens a
                            // FragmentList for this value on top of flMain and adds it to the back
                            // stack, while Cancel only logs an analytics event.
                            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setMessage(finalArtistEnglish.get(finalI) + Globals.ALERT_TO_VIEW_SONGS + Globals.ALERT_TO_VIEW_SONGS_PREFIX + finalArtistEnglish.get(finalI) + Globals.ALERT_TO_VIEW_SONGS_POSTFIX)
                                    .setPositiveButton(Globals.VIEW_SONGS, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            FragmentManager fm = activity.fragMgr;
                                            FragmentTransaction ft = fm.beginTransaction();
                                            FragmentList fl = new FragmentList();
                                            // The raw list value is passed, not the capitalised
                                            // chip text.
                                            fl.parentArtistEnglish = finalArtistEnglish.get(finalI);
                                            // add keeps this filter screen under the song list,
                                            // and the back-stack entry lets Back return to it.
                                            ft.add(R.id.flMain, fl, FragmentList.NAME).addToBackStack(FragmentList.NAME).commit();
                                        }
                                    }).setNegativeButton(Globals.CANCEL, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The Cancel event logs FragmentDetails.NAME as the screen and
                                    // the cancel-copy location, with empty data.
                                    Bundle bundle = new Bundle();
                                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentDetails.NAME);
                                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.CANCEL_TO_INVITE_COPY);
                                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                                    activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);

                                }
                            });
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                            // The dialog's buttons only exist after show(), so they can only be
                            // coloured after that call.
                            Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            pbutton.setTextColor(getResources().getColor(R.color.light_gray));
                            Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            nbutton.setTextColor(getResources().getColor(R.color.light_gray));
                        }
                    });
                }
            }
        }
    }

    /**
     * Rewrites each run of ASCII letters as one capital followed by lower-case letters and copies
     * everything else unchanged: "the BEATLES" gives "The Beatles", "o'neil" gives "O'Neil" and
     * "ab1cd" gives "Ab1Cd". Without Pattern.UNICODE_CASE, the case-insensitive [a-z] only matches
     * ASCII letters, so other scripts pass through untouched. The replacement contains only
     * letters, so appendReplacement never meets a $ or a backslash, and empty input returns "".
     */
    private String capitalize(String line) {
        StringBuffer stringBuffer = new StringBuffer();
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(line);
        while (matcher.find())
            matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        return matcher.appendTail(stringBuffer).toString();
    }

    /**
     * Loads the stored selection into selectedFilters and rebuilds the strip from it, one view per
     * entry in stored order. This sets up the order that every later removal by index depends on.
     */
    public void loadSelectedFilters() {
        selectedFilters = activity.getSelectedFilters();
        // A string of two characters or fewer counts as no selection, which covers "" and a bare
        // ", ". The strip then stays empty and the header keeps its default text.
        if (selectedFilters.length() > 2) {
            tvInstructionParams.setMargins(activity.dpToPixels(10), activity.dpToPixels(10), activity.dpToPixels(10), activity.dpToPixels(0));
            selectedFilterfbParams.setMargins(activity.dpToPixels(10), 0, activity.dpToPixels(10), activity.dpToPixels(10));
            flexBoxSelectedFilter.setLayoutParams(selectedFilterfbParams);
            // split drops trailing empty strings, so "A, B, " yields [A, B] without an empty last
            // item.
            List<String> sltedItems = new LinkedList<>(Arrays.asList(selectedFilters.split(", ")));
            if (sltedItems.size() > 0) {
                tvFilterInstruction.setText(activity.getResources().getString(R.string.selected_filters));
            }
            for (int i = 0; i < sltedItems.size(); i++) {
                final TextView tvFilter = new TextView(activity.context);
                FlexboxLayout.LayoutParams tvFilterParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                tvFilter.setLayoutParams(tvFilterParams);
                tvFilterParams.setMargins(0, activity.dpToPixels(5), activity.dpToPixels(10), activity.dpToPixels(5));
                tvFilter.setPadding(activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5));
                tvFilter.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                tvFilter.setBackgroundColor(getResources().getColor(R.color.title_text));
                tvFilter.setTextColor(getResources().getColor(R.color.white));
                tvFilter.setTypeface(activity.tfIcomoon);
                tvFilter.setTextSize(14);
                // Entries may have the form "English:Hindi". Piece 0 is shown for the "English"
                // title and the last piece otherwise (an entry picked as a chip has no ':').
                String parts[] = sltedItems.get(i).split(":");
                List<String> pieces = Arrays.asList(parts);
                if (activity.title.equals("English")) {
                    tvFilter.setText(pieces.get(0) + " " + Globals.FONT_CHAR_CLOSE);
                } else {
                    tvFilter.setText(pieces.get(pieces.size() - 1) + " " + Globals.FONT_CHAR_CLOSE);
                }
                // The index is taken from the view's current position in the strip at tap time,
                // which relies on the strip order matching the entry order.
                tvFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int artistIndex = flexBoxSelectedFilter.indexOfChild(tvFilter);
                        selectedFilterClick(tvFilter, artistIndex);
                    }
                });
                flexBoxSelectedFilter.addView(tvFilter);
            }
        }
    }

    /**
     * Removes one chosen entry everywhere it shows: the strip view, the stored string, and any
     * group chip still marked. artistIndex must be a valid index into the current split list,
     * because LinkedList.remove(int) throws IndexOutOfBoundsException for -1 or any value past the
     * end.
     */
    public void selectedFilterClick(TextView tvSelectedFilter, int artistIndex) {
        List<String> sltedItems = new LinkedList<>(Arrays.asList(selectedFilters.split(", ")));
        // The view is removed by reference, so its current position in the strip is not needed
        // here.
        flexBoxSelectedFilter.removeView(tvSelectedFilter);
        // Only that entry leaves the list, and the rest is joined again without a trailing
        // separator.
        sltedItems.remove(artistIndex);
        selectedFilters = TextUtils.join(", ", sltedItems);
        activity.modifySelectedFilterToDB(selectedFilters);
        // Split again only to detect the emptied case, since splitting "" gives [""].
        List<String> ssltedItems = new LinkedList<>(Arrays.asList(selectedFilters.split(", ")));

        String item = tvSelectedFilter.getText().toString();
        // Strip chips end in a space plus the close glyph, and dropping the last two characters
        // leaves the plain name. This relies on the glyph being one character. A strip chip made
        // by a group chip under another title than "English" has no text, and leaves "".
        item = item.substring(0, Math.max(0, item.length() - 2));
        // Walks the whole body so that a group chip with a matching tag loses its selected look.
        // For example, a strip view reading "queen" followed by a space and the glyph is cut to
        // "queen", which capitalises to "Queen", the tag of that group chip.
        deselectTextView(llContainer, item);
        if (ssltedItems.size() == 1) {
            if (ssltedItems.get(0).equals("")) {
                tvFilterInstruction.setText(activity.getResources().getString(R.string.filter_instruction));
            }
        }
    }

    /**
     * Walks the whole tree under view and resets every leaf TextView whose tag equals the
     * capitalised item to the normal colour and weight, and a group chip to its deselected look.
     * ViewGroups are only descended into and are never matched themselves.
     */
    public void deselectTextView(View view, String item) {
        // The try sits inside each recursive call. An exception at one leaf, such as
        // getTag().equals on a TextView with no tag, is absorbed in that call, and the walk goes
        // on with the next sibling.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View innerView = vg.getChildAt(i);
                    deselectTextView(innerView, item);
                }
            } else {
                if (view instanceof TextView) {
                    // Only item is capitalised before the compare, not the tag, so only tags
                    // already in capitalised form can match.
                    if (view.getTag().equals(capitalize(item))) {
                        TextView tv = (TextView) view;
                        // tvColor is applied first. A Chip then gets its own deselected text and
                        // background colours on top of it.
                        tv.setTextColor(activity.tvColor);
                        tv.setTypeface(null, Typeface.NORMAL);
                        if (tv instanceof Chip) {
                            tv.setTextColor(activity.getResources().getColor(R.color.gray_verydark));
                            ((Chip) tv).setChipBackgroundColorResource(R.color.light_gray);
                        }
                    }
                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Counterpart of deselectTextView: it marks matching leaf TextViews bold in the title colour.
     * Matching is tag equality with the capitalised item, as group chip tags are capitalised.
     */
    public void selectTextView(View view, String item) {
        // As in deselectTextView, a failure at one leaf ends only that leaf's call.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View innerView = vg.getChildAt(i);
                    selectTextView(innerView, item);
                }
            } else {
                if (view instanceof TextView) {
                    // Only colour and weight change, and a Chip's background is left alone, so a
                    // matched group chip turns bold in title_text colour but keeps its current
                    // background.
                    if (view.getTag().equals(capitalize(item))) {
                        TextView tv = (TextView) view;
                        tv.setTextColor(getResources().getColor(R.color.title_text));
                        tv.setTypeface(null, Typeface.BOLD);
                    }

                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Creates, in this order inside llContainer, the header line, the strip, the search row and
     * the results box. loadSelectedFilters and the chip listeners need the fields created here.
     * Each change that leaves two or more characters in the field rebuilds the results.
     */
    public void addSearch() {
        //Filter Instruction
        tvFilterInstruction = new TextView(activity.context);
        tvInstructionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvInstructionParams.setMargins(activity.dpToPixels(10), activity.dpToPixels(10), activity.dpToPixels(10), activity.dpToPixels(0));
        tvFilterInstruction.setLayoutParams(tvInstructionParams);
        tvFilterInstruction.setTextAppearance(activity.context, android.R.style.TextAppearance_Material_Button);
        tvFilterInstruction.setTextColor(activity.getResources().getColor(R.color.gray));
        tvFilterInstruction.setText(activity.getResources().getString(R.string.filter_instruction));
        // With a tag set, the select and deselect walks can compare this view without an
        // exception. "TAG 1" can never equal a capitalised name, because capitalize lowers every
        // letter after the first one in a run.
        tvFilterInstruction.setTag("TAG 1");
        llContainer.addView(tvFilterInstruction);

        //FlexBox for selected filters
        flexBoxSelectedFilter = new FlexboxLayout(activity.context);
        selectedFilterfbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectedFilterfbParams.setMargins(activity.dpToPixels(10), 0, activity.dpToPixels(10), activity.dpToPixels(10));
        flexBoxSelectedFilter.setLayoutParams(selectedFilterfbParams);
        flexBoxSelectedFilter.setFlexDirection(FlexDirection.ROW);
        flexBoxSelectedFilter.setFlexWrap(FlexWrap.WRAP);
        flexBoxSelectedFilter.setJustifyContent(JustifyContent.FLEX_START);
        flexBoxSelectedFilter.setAlignItems(AlignItems.CENTER);
        llContainer.addView(flexBoxSelectedFilter);


        LinearLayout llEdittext = new LinearLayout(activity.context);
        // Fixed 70 dp row that holds the search field.
        llEdittext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dpToPixels(70)));
        llEdittext.setOrientation(LinearLayout.HORIZONTAL);
        llContainer.addView(llEdittext);

        TextInputLayout tilEditText = new TextInputLayout(activity.context);
        LinearLayout.LayoutParams tilParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tilParams.setMargins(activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(0), activity.dpToPixels(5));
        tilEditText.setLayoutParams(tilParams);
        tilEditText.setHint(Globals.SEARCH_FILTER_HINT);
        tilEditText.setDefaultHintTextColor(ColorStateList.valueOf(activity.getResources().getColor(R.color.gray)));
        llEdittext.addView(tilEditText);


        TextInputEditText editText = new TextInputEditText(activity.context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (activity.isDay) {
            editText.setTextColor(getResources().getColor(R.color.title_bg));
        } else {
            editText.setTextColor(getResources().getColor(R.color.white));
        }
        editText.setSingleLine();
        // Single line with each word capitalised as it is typed. The matching below ignores case
        // anyway.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        tilEditText.addView(editText);

        // Results box, rebuilt on every qualifying text change.
        final FlexboxLayout flexBoxSearchedFilter = new FlexboxLayout(activity.context);
        LinearLayout.LayoutParams fbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fbParams.setMargins(activity.dpToPixels(10), 0, activity.dpToPixels(10), activity.dpToPixels(10));

        flexBoxSearchedFilter.setLayoutParams(fbParams);
        flexBoxSearchedFilter.setFlexDirection(FlexDirection.ROW);
        flexBoxSearchedFilter.setFlexWrap(FlexWrap.WRAP);
        flexBoxSearchedFilter.setJustifyContent(JustifyContent.FLEX_START);
        flexBoxSearchedFilter.setAlignItems(AlignItems.CENTER);
        flexBoxSearchedFilter.setBackgroundColor(activity.bgColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flexBoxSearchedFilter.setElevation(10);
        }
        llContainer.addView(flexBoxSearchedFilter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fewer than two characters clears the results instead of searching.
                if (charSequence.length() > 1) {
                    searchString = charSequence.toString();
                    MLog.log("Search String : " + searchString);
                    final List<Integer> artistIndexList = new ArrayList<Integer>();
                    artistIndexList.clear();
                    // Old results are removed before the new ones are built.
                    flexBoxSearchedFilter.removeAllViews();
                    // Case-insensitive substring match on the English names: "ab" finds both
                    // "Abba" and "Kabir". The same index is then used into artistHindi, so both
                    // lists must line up and artistHindi must be at least as long.
                    for (int i3 = 0; i3 < activity.artistEnglish.size(); i3++) {
                        if (activity.artistEnglish.get(i3).toLowerCase().contains(searchString.toLowerCase())) {
                            artistIndexList.add(i3);
                        }
                    }
                    if (artistIndexList.size() > 0) {
                        for (int i3 = 0; i3 < artistIndexList.size(); i3++) {
                            final TextView tvFilter = new TextView(activity.context);
                            LinearLayout.LayoutParams tvFilterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            tvFilter.setLayoutParams(tvFilterParams);
                            tvFilter.setPadding(activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5));
                            tvFilter.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                            tvFilter.setTextColor(activity.tvColor);
                            // Shows the English or Hindi name depending on the title. The
                            // "Searched" suffix makes these tags differ from the tag of the group
                            // chip for the same name.
                            if (activity.title.equals("English")) {
                                tvFilter.setText(activity.artistEnglish.get(artistIndexList.get(i3)));
                                tvFilter.setTag(activity.artistEnglish.get(artistIndexList.get(i3)) + "Searched");
                            } else {
                                tvFilter.setText(activity.artistHindi.get(artistIndexList.get(i3)));
                                tvFilter.setTag(activity.artistHindi.get(artistIndexList.get(i3)) + "Searched");
                            }
                            flexBoxSearchedFilter.addView(tvFilter);

                            // The result is shown as selected when the "English:Hindi" pair occurs
                            // anywhere in the stored string. This is a substring test on the whole
                            // string, not a test on individual entries.
                            if ((selectedFilters).contains(activity.artistEnglish.get(artistIndexList.get(i3)) + ":" + activity.artistHindi.get(artistIndexList.get(i3)))) {
                                tvFilter.setTextColor(getResources().getColor(R.color.title_text));
                                tvFilter.setTypeface(null, Typeface.BOLD);
                            }

                            // This local shadows the field, so the click handler below gives the
                            // instruction line this fresh params object instead of the shared one.
                            final LinearLayout.LayoutParams tvInstructionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            final int finalI = i3;
                            tvFilter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MLog.log("Current Selected Artists String : " + selectedFilters);
                                    // Search results store this "English:Hindi" pair, whereas
                                    // group chips store the bare value.
                                    final String artistString = activity.artistEnglish.get(artistIndexList.get(finalI)) + ":" + activity.artistHindi.get(artistIndexList.get(finalI));
                                    if ((selectedFilters).contains(artistString)) {
                                        tvFilter.setTextColor(activity.tvColor);
                                        tvFilter.setTypeface(null, Typeface.NORMAL);
                                        List<String> sltedItems = new LinkedList<>(Arrays.asList(selectedFilters.split(", ")));
                                        // The index is found before the string changes, so it
                                        // still matches the strip view's position.
                                        int artistIndex = sltedItems.indexOf(artistString);
                                        MLog.log("Selected artist index : " + artistIndex);
                                        flexBoxSelectedFilter.removeViewAt(artistIndex);
                                        // replace removes every occurrence. With the separator,
                                        // "A:B, C:D, " minus "A:B" gives "C:D, ". Without it, for
                                        // a last entry that has none, "C:D, A:B" gives "C:D, ".
                                        if ((selectedFilters).contains(artistString + ", ")) {
                                            selectedFilters = selectedFilters.replace(artistString + ", ", "");
                                            activity.modifySelectedFilterToDB(selectedFilters.replace(artistString + ", ", ""));
                                        } else {
                                            selectedFilters = selectedFilters.replace(artistString, "");
                                            activity.modifySelectedFilterToDB(selectedFilters.replace(artistString, ""));
                                        }

                                        // Same emptied-selection check as on the group-chip path.
                                        List<String> ssltedItems = new LinkedList<>(Arrays.asList(selectedFilters.split(", ")));
                                        if (ssltedItems.size() == 1) {
                                            if (ssltedItems.get(0).equals("")) {
                                                tvFilterInstruction.setText(activity.getResources().getString(R.string.filter_instruction));
                                            }
                                        }
                                        // Also resets any group chip whose tag equals the
                                        // displayed name capitalised, so the two views stay in
                                        // step.
                                        deselectTextView(llContainer, tvFilter.getText().toString());
                                        MLog.log("Removed Artist : " + artistString);
                                        MLog.log("Updated Selected Artist String : " + selectedFilters);

                                        // Logs the deselection with the removed pair as the event
                                        // data.
                                        Bundle bundle = new Bundle();
                                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentFilters.NAME);
                                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.DESELECT_FILTER);
                                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, artistString);
                                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                                    } else {
                                        tvFilter.setTextColor(getResources().getColor(R.color.title_text));
                                        tvFilter.setTypeface(null, Typeface.BOLD);
                                        if (selectedFilters.length() < 2) {
                                            MLog.log("Selected Filter : " + selectedFilters);
                                        }
                                        // Uses the same append scheme as the group chips, so the
                                        // stored string keeps its trailing ", ".
                                        if (!selectedFilters.endsWith(", ")) {
                                            selectedFilters += ", " + artistString + ", ";
                                            if (selectedFilters.startsWith(", ")) {
                                                selectedFilters = selectedFilters.substring(2, selectedFilters.length());
                                            }
                                            activity.modifySelectedFilterToDB(selectedFilters);
                                        } else {
                                            selectedFilters += artistString + ", ";
                                            activity.modifySelectedFilterToDB(selectedFilters);
                                        }

                                        // New strip view, appended last so its position matches
                                        // the new entry's index.
                                        final TextView tvSelectedFilter = new TextView(activity.context);
                                        FlexboxLayout.LayoutParams tvSelFilterParam = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                                        tvSelectedFilter.setLayoutParams(tvSelFilterParam);
                                        tvSelFilterParam.setMargins(0, activity.dpToPixels(5), activity.dpToPixels(10), activity.dpToPixels(5));
                                        tvSelectedFilter.setPadding(activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5));
                                        tvSelectedFilter.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                                        tvSelectedFilter.setBackgroundColor(getResources().getColor(R.color.title_text));
                                        tvSelectedFilter.setTextColor(getResources().getColor(R.color.white));
                                        tvSelectedFilter.setTypeface(activity.tfIcomoon);
                                        tvSelectedFilter.setTextSize(14);
                                        // The strip view shows the English or Hindi name depending
                                        // on the title, while the stored entry is always the pair.
                                        if (activity.title.equals("English")) {
                                            tvSelectedFilter.setText(activity.artistEnglish.get(artistIndexList.get(finalI)) + " " + Globals.FONT_CHAR_CLOSE);
                                        } else {
                                            tvSelectedFilter.setText(activity.artistHindi.get(artistIndexList.get(finalI)) + " " + Globals.FONT_CHAR_CLOSE);
                                        }
                                        flexBoxSelectedFilter.addView(tvSelectedFilter);

                                        tvFilterInstruction.setText(activity.getResources().getString(R.string.selected_filters));
                                        // These are the local params, so the top margin here is 20
                                        // dp, against 10 dp on the group-chip path.
                                        tvInstructionParams.setMargins(activity.dpToPixels(10), activity.dpToPixels(20), activity.dpToPixels(10), 0);
                                        tvFilterInstruction.setLayoutParams(tvInstructionParams);
                                        // The index is looked up by the pair at tap time, because
                                        // earlier removals shift positions.
                                        tvSelectedFilter.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                List<String> sltedItems = new LinkedList<>(Arrays.asList(selectedFilters.split(", ")));
                                                int artistIndex = sltedItems.indexOf(artistString);
                                                selectedFilterClick(tvSelectedFilter, artistIndex);
                                            }
                                        });
                                        // Bolds any group chip whose tag equals the displayed
                                        // name capitalised, which keeps it in step with this
                                        // result.
                                        selectTextView(llContainer, tvFilter.getText().toString());

                                    }
                                }
                            });
                        }
                    } else {
                        // When nothing matches, the results box shows a single full-width "not
                        // found" line.
                        TextView tvFilter = new TextView(activity.context);

                        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tvFilter.setLayoutParams(textViewParams);
                        tvFilter.setPadding(Globals.SPACING, Globals.SPACING, Globals.SPACING, Globals.SPACING);
                        tvFilter.setGravity(Gravity.LEFT);
                        tvFilter.setTextAppearance(activity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
                        tvFilter.setText(Globals.NO_ITEMS_FOUND);
                        tvFilter.setTextColor(activity.tvColor);
                        flexBoxSearchedFilter.addView(tvFilter);

                    }
                } else {
                    flexBoxSearchedFilter.removeAllViews();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });


    }


    /**
     * Must run before the other setup steps. The host must be a MainActivity, or the cast throws
     * ClassCastException.
     */
    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();
    }

    @Override
    public void storeUIHandles() {
        llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
        // The field is typed ScrollView, but the cast requires the layout's sv view to be a
        // ZCScrollView.
        sv = (ZCScrollView) v.findViewById(R.id.sv);
        done = (FloatingActionButton) v.findViewById(R.id.done);
    }

    @Override
    public void assignUIListeners() {
        // Done calls the activity's back handling, then logs an analytics event with empty data.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
                Bundle bundle = new Bundle();
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentFilters.NAME);
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.FILTER_DONE);
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
            }
        });
    }

    @Override
    public void formatUI() {
        // mutate gives this button its own drawable state, so tinting it white leaves other users
        // of the same drawable unchanged. The tint call needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            done.getDrawable().mutate().setTint(activity.getResources().getColor(R.color.white));
        }
    }
}
