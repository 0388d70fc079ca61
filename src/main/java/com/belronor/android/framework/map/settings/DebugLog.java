/*
 * Holds a static switch that debug and info check on every call, set by init from a flag or the
 * app's build. Warnings and errors go straight to the platform log.
 */
package com.belronor.android.framework.map.settings;

import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The framework's log. Debug and info lines are written only while enabled; warnings and errors
 * always.
 */
public class DebugLog {
    /**
     * Public and mutable, so callers can change verbosity after init; it starts false, so debug
     * and info are silent before init runs.
     */
    public static boolean enabled;
    public static int googlePlayServicesVersion;

    public static void init(ApplicationInfo info, boolean debug) {
        // Either the flag or a debuggable build turns logging on, so a release build given false
        // stays quiet for debug and info.
        enabled = debug || (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    /**
     * Alias of debug, so it follows the same enabled switch.
     */
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
