/*
 * Holds three checkmark emoji twice, as integer code points and as strings, in the same order.
 */
package com.NorviLin.emoji;

import java.util.Arrays;
import java.util.List;

public final class CheckmarkEmojis {
    public static List<Integer> checkmarkCodePoints = Arrays.asList(new Integer[]{Integer.valueOf(10004), Integer.valueOf(9989), Integer.valueOf(9745)});
    public static String[] checkmarkStrings = new String[]{"\u2714", "\u2705", "\u2611"};
}
