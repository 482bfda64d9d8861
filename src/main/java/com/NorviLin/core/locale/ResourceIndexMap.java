/*
 * Keeps one shared table from resource id to string-table index, which register fills.
 */
package com.NorviLin.core.locale;

import android.util.SparseIntArray;

/**
 * Maps a string or plurals resource id to its index in the localized string table.
 */
final class ResourceIndexMap {
    static final SparseIntArray INDEX_BY_ID = new SparseIntArray();

    private ResourceIndexMap() {
    }

    /** Takes flat (resource id, index) pairs. */
    static void register(int[] pairs) {
        synchronized (INDEX_BY_ID) {
            for (int i = 0; i < pairs.length; i += 2) {
                // A repeated id keeps the index of its later pair. The lock stops concurrent
                // registrations from writing into the SparseIntArray at the same time.
                INDEX_BY_ID.put(pairs[i], pairs[i + 1]);
            }
        }
    }
}
