/*
 * Ascending download order: the parent's comparison with the arguments swapped.
 */
package com.lanvedor.plus;

import java.util.Map;

/** Fewest downloads first. */
final class SortOption2Comparator extends SortOption1Comparator {
    @Override
    public int compare(Map<String, String> a, Map<String, String> b) {
        // Swapping the arguments turns descending into ascending.
        return super.compare(b, a);
    }
}
