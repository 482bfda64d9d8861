/*
 * Joins strings for display, using ICU's locale-specific conjunction when asked to.
 */
package com.lanvedor.util;

import com.NorviLin.core.locale.StringResources;

import java.util.List;
import java.util.Locale;

public final class ListFormatter {
    private ListFormatter() {
    }

    /** "a, b and c" in the app's locale when useConjunction, else "a, b, c"; "" for an empty list. */
    public static String format(StringResources strings, boolean useConjunction, List<String> items) {
        // Zero or one item needs no conjunction and takes the plain join, so a single item comes
        // back as itself.
        if (!useConjunction || items.size() < 2) {
            return android.text.TextUtils.join(", ", items);
        }
        return android.icu.text.ListFormatter.getInstance(Locale.forLanguageTag(strings.locale)).format(items);
    }
}
