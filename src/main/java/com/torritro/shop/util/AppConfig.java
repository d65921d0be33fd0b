/*
 * Lazily creates one configuration object bound to the application context. On creation it reuses
 * or creates the shared PrefsStore, points it at a private SharedPreferences file, and publishes
 * it in the static prefs field. The static getters and setters all go through that field, so
 * getInstance must have run once before any of them, or prefs is null. Missing flags read as false
 * and a missing token as an empty string.
 */
package com.torritro.shop.util;

import android.content.Context;

import com.torritro.shop.WkdApplication;

public final class AppConfig {
    private static AppConfig instance;
    public static PrefsStore prefs;

    /**
     * Synchronized so that concurrent first calls construct only one instance and one preferences
     * binding.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(WkdApplication.getInstance());
        }
        return instance;
    }

    private AppConfig(Context context) {
        // An existing PrefsStore is kept, but its prefs field is pointed at this file either way.
        if (PrefsStore.instance == null) {
            PrefsStore.instance = new PrefsStore(context);
        }
        PrefsStore store = PrefsStore.instance;
        AppConfig.prefs = store;
        String name = "DB_WKD_CONFIG" + "_1";
        // The file name resolves to "DB_WKD_CONFIG_1", opened private to this app.
        store.prefs = store.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void saveToken(String value) {
        prefs.putString("KEY_TOKEN", value);
    }

    public static void setNotificationEnabled(boolean isEnabled) {
        prefs.putBoolean("KEY_NOTIFICATION", isEnabled);
    }

    public static void setOrderAutoPlay(boolean isEnabled) {
        prefs.putBoolean("KEY_ORDER_AUTO_PLAY", isEnabled);
    }

    public static boolean isNotificationEnabled() {
        return prefs.getBoolean("KEY_NOTIFICATION");
    }

    public static boolean isOrderAutoPlay() {
        return prefs.getBoolean("KEY_ORDER_AUTO_PLAY");
    }

    public static String getToken() {
        return prefs.getString("KEY_TOKEN");
    }

    /**
     * No setter for KEY_ISINITED exists in this class, so it reads false until some other code
     * writes that key.
     */
    public static boolean isInited() {
        return prefs.getBoolean("KEY_ISINITED");
    }
}
