/*
 * Adapter for a colour picker whose items are Android colour ints stored as decimal strings. Each
 * row gets a fixed English name by comparing the item with String.valueOf of each
 * android.graphics.Color constant. The row is then coloured with MainActivity's current tvColor
 * and bgColor. The spinner's selected view and its drop-down rows both come from getCustomView.
 */
package com.beltator.hindisongswithlyrics.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class AdapterFontColor extends ArrayAdapter<String> {

    Context ctx;

    /**
     * This is the same list handed to ArrayAdapter; getCustomView indexes it directly by position.
     */
    ArrayList<String> arr;

    public AdapterFontColor(@NonNull Context context, int resource, @NonNull ArrayList<String> arr) {
        super(context, resource, arr);

        ctx = context;
        this.arr = arr;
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

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get the Layout for the row
        View row = inflater.inflate(R.layout.spin_font, parent, false);
        TextView tv;

        tv = (TextView) row.findViewById(R.id.tv);

        // Integer.valueOf parses the signed decimal form, for example "-65536" for Color.RED
        // (0xFFFF0000). An item that is not a number throws NumberFormatException.
        tv.setTextColor(Integer.valueOf(arr.get(position)));
        tv.setBackgroundColor(Color.GRAY);

        // Matching uses exact string equality, so a value with no matching Color constant, or one
        // written another way such as hex, gets no name.
        if (arr.get(position).equals(String.valueOf(Color.BLACK))) {
            tv.setText("Black");
        }
        if (arr.get(position).equals(String.valueOf(Color.BLUE))) {
            tv.setText("Blue");
        }
        if (arr.get(position).equals(String.valueOf(Color.CYAN))) {
            tv.setText("Cyan");
        }
        if (arr.get(position).equals(String.valueOf(Color.DKGRAY))) {
            tv.setText("Dark Gray");
        }
        if (arr.get(position).equals(String.valueOf(Color.GRAY))) {
            tv.setText("Gray");

            // Gray entries also get a black shadow with radius 2, offset 1 pixel right and 1 pixel
            // down.
            tv.setShadowLayer(2, 1, 1, Color.BLACK);
        }
        if (arr.get(position).equals(String.valueOf(Color.GREEN))) {
            tv.setText("Green");
        }
        if (arr.get(position).equals(String.valueOf(Color.LTGRAY))) {
            tv.setText("Light Gray");
        }
        if (arr.get(position).equals(String.valueOf(Color.MAGENTA))) {
            tv.setText("Magenta");
        }
        if (arr.get(position).equals(String.valueOf(Color.RED))) {
            tv.setText("Red");
        }
        if (arr.get(position).equals(String.valueOf(Color.WHITE))) {
            tv.setText("White");
        }
        if (arr.get(position).equals(String.valueOf(Color.YELLOW))) {
            tv.setText("Yellow");
        }
        // These MainActivity colours are applied last, so they are the colours the row finally
        // shows.
        tv.setTextColor(((MainActivity) ctx).tvColor);
        row.setBackgroundColor(((MainActivity) ctx).bgColor);

        return row;
    }
}
