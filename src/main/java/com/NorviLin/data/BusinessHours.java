/*
 * Immutable opening-hours record: a time-zone string plus a list of Day entries, each pairing a
 * weekday with a mode and an open minute and a close minute.
 */
package com.NorviLin.data;

import java.util.List;

/** A business's opening hours: one entry per day it lists, in the business's time zone. */
public final class BusinessHours {
    public final String timezone;
    public final List<Day> days;

    public BusinessHours(String timezone, List<Day> days) {
        this.timezone = timezone;
        this.days = days;
    }

    public static final class Day {
        /** Calendar.SUNDAY...SATURDAY. */
        public final int dayOfWeek;
        /** 0 open during openMinute..closeMinute, 1 open all day, 2 by appointment. */
        public final int mode;
        public final int openMinute;
        public final int closeMinute;

        /**
         * Values are stored as given; nothing here checks that closeMinute comes after openMinute
         * or that mode is one of the three listed.
         */
        public Day(int dayOfWeek, int mode, int openMinute, int closeMinute) {
            this.dayOfWeek = dayOfWeek;
            this.mode = mode;
            this.openMinute = openMinute;
            this.closeMinute = closeMinute;
        }
    }
}
