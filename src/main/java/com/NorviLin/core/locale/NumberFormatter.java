/*
 * Formats doubles with a decimal pattern for a locale. On API level 24 and above it delegates to
 * an ICU DecimalFormat built with the locale's symbols. Below that level it formats with
 * java.text.DecimalFormat, with grouping turned off, and then inserts the locale's grouping
 * separator itself, using group sizes read from the pattern. Exactly one of the two format fields
 * is non-null, chosen by USE_ICU.
 */
package com.NorviLin.core.locale;

import android.icu.text.DecimalFormat;
import android.icu.text.DecimalFormatSymbols;
import android.os.Build;

import java.util.Locale;

public final class NumberFormatter {
    final DecimalFormat icuFormat;
    final LegacyGroupingFormat legacyFormat;
    /**
     * Evaluated once at class load; the constructor and format must agree on it, because each uses
     * only the field that matches.
     */
    static final boolean USE_ICU = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    public NumberFormatter(Locale locale, String str) {
        if (USE_ICU) {
            this.icuFormat = new DecimalFormat(str, DecimalFormatSymbols.getInstance(locale));
            this.legacyFormat = null;
            return;
        }
        this.icuFormat = null;
        this.legacyFormat = new LegacyGroupingFormat(locale, str);
    }

    public String format(double number) {
        if (USE_ICU) {
            return icuFormat.format(number);
        }
        // The java.text format yields digits with no separators, and applyGrouping then adds them.
        return legacyFormat.applyGrouping(legacyFormat.format.format(number));
    }

    static final class LegacyGroupingFormat {
        final char groupingSeparator;
        final java.text.DecimalFormat format;
        private final int trailingGroupSize;
        private final int primaryGroupSize;
        private final char decimalSeparator;

        LegacyGroupingFormat(Locale locale, String str) {
            // Symbols are read from the locale instance before applyPattern, so the separators
            // follow the locale rather than the pattern.
            this.format = (java.text.DecimalFormat) java.text.DecimalFormat.getInstance(locale);
            java.text.DecimalFormatSymbols decimalFormatSymbols = this.format.getDecimalFormatSymbols();
            this.decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
            this.groupingSeparator = decimalFormatSymbols.getGroupingSeparator();
            this.format.applyPattern(str);
            // With grouping off, applyGrouping is the only place separators are added, which
            // avoids doubled separators.
            this.format.setGroupingUsed(false);
            // Group sizes are read from the positions of ',' in the pattern.
            int indexOf = str.indexOf('.');
            if (indexOf == -1) {
                indexOf = str.length();
            }
            int lastIndexOf = str.lastIndexOf(44, indexOf - 1);
            this.trailingGroupSize = (indexOf - lastIndexOf) - 1;
            int lastIndexOf2 = str.lastIndexOf(44, lastIndexOf - 1);
            // With one comma or none, every group uses the trailing size.
            if (lastIndexOf2 == -1) {
                this.primaryGroupSize = this.trailingGroupSize;
            } else {
                this.primaryGroupSize = (lastIndexOf - lastIndexOf2) - 1;
            }
        }

        // Inserts grouping separators into the integer part of an already formatted number.
        final String applyGrouping(String str) {
            // Only the integer digits directly before the last decimal separator are grouped; the
            // fraction is appended untouched.
            int indexOf = str.lastIndexOf(this.decimalSeparator);
            if (indexOf == -1) {
                indexOf = str.length();
            }
            int i = indexOf - 1;
            // Walks back over the run of digits, so a leading sign or any other non-digit prefix
            // stays in front, and the first digit is copied without a separator.
            while (i > 0 && Character.isDigit(str.charAt(i - 1))) {
                i--;
            }
            StringBuilder sb = new StringBuilder(str.substring(0, i + 1));
            i++;
            while (i < indexOf) {
                // i2 counts the digits left, minus the trailing group size. For example, "1234567"
                // with sizes 3 and 2 gets separators at i2 = 2 and i2 = 0, giving "12,34,567".
                int i2 = (indexOf - i) - this.trailingGroupSize;
                if (i2 == 0) {
                    sb.append(this.groupingSeparator);
                } else if (i2 > 0 && i2 % this.primaryGroupSize == 0) {
                    sb.append(this.groupingSeparator);
                }
                sb.append(str.charAt(i));
                i++;
            }
            sb.append(str.substring(indexOf));
            return sb.toString();
        }
    }
}
