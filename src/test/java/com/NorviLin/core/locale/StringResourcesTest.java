/*
 * Checks StringResources against the app's resources under several Robolectric locale qualifiers:
 * plural choice, placeholder filling, text direction, regional spelling and number grouping. Each
 * test builds a new StringResources from the Robolectric application, so the @Config qualifier of
 * that test decides which locale it reads.
 */
package com.NorviLin.core.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.NorviLin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StringResourcesTest {
    /**
     * A new instance is made on every call, so no state is shared between tests.
     */
    private static StringResources strings() {
        return new StringResources(RuntimeEnvironment.getApplication());
    }

    @Test
    public void quantityStringPicksThePluralFormForTheCount() {
        StringResources strings = strings();
        // In English, zero takes the plural form like 2 and 5; only a count of 1 takes the
        // singular.
        assertEquals("0 messages deleted", strings.getQuantityString(R.plurals.messages_deleted, 0, 0));
        assertEquals("1 message deleted", strings.getQuantityString(R.plurals.messages_deleted, 1, 1));
        assertEquals("2 messages deleted", strings.getQuantityString(R.plurals.messages_deleted, 2, 2));
        assertEquals("5 messages deleted", strings.getQuantityString(R.plurals.messages_deleted, 5, 5));
    }

    @Test
    public void stringArgumentsFillThePlaceholders() {
        StringResources strings = strings();
        assertEquals("Call Ann", strings.getString(R.string.call_contact_name, "Ann"));
        // The limit of 30 comes from ShareLimitMessages itself, not from an argument passed here.
        assertEquals("You can share up to 30 items at a time.", ShareLimitMessages.getTooManyItemsMessage(strings));
        // A right-to-left name is isolated so it cannot reorder the sentence around it.
        assertEquals("Call \u200e\u202b\u0633\u0627\u0631\u0629\u202c\u200e",
                strings.formatString(R.string.call_contact_name, "\u0633\u0627\u0631\u0629"));
    }

    @Test
    public void leftToRightLocaleIsNotRtl() {
        assertFalse(strings().isRtl());
        assertTrue(strings().isLeftToRight());
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicLocaleIsRtl() {
        StringResources strings = strings();
        assertTrue(strings.isRtl());
        assertEquals("ar", strings.localeCode);
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void markedStringsTakeTheRegionsSpelling() {
        // Under en-rGB the same resource id yields the British spelling.
        assertEquals("Solid colour wallpaper", strings().getString(R.string.solid_color_wallpaper));
    }

    @Test
    @Config(qualifiers = "en-rIN")
    public void numbersGroupByTheLocalesPattern() {
        // Under en-rIN the default format groups 1234567 as 12,34,567: the last three digits, then
        // pairs.
        assertEquals("12,34,567", strings().getNumberFormat().format(1234567));
        // An explicit pattern replaces the grouping but keeps the locale's decimal separator.
        assertEquals("1.5", strings().getNumberFormat("#,##0.#").format(1.5));
    }

    @Test
    @Config(qualifiers = "de")
    public void numbersTakeTheLocalesSeparators() {
        // German uses the period to group thousands and the comma for decimals.
        assertEquals("1.234.567", strings().getNumberFormat().format(1234567));
        assertEquals("1,5", strings().getNumberFormat("#,##0.#").format(1.5));
    }
}
