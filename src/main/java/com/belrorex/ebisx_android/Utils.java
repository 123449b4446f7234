package com.belrorex.ebisx_android;

import android.graphics.Bitmap;

// SKELETON: to be written in full.
public class Utils {
    public static byte[] decodeBitmap(Bitmap bmp) {
        return new byte[0];
    }
}
