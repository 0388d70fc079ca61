package com.belronor.android.framework.utils;

import android.content.Context;

/**
 * Keeps the application context for helpers that have none passed in.
 */
public class ContextUtils {
    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }
}
