/*
 * Formats times and durations as text for logs, status headers and media lengths.
 */
package com.lanvedor.util;

import com.NorviLin.core.locale.StringResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Media lengths as a clock shows them. */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** A time in milliseconds as a log reads it. */
    public static String format(long millis) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe. Locale.US
        // keeps the digits ASCII, and the zone is the device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    /** A status's time as the playback header shows it: today, yesterday or the date, with the time, in the app's locale. */
    public static String format(StringResources strings, long millis) {
        // DateUtils gives relative day wording at minute resolution and switches to a plain date
        // for times more than a week away.
        return android.text.format.DateUtils.getRelativeDateTimeString(com.NorviLin.core.AppComponent.instance.context, millis,
                android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.WEEK_IN_MILLIS, 0).toString();
    }

    /** seconds as "m:ss", or "h:mm:ss" from an hour on, in the app's locale. */
    public static String formatDuration(StringResources strings, long seconds) {
        // For example, 3725 s gives 1, 2 and 5, so "1:02:05". 125 s gives "2:05", since minutes
        // are not padded below an hour.
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long rest = seconds % 60;
        Locale locale = StringResources.toLocale(strings.localeSettings);
        return hours > 0 ? String.format(locale, "%d:%02d:%02d", hours, minutes, rest) : String.format(locale, "%d:%02d", minutes, rest);
    }
}
