package com.pelvefen.cashtocode.util;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtils {

    private static final String LOG_TAG = TimeUtils.class.getSimpleName();
    private static final int SECONDS_IN_MILLISECONDS = 1000;
    private static final int HOUR_IN_MINUTES = 60;

    private TimeUtils() {
    }

    /**
     * The multiplication is done in long, so large second counts do not overflow as they would in
     * int.
     */
    public static long msFromSeconds(long seconds) {
        return SECONDS_IN_MILLISECONDS * seconds;
    }

    private static long msFromMinutes(long minutes) {
        // HOUR_IN_MINUTES is also used here as seconds per minute; for example, 2 minutes gives
        // 120 seconds, which is 120000 ms.
        return msFromSeconds(HOUR_IN_MINUTES * minutes);
    }

    public static long msFromHours(long hours) {
        // For example, 2 hours gives 120 minutes, which is 7200000 ms.
        return msFromMinutes(HOUR_IN_MINUTES * hours);
    }

    public static int getCurrentTimeInSeconds() {
        // The int cast holds epoch seconds only up to Integer.MAX_VALUE (2147483647).
        return (int) (System.currentTimeMillis() / SECONDS_IN_MILLISECONDS);
    }

    /**
     * Converts the given day as an ISO 8601 String to a date String
     * that follows the locale's format for dates.
     * @param dayToConvert The day to be converted as a String
     * @param context The Context
     * @return The date String, an empty String if dayToConvert was empty,
     *         or dayToConvert unchanged if it could not be parsed
     */
    public static String convertToDateString(String dayToConvert, Context context) {
        if (StringUtils.isEmpty(dayToConvert)) {
            return "";
        }
        // A new parser is built on each call because SimpleDateFormat is not thread-safe. Input
        // must include milliseconds and a numeric zone such as +0100.
        SimpleDateFormat isoParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");
        DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context);
        try {
            Date parsedDate = isoParser.parse(dayToConvert);
            return dateFormatter.format(parsedDate);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "failure", e);
            return dayToConvert;
        }
    }

    /**
     * Converts the given time to a date String
     * that follows the locale's format for dates.
     * @param time The time to be converted
     * @param context The Context
     * @return The date String
     */
    public static String convertToDateString(long time, Context context) {
        Date date = new Date(time);
        DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context);
        return dateFormatter.format(date);
    }
}
