/*
 * Parses feed timestamps and formats times for display. parseTimestamp turns a string into epoch
 * milliseconds and falls back to the current time on null or bad input. formatRelativeBetween then
 * picks a seconds, minutes or hours string, or a full date from titleFormat beyond that range.
 * isWithinLastDay uses the same cutoff, and the remaining helpers build a local ISO timestamp, the
 * device's UTC offset and hour-and-minute values.
 */
package com.sydania.news.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.locale.LocaleManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", LocaleManager.INSTANCE.getLocale());
    private static final SimpleDateFormat isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", LocaleManager.INSTANCE.getLocale());
    private static final SimpleDateFormat titleFormat;

    static {
        isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Runs when the class loads, so App.getAppContext must already return a context before any
        // DateUtils member is first used.
        Context context = App.getAppContext();
        // The localized frn_at text is placed between quotes, so the pattern prints it literally
        // between the date and the time.
        String formatString = String.format("MMMM d, yyyy'%s'h:mm a z", context.getString(R.string.frn_at));
        titleFormat = new SimpleDateFormat(formatString, LocaleManager.INSTANCE.getLocale());
    }

    /**
     * The pattern follows the RFC 822 style "EEE, d MMM yyyy HH:mm:ss" plus a zone. It is parsed
     * with Locale.US so that English day and month names match on any device locale.
     */
    public static long parseTimestamp(String timestamp) {
        if (timestamp == null) {
            return System.currentTimeMillis();
        }

        String dateFormat = "EEE, d MMM yyyy HH:mm:ss ";

        // A Z anywhere in the string switches the zone part to a literal 'Z', and the time is then
        // read as UTC. Otherwise zzz parses a zone name such as GMT.
        if (timestamp.contains("Z")) {
            dateFormat += "'Z'";
        } else {
            dateFormat += "zzz";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {

            return sdf.parse(timestamp).getTime();
        } catch (ParseException e) {
            Log.e("DateUtils", "Error in Parsing date string");
            // Null or unparsable input yields the current time, so such an item lands in the
            // seconds range instead of failing.
            return System.currentTimeMillis();
        }
    }

    public static String formatTimestamp(String timestamp) {
        return formatRelative(parseTimestamp(timestamp));
    }

    public static String formatRelative(Date date) {
        return formatRelative(date.getTime());
    }

    public static String formatRelative(long timestamp) {
        long now = System.currentTimeMillis();
        return formatRelativeBetween(timestamp, now);
    }

    public static String formatRelativeBetween(long timestamp, long now) {
        // Uses the absolute difference, so future times are formatted like past ones.
        long delta = Math.abs(now - timestamp);

        Context context = App.getAppContext();
        Resources resources = context.getResources();

        if (delta < 60 * 1000) {
            int seconds = (int) (delta / 1000);
            return resources.getString(R.string.frn_second, seconds);
        } else if (delta < 60 * 60 * 1000) {
            int minutes = (int) (delta / (60 * 1000));
            return resources.getString(R.string.frn_minute, minutes);
        } else {
            int hours = (int) (delta / (60 * 60 * 1000));
            // hours is truncated, so anything under 25 hours still gets the hour string. 24 h 59
            // min gives 24, and only 25 h or more switches to the titleFormat date.
            if (hours <= 24) {
                return resources.getString(R.string.frn_hour, hours);
            } else {
                Date date = new Date(timestamp);
                return titleFormat.format(date);
            }
        }
    }

    public static boolean isWithinLastDay(String recordTimestamp) {
        long timestamp = DateUtils.parseTimestamp(recordTimestamp);
        return isWithinLastDay(timestamp);
    }

    public static boolean isWithinLastDay(Date date) {
        return isWithinLastDay(date.getTime());
    }

    public static boolean isWithinLastDay(long timestamp) {
        long now = System.currentTimeMillis();
        long delta = Math.abs(now - timestamp);
        // Uses the same cutoff as formatRelativeBetween: true for any difference under 25 hours,
        // past or future, which is exactly when relative text is shown.
        long deltaInHours = delta / (60 * 60 * 1000);
        return deltaInHours <= 24;
    }

    public static String nowIso() {
        Date now = Calendar.getInstance().getTime();
        // Formats in the device's default time zone, with no zone suffix.
        return isoFormat.format(now).toString();
    }

    public static String getTimeZoneOffset() {
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), LocaleManager.INSTANCE.getLocale());
        SimpleDateFormat offsetFormat = new SimpleDateFormat("Z");
        String offset = offsetFormat.format(mCalendar.getTime());
        // "-0500" becomes "-05:00". offsetFormat has no zone set, so the offset is the device
        // default's; the GMT calendar only supplies the instant.
        offset = offset.substring(0, 3) + ":" + offset.substring(3, 5);
        return offset;
    }

    public static long timeOfDayMillis(int hourOfDay, int minuteOfHour) {
        // The lenient calendar normalizes year, month and day 0 into a real date. Only the hour
        // and minute are read back, by getHourOfDay and getMinuteOfHour in the same default zone,
        // so 7 and 30 come back as 7 and 30.
        GregorianCalendar calendar = new GregorianCalendar(0, 0, 0, hourOfDay, minuteOfHour);
        return calendar.getTimeInMillis();
    }

    public static int getHourOfDay(long timeOfDayMillis) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeOfDayMillis);
        return calendar.get(GregorianCalendar.HOUR_OF_DAY);
    }

    public static int getMinuteOfHour(long timeOfDayMillis) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeOfDayMillis);
        return calendar.get(GregorianCalendar.MINUTE);
    }
}
