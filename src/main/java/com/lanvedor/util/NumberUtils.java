/*
 * Parses decimal ints and longs from text.
 */
package com.lanvedor.util;

/** Number parsing that falls back to a default on null or malformed text. */
public final class NumberUtils {
    private NumberUtils() {
    }

    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is trimmed, so " 42 " gives 42. "4.2", or "3000000000" (too
            // large for an int), throws and gives the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLongOrDefault(String text, long defaultValue) {
        // Same result as parseLong.
        return parseLong(text, defaultValue);
    }
}
