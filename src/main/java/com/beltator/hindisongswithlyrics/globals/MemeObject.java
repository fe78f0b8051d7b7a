/*
 * Plain mutable holder whose public fields carry a message, a picture given as a URL or a bitmap,
 * the text's typeface, size, colours, alignment, position and width, and a second bitmap.
 */
package com.beltator.hindisongswithlyrics.globals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;

public class MemeObject {
    public String msg = "";
    public String pictureUrl = "";
    public Bitmap bmpPicture = null;
    public Typeface tfText;
    public String tfString;
    public float tfSize = 0;
    public int textColor = Color.WHITE;
    public int textShadowColor = Color.BLACK;
    public String textAlign = "Left";
    public PointF posTv = null;
    public float widthTv = 0;
    public Bitmap bmp = null;
}
