/*
 * Converts a string to its code points as an EmojiSequence, and tests whether a string contains
 * any of several substrings.
 */
package com.NorviLin.emoji;

public final class EmojiUtils2 {
   
    public static EmojiSequence toCodePoints(String string) {
        // The char length is an upper bound on the code point count, since each code point takes
        // one or two chars; the result is then cut to count.
        int[] temp = new int[string.length()];
        int count = 0;
        for(int i = 0; i < string.length();) {
            int ch = Character.codePointAt(string, i);
            i += Character.charCount(ch);
            temp[count++] = ch;
        }

        int[] codePoints = new int[count];
        for(int i = 0; i < codePoints.length; i++) {
            codePoints[i] = temp[i];
        }

        return new EmojiSequence(codePoints);
    }

    /**
     * Returns true at the first match; an empty array gives false.
     */
    public static boolean containsAny(String string, String[] strings) {
        for (String compare : strings) {
            if(string.contains(compare)) {
                return true;
            }
        }
        return false;
    }
}
