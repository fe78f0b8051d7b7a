/*
 * Builds the text-styling step of the picture message flow: a styled text view sits over the
 * cropped picture, and a panel of spinners picks font, size, text colour, shadow colour and
 * alignment. All choices are read from and written back to `activity.memeObj`, which the activity
 * holds across steps. `onCreateView` runs `storeContext` (activity and adapters), then
 * `storeUIHandles` (views), then `assignUIListeners`, then `formatUI`. `formatUI` needs both the
 * adapters and the views, so it must come last; it restores earlier choices so that returning to
 * this screen shows them again. Proceed records the text view's position, width and size, then
 * adds the image step on top.
 */
package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.adapter.AdapterFont;
import com.beltator.hindisongswithlyrics.adapter.AdapterFontColor;
import com.beltator.hindisongswithlyrics.adapter.AdapterSizePoint;
import com.beltator.hindisongswithlyrics.adapter.AdapterTextAlignment;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;
import com.beltator.hindisongswithlyrics.ui.ResizeTextView;
import com.beltator.hindisongswithlyrics.util.MLog;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the shared lifecycle contract whose four setup methods `onCreateView` calls in a
 * fixed order.
 */
public class FragmentPictureMessageFont extends Fragment implements ZCActivityLifecycle {

    public static String NAME = "picturemessage_font";
    public static int IMG_PREFIX = 3000;
    public LinearLayout llFont;
    public TextView tvSizeLabel, tvFontLabel, tvFontColorLabel, tvShadowColorLabel, tvAlignmentLabel, tvFontClose;
    Button butFont;
    View v;
    ImageView ivCropped;
    RelativeLayout rlCont;
    LinearLayout llMenuBotText;
    Spinner spinFont, spinFontColor, spinShadowColor, spinAlignment, spinSize;
    Button butSaveFont, butProceed;
    ScrollView scFont;
    MainActivity activity;
    /**
     * The lists back the spinners' adapters, so a spinner position indexes straight into the
     * matching list when the choices are saved or restored.
     */
    ArrayList<String> arrFont, arrColor, arrAlignment, arrSize;
    AdapterFont adpFont;
    AdapterFontColor adpFontColor;
    AdapterTextAlignment adpAlign;
    AdapterSizePoint adpSize;
    ResizeTextView tvImg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated first because `storeUIHandles` looks every control up inside `v`.
        v = inflater.inflate(R.layout.fragment_picturemessage_font, container, false);

        // `mkdir` only creates the last path segment and its false result is ignored, so the
        // directory exists afterwards only if its parent already did.
        File myFile = new File(Globals.STORAGE_PATH);
        if (!myFile.exists()) {
            myFile.mkdir();
        }
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        if (Build.VERSION.SDK_INT >= 21) {
            v.setBackgroundColor(activity.bgColor);
        } else {
            v.setBackgroundColor(activity.bgColor);
        }

        // Logs the checkout step with the currently chosen font name, and only when a message
        // object exists.
        if (activity.memeObj != null) {
            Bundle b = new Bundle();
            b.putString("checkout_option", activity.memeObj.tfString);
            b.putString("checkout_step", "Font");
            activity.mFirebaseAnalytics.logEvent("checkout_progress", b);
        }

        return v;
    }

    /**
     * `formatUI` put the step-4 title on screen, so the step-3 title is put back as this fragment
     * leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity.tvTitle.setText("(3/5) Crop/Zoom Picture");
    }

    /**
     * Must run before `formatUI`, which attaches these adapters to the spinners; `activity` is
     * also read by every other method here.
     */
    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();


        // List order defines spinner positions: the save handler reads `arrFont.get(position)` and
        // `formatUI` searches this list to reselect a saved font.
        arrFont = new ArrayList<String>();
        arrFont.add(Globals.FONT_ECZAR);
        arrFont.add(Globals.FONT_INKNUT);
        arrFont.add(Globals.FONT_NOTO_SANS);
        arrFont.add(Globals.FONT_KALAM);
        arrFont.add(Globals.FONT_MODAK);
        arrFont.add(Globals.FONT_ROZHA);
        arrFont.add(Globals.FONT_TEKO);
        arrFont.add(Globals.FONT_TILLANA);
        arrFont.add(Globals.FONT_YATRA);
        adpFont = new AdapterFont(activity.context, android.R.layout.simple_dropdown_item_1line, arrFont);

        // Colours are stored as decimal strings of their ARGB ints and parsed back with
        // `Integer.valueOf` or `parseInt`; for example `Color.BLACK` becomes "-16777216", and
        // negative values parse fine. The same list and adapter serve both the text and shadow
        // colour spinners.
        arrColor = new ArrayList<>();
        arrColor.add(String.valueOf(Color.BLACK));
        arrColor.add(String.valueOf(Color.BLUE));
        arrColor.add(String.valueOf(Color.CYAN));
        arrColor.add(String.valueOf(Color.DKGRAY));
        arrColor.add(String.valueOf(Color.GRAY));
        arrColor.add(String.valueOf(Color.GREEN));
        arrColor.add(String.valueOf(Color.LTGRAY));
        arrColor.add(String.valueOf(Color.MAGENTA));
        arrColor.add(String.valueOf(Color.RED));
        arrColor.add(String.valueOf(Color.WHITE));
        arrColor.add(String.valueOf(Color.YELLOW));
        adpFontColor = new AdapterFontColor(activity.context, android.R.layout.simple_dropdown_item_1line, arrColor);

        // These three strings are the only values the alignment checks in the save handler and in
        // `formatUI` recognise.
        arrAlignment = new ArrayList<>();
        arrAlignment.add("Left");
        arrAlignment.add("Center");
        arrAlignment.add("Right");
        adpAlign = new AdapterTextAlignment(activity.context, android.R.layout.simple_dropdown_item_1line, arrAlignment);
    }

    @Override
    public void storeUIHandles() {
        ivCropped = (ImageView) v.findViewById(R.id.ivCropped);
        rlCont = (RelativeLayout) v.findViewById(R.id.rlCont);
        llFont = (LinearLayout) v.findViewById(R.id.llFont);
        llMenuBotText = (LinearLayout) v.findViewById(R.id.llMenuBotText);
        butFont = (Button) v.findViewById(R.id.butFont);
        butSaveFont = (Button) v.findViewById(R.id.butSaveFont);
        butProceed = (Button) v.findViewById(R.id.butProceed);
        tvImg = (ResizeTextView) v.findViewById(R.id.tvImg);
        tvSizeLabel = (TextView) v.findViewById(R.id.tvSizeLabel);
        tvFontLabel = (TextView) v.findViewById(R.id.tvFontLabel);
        tvFontColorLabel = (TextView) v.findViewById(R.id.tvFontColorLabel);
        tvShadowColorLabel = (TextView) v.findViewById(R.id.tvShadowColorLabel);
        tvAlignmentLabel = (TextView) v.findViewById(R.id.tvAlignmentLabel);
        tvFontClose = (TextView) v.findViewById(R.id.tvFontClose);
        spinFont = (Spinner) v.findViewById(R.id.spinFont);
        spinSize = (Spinner) v.findViewById(R.id.spinSize);
        spinAlignment = (Spinner) v.findViewById(R.id.spinAlignment);
        spinFontColor = (Spinner) v.findViewById(R.id.spinFontColor);
        spinShadowColor = (Spinner) v.findViewById(R.id.spinShadowColor);
        scFont = (ScrollView) v.findViewById(R.id.scFont);
    }

    @Override
    public void assignUIListeners() {
        butProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        butFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every button click in this class logs a SELECT_CONTENT event whose content type
                // names the action.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_font_setting_clicked");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                // Converts the view's pixel text size to sp by dividing by `scaledDensity`; for
                // example, 48px at 2.0 gives 24sp.
                float scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
                float fontSizePx = tvImg.getTextSize();
                float fontSizeSp = fontSizePx / scaledDensity;
                MLog.log("Current Text Size: "+fontSizeSp);
                // The size list is rebuilt on each opening of the panel: 8, 10 … 58, which is 26
                // even values. The save handler uses this list, so it depends on this click having
                // happened first.
                arrSize = new ArrayList<String>();
                for (int i=8; i<60; i+=2) {
                    arrSize.add(""+i);
                }
                adpSize = new AdapterSizePoint(activity.context, android.R.layout.simple_dropdown_item_1line, arrSize);
                spinSize.setAdapter(adpSize);

                // A saved size takes priority over the view's current size. Matching compares the
                // truncated int as a string, so 24 selects index 8, since (24-8)/2 is 8. An odd
                // value such as 21 matches nothing, and the spinner stays on its first item, "8".
                if (activity.memeObj.tfSize>0) {
                    for (int i=0; i<arrSize.size(); i++) {
                        MLog.log("Comparing sizes: "+arrSize.get(i)+","+fontSizeSp);
                        if (arrSize.get(i).trim().equals(""+(int)activity.memeObj.tfSize)) {
                            spinSize.setSelection(i);
                            break;
                        }
                    }
                } else {
                    for (int i=0; i<arrSize.size(); i++) {
                        MLog.log("Comparing sizes: "+arrSize.get(i)+","+fontSizeSp);
                        if (arrSize.get(i).toLowerCase().trim().equals(""+(int)fontSizeSp)) {
                            spinSize.setSelection(i);
                            break;
                        }
                    }
                }

                llFont.setVisibility(View.VISIBLE);
            }
        });

        tvFontClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llFont.setVisibility(View.GONE);
            }
        });

        butSaveFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_font_setting_saved");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                // Each setting is read by spinner position from its backing list, stored on
                // `memeObj` for later steps and applied to `tvImg` at once so the preview updates.
                int ix = spinFont.getSelectedItemPosition();
                // The asset file name is the lowercased font entry plus ".ttf", so the font files
                // in assets must use exactly that lowercased name.
                String tfString = arrFont.get(ix).toLowerCase();
                activity.memeObj.tfString = tfString;
                activity.memeObj.tfText = Typeface.createFromAsset(activity.getAssets(), activity.memeObj.tfString+".ttf");
                tvImg.setTypeface(activity.memeObj.tfText);

                llFont.setVisibility(View.GONE);

                int ixSize = spinSize.getSelectedItemPosition();
                // The size string is parsed twice: as an int for `memeObj` and as a float sp value
                // for the view.
                activity.memeObj.tfSize = Integer.valueOf(arrSize.get(ixSize));
                tvImg.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.valueOf(arrSize.get(ixSize)));

                int ixTextColor = spinFontColor.getSelectedItemPosition();
                activity.memeObj.textColor = Integer.valueOf(arrColor.get(ixTextColor));
                tvImg.setTextColor(activity.memeObj.textColor);

                int ixShadow = spinShadowColor.getSelectedItemPosition();
                activity.memeObj.textShadowColor = Integer.valueOf(arrColor.get(ixShadow));
                // Shadow blur radius is 5 with a 2,2 offset; `formatUI` uses the same values when
                // restoring, so both places must change together.
                tvImg.setShadowLayer(5, 2, 2, activity.memeObj.textShadowColor);

                int ixAlign = spinAlignment.getSelectedItemPosition();
                activity.memeObj.textAlign = arrAlignment.get(ixAlign);
                MLog.log("Text Align: "+activity.memeObj.textAlign);
                // The three checks are independent; a value other than the three listed strings
                // leaves the gravity unchanged.
                if (activity.memeObj.textAlign.equals("Left")) {
                    tvImg.setGravity(Gravity.LEFT);
                }
                if (activity.memeObj.textAlign.equals("Right")) {
                    tvImg.setGravity(Gravity.RIGHT);
                }
                if (activity.memeObj.textAlign.equals("Center")) {
                    tvImg.setGravity(Gravity.CENTER);
                }
            }
        });

        butProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "picture_message_font_proceed");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
                activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                // A new `PointF` is created on each press, so the stored position is a snapshot of
                // the text view's current placement, which `formatUI` reapplies on return.
                activity.memeObj.posTv = new PointF();
                activity.memeObj.posTv.x = tvImg.getX();
                activity.memeObj.posTv.y = tvImg.getY();
                activity.memeObj.widthTv = tvImg.getWidth();

                // The size passed on is read back from the view and converted to sp rather than
                // taken from the spinner, so it matches what is actually displayed. It may be
                // fractional, which the size matching above truncates.
                float scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
                float fontSizePx = tvImg.getTextSize();
                float fontSizeSp = fontSizePx / scaledDensity;
                activity.memeObj.tfSize = fontSizeSp;

                MLog.log("Saving x = "+activity.memeObj.posTv.x+", y = "+activity.memeObj.posTv.y);

                // Adds, rather than replaces, the image step and puts it on the back stack, so
                // going back returns here and `formatUI` runs again with the saved values.
                activity.fragMgr.beginTransaction()
                        .add(R.id.flMain, new FragmentPictureMessageImg(), FragmentPictureMessageImg.NAME)
                        .addToBackStack(FragmentPictureMessageImg.NAME)
                        .commit();
            }
        });
    }

    /**
     * Reads `memeObj` without a null check (picture, message, colours, alignment), so the activity
     * must have filled it before this step is shown.
     */
    @Override
    public void formatUI() {

        if (Build.VERSION.SDK_INT >= 21) {
            llFont.setBackgroundColor(activity.bgColor);
        } else {
            llFont.setBackgroundColor(activity.bgColor);
        }
        activity.tvTitle.setText("(4/5) Adjust Text");

        // Shows the picture chosen in earlier steps behind the text.
        ivCropped.setImageBitmap(activity.memeObj.bmpPicture);

        // API 23 added the single-argument `setTextAppearance`; older devices need the overload
        // that takes a context. The colour and typeface are set afterwards so they override the
        // appearance's values.
        if (Build.VERSION.SDK_INT >= 23)
            butProceed.setTextAppearance(activity.textAppearance);
        else
            butProceed.setTextAppearance(activity.context, activity.textAppearance);
        butProceed.setTextColor(activity.getResources().getColor(R.color.white));
        butProceed.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= 23)
            butFont.setTextAppearance(activity.textAppearance);
        else
            butFont.setTextAppearance(activity.context, activity.textAppearance);
        butFont.setTextColor(activity.getResources().getColor(R.color.white));
        butFont.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= 23)
            butSaveFont.setTextAppearance(activity.textAppearance);
        else
            butSaveFont.setTextAppearance(activity.context, activity.textAppearance);
        butSaveFont.setTextColor(activity.getResources().getColor(R.color.white));
        butSaveFont.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= 23)
            tvFontLabel.setTextAppearance(activity.textAppearance);
        else
            tvFontLabel.setTextAppearance(activity.context, activity.textAppearance);
        tvFontLabel.setTextColor(activity.tvColor);
        tvFontLabel.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= 23)
            tvAlignmentLabel.setTextAppearance(activity.textAppearance);
        else
            tvAlignmentLabel.setTextAppearance(activity.context, activity.textAppearance);
        tvAlignmentLabel.setTextColor(activity.tvColor);
        tvAlignmentLabel.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= 23)
            tvFontColorLabel.setTextAppearance(activity.textAppearance);
        else
            tvFontColorLabel.setTextAppearance(activity.context, activity.textAppearance);
        tvFontColorLabel.setTextColor(activity.tvColor);
        tvFontColorLabel.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= 23)
            tvShadowColorLabel.setTextAppearance(activity.textAppearance);
        else
            tvShadowColorLabel.setTextAppearance(activity.context, activity.textAppearance);
        tvShadowColorLabel.setTextColor(activity.tvColor);
        tvShadowColorLabel.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= 23)
            tvSizeLabel.setTextAppearance(activity.textAppearance);
        else
            tvSizeLabel.setTextAppearance(activity.context, activity.textAppearance);
        tvSizeLabel.setTextColor(activity.tvColor);
        tvSizeLabel.setTypeface(activity.tfNormal);

        if (Build.VERSION.SDK_INT >= 23)
            tvFontClose.setTextAppearance(activity.textAppearance);
        else
            tvFontClose.setTextAppearance(activity.context, activity.textAppearance);
        tvFontClose.setTextColor(activity.tvColor);
        tvFontClose.setTypeface(activity.tfNormal);

        tvImg.setText(activity.memeObj.msg);

        // Both colour spinners share one adapter because they offer the same list.
        spinFont.setAdapter(adpFont);
        spinFontColor.setAdapter(adpFontColor);
        spinShadowColor.setAdapter(adpFontColor);
        spinAlignment.setAdapter(adpAlign);

        // A font is restored only when a typeface was saved earlier; the match against `arrFont`
        // ignores case and surrounding spaces, because the saved name is stored lowercased.
        if (activity.memeObj.tfText!=null) {
            tvImg.setTypeface(activity.memeObj.tfText);
            for (int i=0; i<arrFont.size(); i++) {
                if (arrFont.get(i).toLowerCase().trim().equals(activity.memeObj.tfString.toLowerCase().trim())) {
                    spinFont.setSelection(i);
                    break;
                }
            }
        }

        // Selects the spinner item whose parsed colour equals the saved one. If none matches, the
        // view's colour and the spinner's selection are left as they were.
        for (int i=0; i<arrColor.size(); i++) {
            int clr = Integer.parseInt(arrColor.get(i));
            MLog.log("Comparing... "+clr+","+activity.memeObj.textColor);
            if (clr==activity.memeObj.textColor) {
                tvImg.setTextColor(clr);
                spinFontColor.setSelection(i);
                break;
            }
        }

        for (int i=0; i<arrColor.size(); i++) {
            int clr = Integer.parseInt(arrColor.get(i));
            if (clr==activity.memeObj.textShadowColor) {
                tvImg.setShadowLayer(5, 2, 2, clr);
                spinShadowColor.setSelection(i);
                break;
            }
        }
        // A size of zero or less means none was saved, so the size from the layout is kept.
        if (activity.memeObj.tfSize>0) {
            tvImg.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.memeObj.tfSize);
        }

        if (activity.memeObj.textAlign.equals("Left")) {
            tvImg.setGravity(Gravity.LEFT);
        }
        if (activity.memeObj.textAlign.equals("Right")) {
            tvImg.setGravity(Gravity.RIGHT);
        }
        if (activity.memeObj.textAlign.equals("Center")) {
            tvImg.setGravity(Gravity.CENTER);
        }

        // The container and the dotted border are set on each setup, before any saved position is
        // applied.
        tvImg.updateContainer(rlCont);
        tvImg.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dotted_border));

        // `posTv` is null on the first visit and is set only by Proceed; the coordinates are
        // truncated to ints before being applied.
        if (activity.memeObj.posTv!=null) {
            tvImg.setX((int)activity.memeObj.posTv.x);
            tvImg.setY((int)activity.memeObj.posTv.y);
            tvImg.setWidth((int)activity.memeObj.widthTv);
        }

        // Posted so the scroll runs after layout. Before layout the ScrollView has no measured
        // content to scroll to the bottom of.
        scFont.post(new Runnable() {
            @Override
            public void run() {
                scFont.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

}
