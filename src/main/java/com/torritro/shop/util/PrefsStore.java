/*
 * Wraps one SharedPreferences file for string and boolean reads and for boolean, long and string
 * writes. The constructor stores only the application context; the prefs field is assigned from
 * outside (AppConfig does so), and every get or put throws until it is set. Reads fall back to an
 * empty string or false, and writes use apply.
 */
package com.torritro.shop.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    Context context;
    public SharedPreferences prefs;

    PrefsStore(Context context) {
        // Keeping the application context avoids holding on to whichever Activity or Service
        // created the store.
        this.context = context.getApplicationContext();
    }

    static PrefsStore instance;


    /**
     * 读取 String，默认空串
     */
    public final String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * 读取 Boolean，默认 false
     */
    public final boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }


    /**
     * 保存 Boolean
     */
    public final void putBoolean(String key, Boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so
        // reads right after see the new value.
        editor.apply();
    }

    /**
     * 保存 Long
     */
    public final void putLong(String key, Long value) {
        // The Long is unboxed here, so a null value throws NullPointerException; putBoolean
        // behaves the same way.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 保存 String
     */
    public final void putString(String key, String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
