/*
 * Returns the full month names of the locale in StringResources.localeData. They are looked up
 * from DateFormatSymbols on each call.
 */
package com.NorviLin.core.locale;

import java.text.DateFormatSymbols;

/** The month names of the app's locale. */
public final class MonthNames {
    private MonthNames() {
    }

    /** January first; indexed by Calendar's zero-based month. */
    public static String[] getMonthNames(StringResources resources) {
        return DateFormatSymbols.getInstance(StringResources.toLocale(resources.localeData)).getMonths();
    }
}
