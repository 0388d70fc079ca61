package com.belronor.android.framework.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * The date at midnight of the same day; a date parsed without a year gets the current one.
     * Null stays null.
     */
    public static Date normalizeDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar parsed = Calendar.getInstance();
        parsed.setTime(date);
        Calendar result = Calendar.getInstance();
        result.clear();
        int year = parsed.get(Calendar.YEAR) == 1970 ? Calendar.getInstance().get(Calendar.YEAR) : parsed.get(Calendar.YEAR);
        result.set(year, parsed.get(Calendar.MONTH), parsed.get(Calendar.DAY_OF_MONTH));
        return result.getTime();
    }
}
