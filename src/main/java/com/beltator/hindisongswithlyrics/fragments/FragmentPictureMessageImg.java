package com.beltator.hindisongswithlyrics.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.beltator.hindisongswithlyrics.R;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.globals.MemeObject;
import com.beltator.hindisongswithlyrics.globals.ZCActivityLifecycle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Step 5 of 5 of the picture message flow. It draws the message on the picture as
 * FragmentPictureMessageFont left it in activity.memeObj, keeps the result in bmpMessage (memeObj.bmp
 * stays the chosen picture that steps 2 and 3 read), shows it and shares it as a PNG through the
 * FileProvider, as FragmentDetails shares a picture.
 */
public class FragmentPictureMessageImg extends Fragment implements ZCActivityLifecycle {

    public static String NAME = "picturemessage_img";
    View v;
    ImageView iv;
    Button butShare;
    MainActivity activity;
    Bitmap bmpMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_picturemessage_img, container, false);
        storeContext();
        storeUIHandles();
        assignUIListeners();
        formatUI();
        v.setBackgroundColor(activity.bgColor);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity.tvTitle.setText("(4/5) Adjust Text");
    }

    @Override
    public void storeContext() {
        activity = (MainActivity) getActivity();
    }

    @Override
    public void storeUIHandles() {
        iv = (ImageView) v.findViewById(R.id.iv);
        butShare = (Button) v.findViewById(R.id.butShare);
    }

    @Override
    public void assignUIListeners() {
        butShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri imageUri = getShareUri(bmpMessage);
                if (imageUri == null) {
                    return;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Picture"));
            }
        });
    }

    @Override
    public void formatUI() {
        activity.tvTitle.setText("(5/5) Share Picture");

        if (Build.VERSION.SDK_INT >= 23)
            butShare.setTextAppearance(activity.textAppearance);
        else
            butShare.setTextAppearance(activity.context, activity.textAppearance);
        butShare.setTextColor(activity.getResources().getColor(R.color.white));
        butShare.setTypeface(activity.tfNormal);

        // Step 4 stays in the container below this one. posTv and widthTv were read from its
        // tvImg in rlCont coordinates, so its ivCropped tells where the picture was shown.
        RectF shown = new RectF(0, 0, activity.memeObj.bmpPicture.getWidth(), activity.memeObj.bmpPicture.getHeight());
        int padding = 0;
        FragmentPictureMessageFont font = (FragmentPictureMessageFont) activity.fragMgr.findFragmentByTag(FragmentPictureMessageFont.NAME);
        if (font != null && font.ivCropped != null && font.ivCropped.getDrawable() != null && font.ivCropped.getWidth() > 0) {
            shown = new RectF(font.ivCropped.getDrawable().getBounds());
            font.ivCropped.getImageMatrix().mapRect(shown);
            shown.offset(font.ivCropped.getLeft() + font.ivCropped.getPaddingLeft(), font.ivCropped.getTop() + font.ivCropped.getPaddingTop());
            padding = font.tvImg.getPaddingLeft();
        }
        bmpMessage = drawMessage(activity.memeObj, shown,
                activity.getResources().getDisplayMetrics().scaledDensity, padding);
        iv.setImageBitmap(bmpMessage);
    }

    /**
     * Draws m.msg on a copy of m.bmpPicture as step 4 showed it. shown is the rectangle, in the
     * view pixels of step 4's rlCont, where the picture was drawn; posTv and widthTv are in the
     * same space and tfSize is in sp, so all of them are scaled by bitmap width / shown width.
     * padding is tvImg's padding in view pixels; the text starts inside it.
     */
    public static Bitmap drawMessage(MemeObject m, RectF shown, float scaledDensity, int padding) {
        Bitmap out = m.bmpPicture.copy(Bitmap.Config.ARGB_8888, true);
        float scale = out.getWidth() / shown.width();

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(m.tfText);
        paint.setTextSize(m.tfSize * scaledDensity * scale);
        paint.setColor(m.textColor);
        // The same radius 5 and 2,2 offset that step 4 gives tvImg, in bitmap pixels.
        paint.setShadowLayer(5 * scale, 2 * scale, 2 * scale, m.textShadowColor);

        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        if (m.textAlign.equals("Center")) {
            align = Layout.Alignment.ALIGN_CENTER;
        }
        if (m.textAlign.equals("Right")) {
            align = Layout.Alignment.ALIGN_OPPOSITE;
        }
        int width = Math.max(1, (int) Math.ceil((m.widthTv - 2 * padding) * scale));
        StaticLayout layout = new StaticLayout(m.msg, paint, width, align, 1f, 0f, true);

        Canvas canvas = new Canvas(out);
        canvas.translate((m.posTv.x + padding - shown.left) * scale, (m.posTv.y + padding - shown.top) * scale);
        layout.draw(canvas);
        return out;
    }

    /**
     * Saves the bitmap as PNG in the app's external pictures folder, named like
     * FragmentDetails.getBitmapFromDrawable names it, and returns its FileProvider Uri, or null on
     * an I/O error.
     */
    Uri getShareUri(Bitmap bmp) {
        try {
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    activity.getString(activity.getApplicationInfo().labelRes).replace(" ", "") + Calendar.getInstance().getTimeInMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
