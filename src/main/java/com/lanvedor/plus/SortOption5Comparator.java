/*
 * Compares themes by their "title" entry, ignoring case.
 */
package com.lanvedor.plus;

import java.util.Comparator;
import java.util.Map;

/** Theme names A to Z, ignoring case. */
class SortOption5Comparator implements Comparator<Map<String, String>> {
    @Override
    public int compare(Map<String, String> a, Map<String, String> b) {
        // Case is ignored, so "alpha" and "Alpha" compare as equal.
        return a.get("title").compareToIgnoreCase(b.get("title"));
    }
}
