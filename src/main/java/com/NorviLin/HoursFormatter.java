/*
 * Builds a week of display rows for a business's hours: format walks a calendar from the given
 * instant in the business's time zone, one day at a time, finds each weekday's entry and lets
 * describe turn it into text. Times are stored as minutes past midnight and printed through a UTC
 * formatter, so only the time of day shows.
 */
package com.NorviLin;

import android.util.Pair;

import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.BusinessHours;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Turns a business's opening hours into (day, hours) rows, today first. */
public final class HoursFormatter {
    private HoursFormatter() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Seven rows from the business's current weekday on; null when the hours list no day. */
    public static List<Pair<String, String>> format(StringResources strings, BusinessHours hours, long now) {
        // A list that lacks only some weekdays still yields seven rows, with the missing days
        // reading as closed; only an empty or absent list gives null.
        if (hours.days == null || hours.days.isEmpty()) {
            return null;
        }
        Locale locale = Locale.forLanguageTag(strings.locale);
        TimeZone zone = hours.timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(hours.timezone);
        Calendar day = Calendar.getInstance(zone, locale);
        // Starting at now in the business's zone makes the first row the business's own today,
        // which can differ from the viewer's today near midnight.
        day.setTimeInMillis(now);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        // Minutes times 60000 is an instant whose UTC clock reads exactly those minutes past
        // midnight: openMinute 540 is 32,400,000 ms, shown as 9:00 AM in US English.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Pair<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String dayName = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
            rows.add(Pair.create(dayName, describe(strings, timeFormat, find(hours, day.get(Calendar.DAY_OF_WEEK)))));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return rows;
    }

    /**
     * Compares against Calendar's DAY_OF_WEEK values (Sunday is 1); when a day is listed twice,
     * the first entry wins.
     */
    private static BusinessHours.Day find(BusinessHours hours, int dayOfWeek) {
        for (BusinessHours.Day d : hours.days) {
            if (d.dayOfWeek == dayOfWeek) {
                return d;
            }
        }
        return null;
    }

    private static String describe(StringResources strings, DateFormat timeFormat, BusinessHours.Day d) {
        if (d == null) {
            return strings.getString(R.string.business_hours_day_closed);
        }
        if (d.mode == 1) {
            return strings.getString(R.string.business_hours_day_mode_open_24h);
        }
        if (d.mode == 2) {
            return strings.getString(R.string.business_hours_day_mode_appointment_only);
        }
        return timeFormat.format(d.openMinute * 60000L) + " – " + timeFormat.format(d.closeMinute * 60000L);
    }
}
