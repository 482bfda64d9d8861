/*
 * Tests whether a code point belongs to a character set written as a Unicode set pattern. On API
 * level 24 and above the pattern is compiled once into an ICU UnicodeSet. Below that level,
 * contains recognises only the empty pattern, "[:digit:]" and "[:^S:]" by exact text, and returns
 * false for any other pattern.
 */
package com.NorviLin.core.locale;

import android.icu.text.UnicodeSet;
import android.os.Build;

final class CharSetMatcher {
    /**
     * Shared matcher for the empty pattern; contains returns false for every code point on both
     * paths.
     */
    static final CharSetMatcher EMPTY = new CharSetMatcher("");
    private static final boolean UNICODE_SET_SUPPORTED;
    private final String pattern;
    private final UnicodeSet unicodeSet;

    static {
        UNICODE_SET_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    CharSetMatcher(String str) {
        this.pattern = str;
        if (UNICODE_SET_SUPPORTED) {
            // An empty pattern reuses the shared empty set instead of being parsed.
            this.unicodeSet = str.isEmpty() ? UnicodeSet.EMPTY : new UnicodeSet(str);
        } else {
            this.unicodeSet = null;
        }
    }

    final boolean contains(int i) {
        if (UNICODE_SET_SUPPORTED && this.unicodeSet != null) {
            return this.unicodeSet.contains(i);
        }
        // Fallback for the few patterns in use when ICU is unavailable.
        String str = this.pattern;
        int i2 = -1;
        int hashCode = str.hashCode();
        // The hash only narrows the choice; each branch still confirms with equals before picking
        // a case, so a hash collision cannot select the wrong case.
        if (hashCode != -1633268329) {
            if (hashCode != -1605334735) {
                if (hashCode == 0 && str.equals("")) {
                    i2 = 2;
                }
            } else if (str.equals("[:digit:]")) {
                i2 = 1;
            }
        } else if (str.equals("[:^S:]")) {
            i2 = 0;
        }
        switch (i2) {
            case 0:
                // Types 25 to 28 are Character.MATH_SYMBOL, CURRENCY_SYMBOL, MODIFIER_SYMBOL and
                // OTHER_SYMBOL, so any code point outside those symbol categories matches. For
                // example, '$' gives false and 'a' gives true.
                int type = Character.getType(i);
                if (type == 26 || type == 25 || type == 27 || type == 28) {
                    return false;
                }
                return true;
            case 1:
                return Character.isDigit(i);
            default:
                return false;
        }
    }
}
