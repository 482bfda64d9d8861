package com.lanvedor.util;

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
}
