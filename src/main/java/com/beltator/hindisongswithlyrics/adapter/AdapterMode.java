/*
 * Adapter for choosing a display mode: every string item is shown in spin_font, and items that
 * name the day or night mode are previewed in that mode's colours. Matching is a case-insensitive
 * substring test against Globals.FONT_MODE_DAY and Globals.FONT_MODE_NIGHT, so if FONT_MODE_NIGHT
 * were "night", the item "Night mode" would match. Unlike the other adapters here, it takes no
 * colours from MainActivity, so any Context works.
 */
package com.beltator.hindisongswithlyrics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.globals.Globals;

import java.util.ArrayList;
import java.util.List;

public class AdapterMode extends ArrayAdapter<String> {
    Context ctx;

    ArrayList<String> arr;

    public AdapterMode(@NonNull Context context, int resource) {
        super(context, resource);

        ctx = context;
    }

    public AdapterMode(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);

        ctx = context;
    }

    public AdapterMode(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);

        ctx = context;
    }

    public AdapterMode(@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects) {
        super(context, resource, textViewResourceId, objects);

        ctx = context;
    }

    public AdapterMode(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);

        ctx = context;
        // The List must really be an ArrayList, or this cast throws ClassCastException.
        arr = (ArrayList<String>) objects;
    }

    public AdapterMode(@NonNull Context context, int resource, @NonNull ArrayList<String> arr) {
        super(context, resource, arr);

        ctx = context;
        this.arr = arr;
    }

    public AdapterMode(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
        super(context, resource, textViewResourceId, objects);

        ctx = context;
        arr = (ArrayList<String>) objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Reads the adapter's own items, which every constructor sets.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get the Layout for the row
        View row = inflater.inflate(R.layout.spin_font, parent, false);
        TextView tv;

        tv = (TextView) row.findViewById(R.id.tv);
        // set tv text
        tv.setText(getItem(position));

        // Day items get title_bg text on a white background.
        if (getItem(position).toLowerCase().contains(Globals.FONT_MODE_DAY.toLowerCase())) {
            tv.setTextColor(ctx.getResources().getColor(R.color.title_bg));
            tv.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        }
        // The night check runs second, so an item containing both mode names ends up white on
        // black. An item containing neither keeps spin_font's own colours.
        if (getItem(position).toLowerCase().contains(Globals.FONT_MODE_NIGHT.toLowerCase())) {
            tv.setTextColor(ctx.getResources().getColor(R.color.white));
            tv.setBackgroundColor(ctx.getResources().getColor(R.color.black));
        }

        return row;
    }
}
