/*
 * Builds the opening-hours texts for a point of sale from a list of per-day entries. Both public
 * methods go through getTimes, which collects every entry whose getDay() equals a
 * java.util.Calendar day constant, so entries must use that numbering (Sunday = 1 through Saturday
 * = 7).
 */
package com.pelvefen.cashtocode.util;

import android.content.Context;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.contentful.POS;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/**
 * Texts for the opening hours of a point of sale.
 */
public final class OpeningDaysHelper {

    /**
     * The week as it is listed, Monday first (java.util.Calendar numbering).
     */
    private static final int[] WEEK = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    private OpeningDaysHelper() {

    }

    /**
     * Today's opening, e.g. "Open today: 08:00 - 20:00", or "Closed today" when the hours name
     * other days only. Without any hours the text is empty (the POS card then hides it).
     */
    public static String getOpenToday(Context context, List<POS.OpeningHours> openingHours) {
        if (openingHours == null || openingHours.isEmpty()) {
            return "";
        }
        // DAY_OF_WEEK comes from the device's current time zone, so "today" is the local day.
        final String today = getTimes(openingHours, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        if (today == null) {
            return context.getString(R.string.closed_today);
        }
        return context.getString(R.string.open_today, today);
    }

    /**
     * One line per day that has hours, Monday first, e.g. "Mon 08:00 - 20:00", joined by the
     * separator. Without any hours the text is empty.
     */
    public static String getOpeningHours(List<POS.OpeningHours> openingHours, String separator) {
        if (openingHours == null) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        // The array is indexed by the same Calendar constants (index 0 is unused) and uses the
        // default locale, so the day names follow the device language.
        final String[] dayNames = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int day : WEEK) {
            final String times = getTimes(openingHours, day);
            // Days without entries are left out, not shown as closed; the separator goes only
            // between days.
            if (times != null) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(dayNames[day]).append(' ').append(times);
            }
        }
        return builder.toString();
    }

    /**
     * The ranges of one day, e.g. "08:00 - 12:00 / 14:00 - 18:00"; null when the day has none.
     */
    private static String getTimes(List<POS.OpeningHours> openingHours, int day) {
        String times = null;
        for (POS.OpeningHours hours : openingHours) {
            if (hours != null && hours.getDay() == day) {
                final String range = hours.getFrom() + " - " + hours.getTo();
                // Entries are joined in list order, not sorted by time; null entries in the list
                // are ignored.
                times = times == null ? range : times + " / " + range;
            }
        }
        return times;
    }
}
