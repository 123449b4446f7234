/*
 * Static helpers that keep one unread-message count as an int in the "chat_prefs" preferences,
 * reading 0 when nothing is stored and writing with apply.
 */
package com.belrorex.ebisx_android;

import android.content.Context;
import android.content.SharedPreferences;

public class UnreadPrefs {
    private static final String PREF = "chat_prefs";
    private static final String KEY_UNREAD = "unread_count";

    public static int get(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return sp.getInt(KEY_UNREAD, 0);
    }

    public static void set(Context c, int value) {
        SharedPreferences sp = c.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_UNREAD, value).apply();
    }

    /**
     * Reads the count, then writes the sum; a negative by lowers the count, and nothing keeps it
     * at or above zero.
     */
    public static void increment(Context c, int by) {
        set(c, get(c) + by);
    }

    public static void clear(Context c) {
        set(c, 0);
    }
}
