// Stand-in for the Verve ad SDK's logger: writes to the Android log.
package com.garrotor.advert;

import android.util.Log;

public final class VerveLogger {
    private static final String TAG = "VerveAdSDK";

    private VerveLogger() { }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
