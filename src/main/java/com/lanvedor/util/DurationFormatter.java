/*
 * Formats durations through the app's strings: elapsed seconds as a clock, time left as minutes or
 * hours, and a day count as a plural phrase.
 */
package com.lanvedor.util;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;

import java.util.Locale;

/** Durations as the screens show them. */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    /** seconds as a clock, e.g. "1:05" or "1:02:05", in the app's locale. */
    public static String formatElapsed(StringResources strings, long seconds) {
        Locale locale = StringResources.toLocale(strings.localeTag);
        long hours = seconds / 3600;
        return hours > 0 ? String.format(locale, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(locale, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Time left, e.g. "5 minutes left" or "2 hours left", rounded up. */
    public static String formatDuration(StringResources strings, long ms) {
        // Adding 59999 rounds up to whole minutes, and max keeps at least one: 61000 ms gives 2,
        // and 0 ms gives 1.
        long minutes = Math.max(1, (ms + 59999) / 60000);
        if (minutes < 60) {
            return strings.getPlural(R.plurals.time_left, (int) minutes, minutes);
        }
        // Hours also round up: 61 minutes gives (61 + 59) / 60 = 2.
        long hours = (minutes + 59) / 60;
        return strings.getPlural(R.plurals.live_location_hours_left, (int) hours, hours);
    }

    /** days ago as text, e.g. "9 days ago"; time is the moment itself. */
    public static String formatRelativeDays(StringResources strings, int days, long time) {
        return strings.getPlural(R.plurals.live_location_days_ago, days, days);
    }
}
