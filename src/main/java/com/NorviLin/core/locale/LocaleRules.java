/*
 * Holds one locale's day-period data as three int arrays: the hours that have a period of their
 * own, those periods, and a period for each of the 24 hours. The constructor keeps the arrays
 * exactly as passed.
 */
package com.NorviLin.core.locale;

final class LocaleRules {
    private LocaleRules() {
    }

    /**
     * Day-period data of one locale: the hours that have a period of their own (midnight, noon) and
     * those periods, both null when the locale has none, then the period of each of the 24 hours.
     */
    static final class PluralRule {
        final int[] exactHours;
        final int[] exactHourPeriods;
        final int[] periodByHour;

        PluralRule(int[] exactHours, int[] exactHourPeriods, int[] periodByHour) {
            this.exactHours = exactHours;
            this.exactHourPeriods = exactHourPeriods;
            this.periodByHour = periodByHour;
        }
    }
}
