/*
 * Ascending by today's downloads, parent comparison reversed.
 */
package com.lanvedor.plus;

import java.util.Map;

/** Fewest downloads today first. */
final class SortOption4Comparator extends SortOption3Comparator {
    @Override
    public int compare(Map<String, String> a, Map<String, String> b) {
        // Swapping the arguments reverses the parent's descending order.
        return super.compare(b, a);
    }
}
