package com.sydania.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydania.news.App;

/**
 * Thin wrappers over the app's default SharedPreferences.
 */
public final class Prefs {
    public static SharedPreferences getPrefs() {
        Context context = App.getAppContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean hasKey(String key) {
        SharedPreferences preferences = getPrefs();
        return preferences.contains(key);
    }

    /**
     * The second argument is the value returned when the key is absent, not a key.
     */
    public static String getString2(String key, String defaultKey) {
        SharedPreferences preferences = getPrefs();
        return preferences.getString(key, defaultKey);
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so an immediate read
     * already sees the value.
     */
    public static void putString(String key, String value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong2(String key, long defaultKey) {
        SharedPreferences preferences = getPrefs();
        return preferences.getLong(key, defaultKey);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean2(String key, boolean defaultValue) {
        SharedPreferences preferences = getPrefs();
        return preferences.getBoolean(key, defaultValue);
    }
}
