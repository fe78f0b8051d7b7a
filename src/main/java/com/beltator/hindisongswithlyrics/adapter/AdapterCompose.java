/*
 * Spinner and list adapter that draws each string item in the row layout spin_font. The typeface
 * and text appearance come from updateProperties, and the text and background colours are read
 * from MainActivity. getView and getDropDownView share getCustomView, so the closed and the opened
 * spinner look the same. A tap on a row sends its position to the supplied Handler, and the owner
 * of that Handler decides what happens. Each call inflates a fresh row and ignores convertView.
 */
package com.beltator.hindisongswithlyrics.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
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

public class AdapterCompose extends ArrayAdapter<String> {

    Context ctx;

    /**
     * The typeface, style resource and Handler stay null or zero until updateProperties sets them.
     */
    Typeface tf;

    int textAppearance;

    ArrayList<String> arr;

    Handler handle;

    public AdapterCompose(@NonNull Context context, int resource) {
        super(context, resource);

        ctx = context;
    }

    public AdapterCompose(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);

        ctx = context;
    }

    public AdapterCompose(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);

        ctx = context;
    }

    public AdapterCompose(@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects) {
        super(context, resource, textViewResourceId, objects);

        ctx = context;
    }

    public AdapterCompose(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);

        ctx = context;
        // The List must really be an ArrayList; any other List implementation makes this cast
        // throw ClassCastException.
        arr = (ArrayList<String>) objects;
    }

    public AdapterCompose(@NonNull Context context, int resource, @NonNull ArrayList<String> arr) {
        super(context, resource, arr);

        ctx = context;
        this.arr = arr;
    }

    public AdapterCompose(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
        super(context, resource, textViewResourceId, objects);

        ctx = context;
        arr = (ArrayList<String>) objects;
    }

    /**
     * Call before rows are shown: getCustomView uses tf, textAppearance and handle on every row.
     */
    public void updateProperties(Typeface tf, int textAppearance, Handler handle) {
        this.tf = tf;
        this.textAppearance = textAppearance;
        this.handle = handle;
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
     * Rows read the adapter's own items, which every constructor sets. ctx must be a
     * MainActivity.
     */
    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get the Layout for the row
        View row = inflater.inflate(R.layout.spin_font, parent, false);
        TextView tv;

        tv = (TextView) row.findViewById(R.id.tv);

        // getItem reads from the list held by ArrayAdapter, which is the same object that was
        // passed to the constructor.
        tv.setText(getItem(position));
        // The single-argument setTextAppearance exists from API 23; older versions need the
        // Context overload. textAppearance is a style resource id.
        if (Build.VERSION.SDK_INT >= 23) {
            tv.setTextAppearance(textAppearance);
        } else {
            tv.setTextAppearance(ctx, textAppearance);
        }
        tv.setTypeface(tf);
        tv.setTextColor(ctx.getResources().getColor(R.color.title_text));

        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message's what field carries the row index, so tapping the third row sends
                // what = 2. handle is null until updateProperties runs, so a tap before that
                // throws NullPointerException.
                handle.sendEmptyMessage(position);
            }
        });
        // The colours are read from MainActivity on every draw, so rows show a changed tvColor or
        // bgColor the next time the list redraws. The background is set on the text view only.
        tv.setTextColor(((MainActivity) ctx).tvColor);
        tv.setBackgroundColor(((MainActivity) ctx).bgColor);

        return row;
    }
}
