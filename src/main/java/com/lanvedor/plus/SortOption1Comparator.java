/*
 * Orders theme maps by one numeric counter, highest first. The counter key is chosen by the
 * constructor, "total" by default.
 */
package com.lanvedor.plus;

import java.util.Comparator;
import java.util.Map;

/** Most downloads first; the subclasses sort by another counter or the other way round. */
class SortOption1Comparator implements Comparator<Map<String, String>> {
    private final String counter;

    SortOption1Comparator() {
        this("total");
    }

    SortOption1Comparator(String counter) {
        this.counter = counter;
    }

    private long count(Map<String, String> theme) {
        try {
            // Spaces around the number are allowed: " 7 " counts as 7.
            return Long.parseLong(theme.get(counter).trim());
        } catch (NumberFormatException | NullPointerException e) {
            // A missing key or non-numeric text counts as 0, so such themes go last in this order.
            return 0;
        }
    }

    @Override
    public int compare(Map<String, String> a, Map<String, String> b) {
        // Comparing b before a gives descending order; "12" comes before "7".
        return Long.compare(count(b), count(a));
    }
}
