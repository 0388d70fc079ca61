/*
 * Turns trimmed text into booleans, numbers and dates, and gives the caller's fallback instead of
 * throwing.
 */
package com.belronor.android.framework.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Lenient parsing of XML text: surrounding blanks are ignored, and text that does not parse gives
 * the default passed in (false for booleans, null for dates).
 */
public class ParseUtils {

    public static boolean parseBoolean(String text) {
        // Only "true" in any case counts: " TRUE " gives true, "yes" gives false.
        return text != null && Boolean.parseBoolean(text.trim());
    }

    public static int parseInt(String text, int defaultValue) {
        // Catching RuntimeException also covers the NullPointerException from trimming null text,
        // so null gives the default.
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * Float.parseFloat rejects a comma decimal, so "1,5" gives the default.
     */
    public static float parseFloat(String text, float defaultValue) {
        try {
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static Date parseDate(String text, DateFormat format) {
        // Checked first because the catch below only handles ParseException.
        if (text == null) {
            return null;
        }
        try {
            // A DateFormat is not thread-safe, so callers sharing one format are serialized on it.
            synchronized (format) {
                return format.parse(text.trim());
            }
        } catch (ParseException e) {
            return null;
        }
    }
}
