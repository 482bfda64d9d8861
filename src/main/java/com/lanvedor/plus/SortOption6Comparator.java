/*
 * Descending title order: the parent's comparison with swapped arguments.
 */
package com.lanvedor.plus;

import java.util.Map;

/** Theme names Z to A. */
final class SortOption6Comparator extends SortOption5Comparator {
    @Override
    public int compare(Map<String, String> a, Map<String, String> b) {
        // Swapping the arguments reverses the A to Z order.
        return super.compare(b, a);
    }
}
