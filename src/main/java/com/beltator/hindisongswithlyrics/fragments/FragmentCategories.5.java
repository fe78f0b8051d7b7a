package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.globals.ZCRunnable;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the category tiles inside llContainer. Each count view gets an id from the static
 * TXT_COUNT_PREFIX, so ids stay unique across calls and across instances of this fragment.
 */
public class FragmentCategories extends Fragment implements ZCActivityLifecycle, ZCRunnable {
    /**
     * Evaluates to "categories"; used as the screen name in analytics events.
     */
    public static String NAME = FragmentCategories.class.getSimpleName().replace("Fragment", "").toLowerCase();

    MainActivity activity;
    LinearLayout llContainer;
    /**
     * Static and mutable: every tile builder takes TXT_COUNT_PREFIX + 1 as its count view id and
     * then increments it. Starting from 4000, the first tile gets 4001 and the second 4002.
     */
    public static int TXT_COUNT_PREFIX = 4000;
    public static int IMG_FILTER_PREFIX = 7000;
    List<String> selectedFilterList;
    int idTvCountCombined;
    int cellWidthTrending;

    /**
     * Adds a caption and a square tile for one selected filter. A filterName containing ", " marks
     * the combined tile. filterName must also be an element of selectedFilterList, or the delete
     * handler's get(indexOf(...)) throws on index -1.
     */
    public void loadFilterScroll(final String filterName, int i){
        final AppCompatTextView txtCaption = new AppCompatTextView(activity.context);
        // Caption width matches the tile width. For example, cellWidthTrending 200 gives 300 px.
        LinearLayout.LayoutParams libelParams = new LinearLayout.LayoutParams(cellWidthTrending * 3 / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        libelParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin));
        libelParams.gravity = Gravity.CENTER_HORIZONTAL;
        txtCaption.setLayoutParams(libelParams);
        txtCaption.setGravity(Gravity.CENTER);
        txtCaption.setTextAppearance(activity.context, android.R.style.TextAppearance_Material_Caption);
        txtCaption.setPadding((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), 0);
        if (activity.isDay)
            txtCaption.setTextColor(getResources().getColor(R.color.title_text));
        else
            txtCaption.setTextColor(getResources().getColor(R.color.white));
        txtCaption.setText("SELECTED");
        llContainer.addView(txtCaption);

        RelativeLayout rlCentral = new RelativeLayout(activity.context);
        LinearLayout.LayoutParams centralParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centralParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin_vertical_row), (int) activity.getResources().getDimension(R.dimen.margin), 0);
        rlCentral.setLayoutParams(centralParams);

        final RelativeLayout rlImage = new RelativeLayout(activity.context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(cellWidthTrending * 3 / 2, cellWidthTrending * 3 / 2);
        imageParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), 0, (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        rlImage.setLayoutParams(imageParams);
        llContainer.addView(rlImage);

        ImageView imgFilter = new ImageView(activity.context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgFilter.setLayoutParams(imgParams);
        imgFilter.setImageDrawable(activity.getResources().getDrawable(R.mipmap.no_thumbnail));
        imgFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The id depends on the caller's index i, so two calls with the same i give two image
        // views the same id.
        imgFilter.setId(IMG_FILTER_PREFIX + i);
        rlImage.addView(imgFilter);

        RelativeLayout rlTopRight = new RelativeLayout(activity.context);
        RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Raw pixels, not dp: pulls the corner badge 4 px above the tile's top edge.
        topRightParams.setMargins(0, -4, (int) getResources().getDimension(R.dimen.margin), 0);
        rlTopRight.setLayoutParams(topRightParams);
        rlImage.addView(rlTopRight);

        TextView txtBookmarked = new TextView(activity.context);
        RelativeLayout.LayoutParams bookmarkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookmarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        bookmarkParams.setMargins(0, -4, 0, 0);
        txtBookmarked.setLayoutParams(bookmarkParams);
        // Integer division sizes the badge from the cell width; 200 px gives 50 px text.
        txtBookmarked.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellWidthTrending / 4);
        if (activity.isDay)
            txtBookmarked.setTextColor(getResources().getColor(R.color.button_bg));
        else
            txtBookmarked.setTextColor(getResources().getColor(R.color.button_bg));

        txtBookmarked.setTypeface(activity.tfIcomoon3);
        txtBookmarked.setText(String.valueOf(Globals.FONT_CHAR_BOOKMARKED_CORNER));
        txtBookmarked.setGravity(Gravity.TOP);
        txtBookmarked.setShadowLayer(4f, 0f, 0f, getResources().getColor(R.color.translucent));
        rlTopRight.addView(txtBookmarked);

        // The count view gets an id derived from TXT_COUNT_PREFIX so FetchCountTask can fill it in later
        TextView txtViewCount = new TextView(activity.context);
        RelativeLayout.LayoutParams viewCountParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewCountParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        viewCountParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The cast applies before the multiply, so a margin of 16.5 px becomes 16 and then 32 / 3
        // = 10 px.
        viewCountParams.setMargins(0, (int)getResources().getDimension(R.dimen.margin)*2/3, 0, 0);
        txtViewCount.setLayoutParams(viewCountParams);
        // 200 / 14 gives 14 px text; integer division drops the fraction.
        txtViewCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellWidthTrending / 14);
        if (activity.isDay)
            txtViewCount.setTextColor(getResources().getColor(R.color.white));
        else
            txtViewCount.setTextColor(getResources().getColor(R.color.white));

        txtViewCount.setTypeface(activity.tfIcomoon);
        // This id must equal the one passed to FetchCountTask below, and it must be read before
        // TXT_COUNT_PREFIX is incremented.
        txtViewCount.setId(TXT_COUNT_PREFIX + 1);
        txtViewCount.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rlTopRight.addView(txtViewCount);

        TextView txtDelete = new TextView(activity.context);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        txtDelete.setLayoutParams(deleteParams);
        txtDelete.setPadding(activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5), activity.dpToPixels(5));
        txtDelete.setTextColor(activity.getResources().getColor(R.color.button_bg));
        txtDelete.setTypeface(activity.tfIcomoon);
        txtDelete.setTextSize(18);
        txtDelete.setText(String.valueOf(Globals.FONT_CHAR_DELETE));
        rlImage.addView(txtDelete);

        // Only the part before the first ':' is shown. "Rock:12" shows "Rock", and a name without
        // ':' is shown whole.
        String filterDisplayName = Arrays.asList(filterName.split(":")).get(0);
        TextView txtFilterName = new TextView(activity.context);
        RelativeLayout.LayoutParams filterNameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        txtFilterName.setLayoutParams(filterNameParams);
        txtFilterName.setTextColor(activity.getResources().getColor(R.color.white));
        txtFilterName.setTextSize(20);
        txtFilterName.setText(filterDisplayName);
        txtFilterName.setLines(1);
        txtFilterName.setEllipsize(TextUtils.TruncateAt.END);
        rlImage.addView(txtFilterName);

        String filterDisplayNameEnglish;
        // The combined tile can't be deleted and shows no name overlay. Its count key joins the
        // display parts of every selected filter, so ["Rock:12", "Pop:7"] gives "Rock, Pop".
        if (filterName.contains(", ")) {
            txtCaption.setText("Selected Combined");
            txtCaption.setTypeface(null, Typeface.BOLD);
            txtCaption.setTextSize(17);
            txtDelete.setVisibility(View.INVISIBLE);
            txtFilterName.setVisibility(View.INVISIBLE);
            imgFilter.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ekatrit));
            List<String> filterNames = new ArrayList<>();
            for (int j = 0; j < selectedFilterList.size(); j++) {
                filterNames.add(Arrays.asList(selectedFilterList.get(j).split(":")).get(0));
            }
            filterDisplayNameEnglish = TextUtils.join(", ", filterNames);
            // Remembers the combined tile's count view so the delete handler can refresh it after
            // a filter is removed.
            idTvCountCombined = TXT_COUNT_PREFIX + 1;
        } else {
            filterDisplayNameEnglish = Arrays.asList(filterName.split(":")).get(0);
        }

        new FetchCountTask(filterDisplayNameEnglish, TXT_COUNT_PREFIX + 1).start();
        // Advancing the prefix after starting the fetch keeps the next tile's count id from
        // colliding with this one.
        TXT_COUNT_PREFIX++;

        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption is hidden rather than removed, so it stays a child of llContainer
                // and still counts in the child-index arithmetic below.
                llContainer.removeView(rlImage);
                txtCaption.setVisibility(View.GONE);
                llContainer.removeView(rlImage);
                String selectedFilters = activity.getSelectedFilters();
                int index = selectedFilterList.indexOf(filterName);
                String selectedFilter = selectedFilterList.get(index);
                // Strips "filter, " when the filter has a successor, otherwise just the filter
                // text. Removing "A:1" from "A:1, B:2" leaves "B:2".
                String remainingFilters = selectedFilters.contains(selectedFilter + ", ") ? selectedFilters.replace(selectedFilter + ", ", "") : selectedFilters.replace(selectedFilter, "");
                // The stored selection string is updated before the in-memory list. Both must stay
                // in step for later deletes to find their filter.
                activity.modifySelectedFilterToDB(remainingFilters);
                selectedFilterList.remove(selectedFilter);
                if (selectedFilterList.size() == 1) {
                    // Only one filter left: drop the combined caption and tile
                    llContainer.removeViewAt(llContainer.getChildCount() - 2);
                    llContainer.removeViewAt(llContainer.getChildCount() - 2);
                } else if (selectedFilterList.size() != 0) {
                    List<String> filterNames = new ArrayList<>();
                    for (int j = 0; j < selectedFilterList.size(); j++) {
                        filterNames.add(Arrays.asList(selectedFilterList.get(j).split(":")).get(0));
                    }
                    String combinedFilters = TextUtils.join(", ", filterNames);
                    new FetchCountTask(combinedFilters, idTvCountCombined).start();
                }

                Bundle bundle = new Bundle();
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.DELETE_FILTER);
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, filterName);
                bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
            }
        });

        final String filterDisplayNameEnglish1 = filterDisplayNameEnglish;
        rlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Set before the transaction; reset only when the commit fails, so a failed
                    // navigation doesn't leave the flag stuck.
                    activity.zc.IS_CLICKED = true;
                    FragmentTransaction ft = activity.fragMgr.beginTransaction();
                    FragmentList cVertical = new FragmentList();
                    // The combined name is rebuilt from selectedFilterList at click time, so it
                    // reflects filters deleted after the tile was built.
                    if (filterName.contains(", ")) {
                        List<String> filterNames = new ArrayList<>();
                        for (int j = 0; j < selectedFilterList.size(); j++) {
                            filterNames.add(Arrays.asList(selectedFilterList.get(j).split(":")).get(0));
                        }
                        cVertical.parentArtistEnglish = TextUtils.join(", ", filterNames);

                        Bundle bundle = new Bundle();
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.COMBINED_FILTER);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, filterName);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                    } else {
                        cVertical.parentArtistEnglish = filterDisplayNameEnglish1;
                        cVertical.parentArtistHindi = "";

                        Bundle bundle = new Bundle();
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.SELECTED_FILTER_LOCATION);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, filterName);
                        bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                        activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                    }
                    // The list is added on top of flMain instead of replacing it, and the back
                    // stack entry lets Back return to this screen.
                    ft.add(R.id.flMain, cVertical, FragmentList.NAME).addToBackStack(FragmentList.NAME).commit();
                } catch (IllegalStateException ex) {
                    activity.zc.IS_CLICKED = false;
                }
            }
        });
    }

    /**
     * Adds the "Entire Collection" tile. Its count view uses the same shared id sequence as the
     * filter tiles.
     */
    public void loadAllSongs(){
        AppCompatTextView txtCaption = new AppCompatTextView(activity.context);
        LinearLayout.LayoutParams libelParams = new LinearLayout.LayoutParams(cellWidthTrending * 3 / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        libelParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin_vertical_row), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin));
        libelParams.gravity = Gravity.CENTER_HORIZONTAL;
        txtCaption.setLayoutParams(libelParams);
        txtCaption.setGravity(Gravity.CENTER);
        txtCaption.setTextAppearance(activity.context, android.R.style.TextAppearance_Material_Caption);
        txtCaption.setPadding((int) activity.getResources().getDimension(R.dimen.margin_zero), (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin), 0);
        if (activity.isDay)
            txtCaption.setTextColor(getResources().getColor(R.color.title_text));
        else
            txtCaption.setTextColor(getResources().getColor(R.color.white));
        llContainer.addView(txtCaption);

        RelativeLayout rlCentral = new RelativeLayout(activity.context);
        LinearLayout.LayoutParams centralParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centralParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin_vertical_row), (int) activity.getResources().getDimension(R.dimen.margin), 0);
        rlCentral.setLayoutParams(centralParams);

        RelativeLayout rlImage = new RelativeLayout(activity.context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(cellWidthTrending * 3 / 2, cellWidthTrending * 3 / 2);
        imageParams.setMargins((int) activity.getResources().getDimension(R.dimen.margin), 0, (int) activity.getResources().getDimension(R.dimen.margin), (int) activity.getResources().getDimension(R.dimen.margin_vertical_row));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        rlImage.setLayoutParams(imageParams);
        llContainer.addView(rlImage);

        ImageView imgTrending = new ImageView(activity.context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgTrending.setLayoutParams(imgParams);
        imgTrending.setImageDrawable(activity.getResources().getDrawable(R.mipmap.sampurna));
        imgTrending.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rlImage.addView(imgTrending);

        txtCaption.setText("Entire Collection");
        txtCaption.setTextSize(17);
        txtCaption.setTypeface(null, Typeface.BOLD);

        RelativeLayout rlTopRight = new RelativeLayout(activity.context);
        RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        topRightParams.setMargins(0, -4, (int) getResources().getDimension(R.dimen.margin), 0);
        rlTopRight.setLayoutParams(topRightParams);
        rlImage.addView(rlTopRight);

        TextView txtBookmarked = new TextView(activity.context);
        RelativeLayout.LayoutParams bookmarkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookmarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        bookmarkParams.setMargins(0, -4, 0, 0);
        txtBookmarked.setLayoutParams(bookmarkParams);
        txtBookmarked.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellWidthTrending / 4);
        if (activity.isDay)
            txtBookmarked.setTextColor(getResources().getColor(R.color.design_default_color_primary));
        else
            txtBookmarked.setTextColor(getResources().getColor(R.color.design_default_color_primary));

        txtBookmarked.setTypeface(activity.tfIcomoon3);
        txtBookmarked.setText(String.valueOf(Globals.FONT_CHAR_BOOKMARKED_CORNER));
        txtBookmarked.setGravity(Gravity.TOP);
        txtBookmarked.setShadowLayer(4f, 0f, 0f, getResources().getColor(R.color.translucent));
        rlTopRight.addView(txtBookmarked);

        TextView txtViewCount = new TextView(activity.context);
        RelativeLayout.LayoutParams viewCountParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewCountParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        viewCountParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        viewCountParams.setMargins(0, (int)getResources().getDimension(R.dimen.margin)*2/3, 0, 0);
        txtViewCount.setLayoutParams(viewCountParams);
        txtViewCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellWidthTrending / 14);
        if (activity.isDay)
            txtViewCount.setTextColor(getResources().getColor(R.color.white));
        else
            txtViewCount.setTextColor(getResources().getColor(R.color.white));

        txtViewCount.setTypeface(activity.tfIcomoon);
        // Like the filter tiles, this id must match the id given to FetchCountTask below.
        txtViewCount.setId(TXT_COUNT_PREFIX + 1);
        txtViewCount.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rlTopRight.addView(txtViewCount);

        rlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.zc.IS_CLICKED = true;
                    FragmentTransaction ft = activity.fragMgr.beginTransaction();
                    ListFragment cVertical = new ListFragment();
                    // The same "All Songs" literal is used as the count key below.
                    cVertical.parentArtistEnglish = "All Songs";
                    // The back stack entry is named with FragmentList.NAME, while the fragment tag
                    // uses ListFragment.NAME.
                    ft.add(R.id.flMain, cVertical, ListFragment.NAME).addToBackStack(FragmentList.NAME).commit();

                    Bundle bundle = new Bundle();
                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_SCREEN, FragmentCategories.NAME);
                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_LOCATION, Globals.ALL_SONGS);
                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_DATA, "");
                    bundle.putString(Globals.CUSTOM_EVENT_PARAM_PID, Globals.PID);
                    activity.mFirebaseAnalytics.logEvent(Globals.CUSTOM_EVENT_NAME, bundle);
                } catch (IllegalStateException ex) {
                    activity.zc.IS_CLICKED = false;
                }
            }
        });

        String allSongs = "All Songs";
        // Counts are fetched under the literal "All Songs" key, the same value passed to the list
        // screen.
        FetchCountTask fetchCountTask = new FetchCountTask(allSongs, TXT_COUNT_PREFIX + 1);
        fetchCountTask.start();
        TXT_COUNT_PREFIX = TXT_COUNT_PREFIX + 1;
    }

    /**
     * Posts one form field "params" holding a JSON array with fixed location ids and the given
     * stream tag. Returns the raw response body, or null when any exception occurs. Blocking
     * network I/O: call it off the UI thread.
     */
    public String fetchTags(String trendingTag) {
        List<String> responseLines = new ArrayList<String>(1);
        String response = null;
        HttpParams httpParams;

        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        httpParams = new BasicHttpParams();
        // The client actually used is this one, with 10 s connect and read timeouts.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(Globals.API_GET_TAGS);

        // trendingTag is inserted as-is into the JSON text, so a double quote or backslash in it
        // changes the structure of the payload.
        String streamApiParams = "[{\"idProject\": \"" + Globals.PID + "\", \"idCountry\": \"1\", \"idState\": \"13\", \"idCity\": \"147\", \"idStream\": \"" + trendingTag + "\", \"offset\": \"" + 0 + "\"}]";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("params", streamApiParams));
        MLog.log("TAGS: Stream API=" + streamApiParams);
        try {
            // UrlEncodedFormEntity encodes the JSON string as one form value, so its quotes and
            // brackets survive transport.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            httpResponse.getEntity().writeTo(out);
            out.close();
            // Decodes with the platform default charset rather than a charset from the response.
            response = out.toString();
            MLog.log("TAGS1: " + response);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
