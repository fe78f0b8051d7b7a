/*
 * Spinner adapter whose rows preview each size: every item string is both the row label and,
 * parsed as a float, the text size in sp. Row text and background colours come from the hosting
 * MainActivity. getView and getDropDownView both delegate to getCustomView, so the closed spinner
 * and its drop-down list look alike.
 */
package com.beltator.hindisongswithlyrics.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AdapterSizePoint extends ArrayAdapter<String> {
    /**
     * Kept from every constructor. getCustomView uses it for the inflater and, cast to
     * MainActivity, for the colours, so any other kind of context fails there with
     * ClassCastException.
     */
    Context ctx;
    /**
     * Set only by the List and ArrayList constructors; the List ones cast the argument, so they
     * need an ArrayList instance.
     */
    ArrayList<String> arr;

    public AdapterSizePoint(@NonNull Context context, int resource) {
        super(context, resource);
        ctx = context;
    }

    public AdapterSizePoint(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        ctx = context;
    }

    public AdapterSizePoint(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);
        ctx = context;
    }

    public AdapterSizePoint(@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects) {
        super(context, resource, textViewResourceId, objects);
        ctx = context;
    }

    public AdapterSizePoint(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        ctx = context;
        arr = (ArrayList<String>) objects;
    }

    public AdapterSizePoint(@NonNull Context context, int resource, @NonNull ArrayList<String> objects) {
        super(context, resource, objects);
        ctx = context;
        arr = objects;
    }

    public AdapterSizePoint(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        ctx = context;
        arr = (ArrayList<String>) objects;
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    /**
     * Inflates a fresh spin_font row on every call and does not reuse convertView. Example: item
     * "18" is shown as the text 18 at 18 sp. An item that is not a number makes Float.valueOf
     * throw NumberFormatException.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spin_font, parent, false);
        TextView tv = (TextView) row.findViewById(R.id.tv);
        tv.setText(getItem(position));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.valueOf(getItem(position)));
        MainActivity activity = (MainActivity) ctx;
        tv.setTextColor(activity.tvColor);
        row.setBackgroundColor(activity.bgColor);

        return row;
    }
}
