/*
 * Joins a date and a time into one string, putting the time first when the app's language reads
 * right to left and the date first otherwise.
 */
package com.lanvedor.util;

import com.NorviLin.core.locale.StringResources;

/** A date and a time as one phrase, in reading order of the app's language. */
public final class DateTimeText {
    private DateTimeText() {
    }

    public static String join(StringResources strings, String date, String time) {
        return strings.isRtl() ? time + " ," + date : date + ", " + time;
    }
}
