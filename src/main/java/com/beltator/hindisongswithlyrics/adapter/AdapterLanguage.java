/*
 * Adapter that shows each string item as plain text in the row layout spin_font, using
 * MainActivity's current text and background colours. getView and getDropDownView both go through
 * getCustomView. That method inflates a new row on every call and ignores convertView.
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
import com.beltator.hindisongswithlyrics.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AdapterLanguage extends ArrayAdapter<String> {

    Context ctx;

    /**
     * Only the List and ArrayList constructors set this; the others leave it null. getCustomView
     * still works in that case because it reads items through getItem.
     */
    ArrayList<String> arr;

    public AdapterLanguage(@NonNull Context context, int resource) {
        super(context, resource);

        ctx = context;
    }

    public AdapterLanguage(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);

        ctx = context;
    }

    public AdapterLanguage(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);

        ctx = context;
    }

    public AdapterLanguage(@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects) {
        super(context, resource, textViewResourceId, objects);

        ctx = context;
    }

    public AdapterLanguage(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);

        ctx = context;
        // The List must really be an ArrayList, or this cast throws ClassCastException.
        arr = (ArrayList<String>) objects;
    }

    public AdapterLanguage(@NonNull Context context, int resource, @NonNull ArrayList<String> arr) {
        super(context, resource, arr);

        ctx = context;
        this.arr = arr;
    }

    public AdapterLanguage(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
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
     * Reads the adapter's own items, which every constructor sets. ctx must be a MainActivity.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get the Layout for the row
        View row = inflater.inflate(R.layout.spin_font, parent, false);
        TextView tv;

        tv = (TextView) row.findViewById(R.id.tv);
        // set tv text
        tv.setText(getItem(position));

        // The colours are read on each draw, so a change to tvColor or bgColor shows once the list
        // redraws. The background is set on the text view only, not on the whole row.
        tv.setTextColor(((MainActivity) ctx).tvColor);
        tv.setBackgroundColor(((MainActivity) ctx).bgColor);

        return row;
    }
}
