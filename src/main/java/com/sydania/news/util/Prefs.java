/*
 * Thin wrappers over the app's default SharedPreferences, fetched through the application context
 * on every call. Writes use apply, which updates memory at once and writes to disk in the
 * background. A read made right after a put in the same process therefore sees the new value.
 */
package com.sydania.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydania.news.App;

public final class Prefs {
    public static SharedPreferences getPrefs() {
        Context context = App.getAppContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean hasKey(String key) {
        SharedPreferences preferences = getPrefs();
        return preferences.contains(key);
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences preferences = getPrefs();
        return preferences.getString(key, defaultValue);
    }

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

    public static long getLong(String key, long defaultValue) {
        SharedPreferences preferences = getPrefs();
        return preferences.getLong(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = getPrefs();
        return preferences.getBoolean(key, defaultValue);
    }
}
