/*
 * Formats byte counts as B, KB, MB or GB, using steps of 1024 and the app's number format.
 */
package com.lanvedor.util;

import com.NorviLin.core.locale.StringResources;
import com.NorviLin.protocol.media.MediaMessage;

/** File sizes in the largest unit that keeps them at one or more. */
public final class FileSizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private FileSizeFormatter() {
    }

    /** The message's file size, e.g. "1.5 MB", with one decimal from KB on, in the app's locale. */
    public static String formatFileSize(StringResources strings, MediaMessage message) {
        return format(strings, message.fileSize);
    }

    public static String format(StringResources strings, long bytes) {
        return format(strings, bytes, false);
    }

    /** The size in bytes, e.g. "1.5 MB"; whole rounds to "2 MB". */
    public static String format(StringResources strings, long bytes, boolean whole) {
        double size = bytes;
        int unit = 0;
        // The loop divides while the value is at least 1024 and stops at GB: 1572864 gives 1.5 MB,
        // and 5 TB stays as 5,120 GB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes never get a decimal. Otherwise the optional # digit shows one decimal only when it
        // is not zero, so 2048 gives "2 KB".
        return strings.getNumberFormat(unit == 0 || whole ? "#,##0" : "#,##0.#").format(size) + " " + UNITS[unit];
    }
}
