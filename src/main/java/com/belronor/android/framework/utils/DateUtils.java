package com.belronor.android.framework.utils;

import android.content.Context;
import android.text.format.DateFormat;

public class DateUtils {

    /**
     * The pattern of the 12 or 24 hour string resource, as the device's clock is set.
     */
    public static String getTimePattern(int pattern12ResId, int pattern24ResId, Context context) {
        return context.getString(DateFormat.is24HourFormat(context) ? pattern24ResId : pattern12ResId);
    }
}
