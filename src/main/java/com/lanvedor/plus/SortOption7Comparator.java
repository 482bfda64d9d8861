/*
 * Sorts by the "likes" counter, highest first.
 */
package com.lanvedor.plus;

/** Most likes first. */
class SortOption7Comparator extends SortOption1Comparator {
    SortOption7Comparator() {
        super("likes");
    }
}
