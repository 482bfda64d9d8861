/*
 * Sorts by the "today" counter, highest first.
 */
package com.lanvedor.plus;

/** Most downloads today first. */
class SortOption3Comparator extends SortOption1Comparator {
    SortOption3Comparator() {
        super("today");
    }
}
