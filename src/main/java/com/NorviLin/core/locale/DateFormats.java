/*
 * Builds date and time formats, and strings made with them, in the locale named by
 * StringResources.displayLocale. Each call makes a new format object, and none is kept between
 * calls. formatWithTime looks for the time as formatTime writes it and wraps it in direction
 * isolates, so it stays left to right inside right-to-left text.
 */
package com.NorviLin.core.locale;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date formats in the app's language. */
public final class DateFormats {
    private DateFormats() {
    }

    private static Locale locale(StringResources resources) {
        return StringResources.toJavaLocale(resources.displayLocale);
    }

    /** Day and month, e.g. "March 5". */
    public static DateFormat monthDayFormat(StringResources resources) {
        Locale locale = locale(resources);
        // getBestDateTimePattern turns the skeleton into the locale's own order and spelling of
        // day and month, which SimpleDateFormat then uses with the same locale.
        return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMMd"), locale);
    }

    /** A date in one of DateFormat's styles (0 FULL to 3 SHORT). */
    public static DateFormat dateFormat(StringResources resources, int style) {
        return DateFormat.getDateInstance(style, locale(resources));
    }

    public static DateFormat getDateTimeFormat(StringResources resources) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale(resources));
    }

    public static String formatDayAndMonth(StringResources resources, long time) {
        return monthDayFormat(resources).format(new Date(time));
    }

    public static String formatDate(StringResources resources, long time) {
        return dateFormat(resources, DateFormat.MEDIUM).format(new Date(time));
    }

    public static String formatTime(StringResources resources, long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, locale(resources)).format(new Date(time));
    }

    /** Keeps the time inside a right-to-left text in left-to-right order. */
    public static String formatWithTime(StringResources resources, String text, long time) {
        // Left-to-right text needs no isolates, so it comes back unchanged.
        if (!resources.isRtl()) {
            return text;
        }
        String formatted = formatTime(resources, time);
        // Only exact matches of formatTime's output are wrapped, each in U+2066 LEFT-TO-RIGHT
        // ISOLATE and U+2069 POP DIRECTIONAL ISOLATE. Every match is wrapped, and a time written
        // in any other way is left as it is.
        return text.replace(formatted, "\u2066" + formatted + "\u2069");
    }
}
