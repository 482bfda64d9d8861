/*
 * Checks that NumberFormatter groups digits by a pattern in two ways: through its icuFormat, and
 * through LegacyGroupingFormat, which inserts separators into a string that is already formatted.
 */
package com.NorviLin.core.locale;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberFormatterTest {
    /**
     * The last group holds three digits and each earlier group two, as in "12,34,567".
     */
    private static final String INDIAN_GROUPING = "#,##,##0.00";

    @Test
    public void icuFormatGroupsByThePattern() {
        NumberFormatter formatter = new NumberFormatter(Locale.US, INDIAN_GROUPING);
        assertEquals("12,34,567.50", formatter.icuFormat.format(1234567.5));
    }

    @Test
    public void legacyGroupingUsesTrailingAndRepeatingGroupSizes() {
        NumberFormatter.LegacyGroupingFormat legacy =
                new NumberFormatter.LegacyGroupingFormat(Locale.US, INDIAN_GROUPING);
        // Counting back from the decimal point, three digits form the trailing group and then
        // groups of two repeat, so 1234567 becomes 12,34,567.
        assertEquals("12,34,567.00", legacy.applyGrouping("1234567.00"));
        // The leading minus sign stays outside the grouping, so no separator follows it.
        assertEquals("-1,000.00", legacy.applyGrouping("-1000.00"));
        NumberFormatter.LegacyGroupingFormat western =
                new NumberFormatter.LegacyGroupingFormat(Locale.US, "#,##0.00");
        assertEquals("1,234,567.00", western.applyGrouping("1234567.00"));
    }
}
