/*
 * Text helpers for search normalisation and for bounding length.
 */
package com.lanvedor.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StringCodec {
    private static final Pattern MARKS = Pattern.compile("\\p{Mn}+");

    private StringCodec() {
    }

    /** The form texts are searched in: lower case, accents removed. */
    public static String normalize(String text) {
        // NFD splits accented letters into a base letter plus nonspacing marks (Mn), which are
        // then removed, so "Café" becomes "cafe".
        return MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("").toLowerCase(Locale.ROOT);
    }

    /** At most max chars of text, never splitting a surrogate pair. */
    public static String truncate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        // If the last kept char is a high surrogate, cutting there would split its pair, so one
        // fewer char is kept: max 5 with an emoji at indices 4 and 5 keeps 4 chars.
        return text.substring(0, Character.isHighSurrogate(text.charAt(max - 1)) ? max - 1 : max);
    }

    /** A received text field, cut to max chars. */
    public static String decodeBounded(String text, int max) {
        return truncate(text, max);
    }
}
