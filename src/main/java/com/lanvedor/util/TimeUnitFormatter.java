/*
 * Turns a count and a unit code into a localized plural phrase.
 */
package com.lanvedor.util;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;

public final class TimeUnitFormatter {
    private TimeUnitFormatter() {
    }

    /** count of a unit as text, e.g. "2 hours": unit 1 minutes, 2 hours, 3 days. */
    public static String format(StringResources resources, int count, int unit) {
        int plural;
        switch (unit) {
            case 1:
                plural = R.plurals.time_unit_minutes;
                break;
            case 2:
                plural = R.plurals.time_unit_hours;
                break;
            case 3:
                plural = R.plurals.time_unit_days;
                break;
            default:
                throw new IllegalArgumentException("unit " + unit);
        }
        // count is passed twice: once to choose the plural form and once as the format argument
        // that fills in the number.
        return resources.getQuantityString(plural, count, count);
    }
}
