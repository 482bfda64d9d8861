/*
 * Joins strings with bare commas and no spaces, returning null rather than an empty string when
 * there is nothing to join.
 */
package com.lanvedor.util;

import android.text.TextUtils;

import java.util.List;

public final class ListJoiner {
    private ListJoiner() {
    }

    /** The items comma-separated, as list columns store them; null for a null or empty list. */
    public static String join(List<String> items) {
        return items == null || items.isEmpty() ? null : TextUtils.join(",", items);
    }
}
