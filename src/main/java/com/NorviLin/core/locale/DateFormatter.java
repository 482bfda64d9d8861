/*
 * Formats the current time with the given pattern and locale, making a new SimpleDateFormat on
 * each call.
 */
package com.NorviLin.core.locale;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats the present moment with a pattern of the locale. */
public final class DateFormatter {
    private DateFormatter() {
    }

    public static String format(Locale locale, String pattern) {
        return new SimpleDateFormat(pattern, locale).format(new Date());
    }
}
