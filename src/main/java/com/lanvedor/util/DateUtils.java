/*
 * Counts calendar days between two moments in the device's default time zone.
 */
package com.lanvedor.util;

import java.util.Calendar;

public final class DateUtils {
    private DateUtils() {
    }

    /** How many calendar days (local time) then lies before now: 0 the same day, 1 the day before. */
    public static int daysBetween(long now, long then) {
        // Both times are cut back to local midnight. The difference is rounded because a day
        // across a daylight-saving change lasts 23 or 25 hours: 23/24 = 0.96 rounds to 1.
        return (int) Math.round((startOfDay(now) - startOfDay(then)) / 86400000.0);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
