package com.belronor.android.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Null-safe equality and hashing, and the string helpers of the settings.
 */
public class StringUtils {

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return equal(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return equal(a, b);
    }

    public static int hash(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    /**
     * Makes a value safe to pass as a URL parameter.
     */
    public static String encode(String value) {
        try {
            return value == null ? null : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Removes separator plus the first matching suffix, ignoring case: ("wind_mph", "_", {"mph",
     * "kph"}) gives "wind". A name without one of the suffixes comes back unchanged.
     */
    public static String removeSuffix(String name, String separator, String[] suffixes) {
        if (name != null) {
            for (String suffix : suffixes) {
                String ending = separator + suffix;
                if (name.length() > ending.length() && name.toLowerCase().endsWith(ending.toLowerCase())) {
                    return name.substring(0, name.length() - ending.length());
                }
            }
        }
        return name;
    }
}
