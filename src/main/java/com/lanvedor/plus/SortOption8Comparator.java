/*
 * Ascending likes order: the parent's comparison with swapped arguments.
 */
package com.lanvedor.plus;

import java.util.Map;

/** Fewest likes first. */
final class SortOption8Comparator extends SortOption7Comparator {
    @Override
    public int compare(Map<String, String> a, Map<String, String> b) {
        // Swapping the arguments reverses the parent's order.
        return super.compare(b, a);
    }
}
