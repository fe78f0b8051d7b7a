/*
 * Spinner adapter that previews text alignment. Each item string is the row label, and the items
 * Left, Center and Right also give the label the matching horizontal gravity. Row colours come
 * from the hosting MainActivity. getView and getDropDownView both delegate to getCustomView, so
 * the closed spinner and its drop-down list share one row style.
 */
package com.beltator.hindisongswithlyrics.adapter;

import android.content.Context;
import android.view.Gravity;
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

public class AdapterTextAlignment extends ArrayAdapter<String> {
    /**
     * Used for the inflater and, cast to MainActivity, for the row colours, so it must be that
     * activity whenever a row is built.
     */
    Context ctx;
    /**
     * Set only by the List and ArrayList constructors; the List ones cast the argument and so need
     * an ArrayList instance.
     */
    ArrayList<String> arr;

    public AdapterTextAlignment(@NonNull Context context, int resource) {
        super(context, resource);
        ctx = context;
    }

    public AdapterTextAlignment(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        ctx = context;
    }

    public AdapterTextAlignment(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);
        ctx = context;
    }

    public AdapterTextAlignment(@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects) {
        super(context, resource, textViewResourceId, objects);
        ctx = context;
    }

    public AdapterTextAlignment(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        ctx = context;
        arr = (ArrayList<String>) objects;
    }

    public AdapterTextAlignment(@NonNull Context context, int resource, @NonNull ArrayList<String> objects) {
        super(context, resource, objects);
        ctx = context;
        arr = objects;
    }

    public AdapterTextAlignment(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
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
     * Builds a new spin_font row on each call and ignores convertView, so every row gets its
     * gravity and colours set from scratch.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spin_font, parent, false);
        TextView tv = (TextView) row.findViewById(R.id.tv);
        tv.setText(getItem(position));
        // Matching is exact and case-sensitive: "center" or any other string keeps the label set
        // above and the gravity from the layout.
        switch (getItem(position)) {
            case "Left":
                tv.setText("Left");
                tv.setGravity(Gravity.LEFT);
                break;
            case "Center":
                tv.setText("Center");
                tv.setGravity(Gravity.CENTER);
                break;
            case "Right":
                tv.setText("Right");
                tv.setGravity(Gravity.RIGHT);
                break;
        }
        // Colours are read from the activity on each call, so rows built after tvColor or bgColor
        // change pick up the new values.
        MainActivity activity = (MainActivity) ctx;
        tv.setTextColor(activity.tvColor);
        row.setBackgroundColor(activity.bgColor);

        return row;
    }
}
