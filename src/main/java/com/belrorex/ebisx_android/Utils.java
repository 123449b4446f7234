package com.belrorex.ebisx_android;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Printer helpers.
 */
public class Utils {
    /**
     * The ESC/POS raster image command (GS v 0, normal size) for a bitmap: the 8-byte header with
     * the row width in bytes and the height in dots (low byte first), then one bit per pixel, rows
     * top to bottom, the leftmost pixel in the high bit; a bit is set for an opaque pixel darker
     * than mid grey.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] out = new byte[8 + rowBytes * height];
        out[0] = 0x1D;
        out[1] = 0x76;
        out[2] = 0x30;
        out[3] = 0x00;
        out[4] = (byte) (rowBytes & 0xFF);
        out[5] = (byte) ((rowBytes >> 8) & 0xFF);
        out[6] = (byte) (height & 0xFF);
        out[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = bmp.getPixel(x, y);
                int grey = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
                if (Color.alpha(c) >= 128 && grey < 128) {
                    out[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
