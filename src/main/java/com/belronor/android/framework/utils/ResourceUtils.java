package com.belronor.android.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns the image file names of the XML configs into drawable resources of the app.
 */
public class ResourceUtils {

    /**
     * A file name becomes a resource name: "LegendsRadar-US.png" gives "legendsradar_us".
     */
    public static String normalize(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = fileName.trim();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * The drawable of that name in the app, or defaultResId when there is none.
     */
    public static int resolveLogo(String name, Context context, int defaultResId) {
        if (TextUtils.isEmpty(name)) {
            return defaultResId;
        }
        int id = context.getResources().getIdentifier(normalize(name), "drawable", context.getPackageName());
        return id == 0 ? defaultResId : id;
    }
}
