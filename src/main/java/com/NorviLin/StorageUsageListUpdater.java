/*
 * Pushes a new item list into the storage usage adapter state. Without positions it refreshes
 * everything; with a list of Integer positions it announces each insertion separately.
 */
package com.NorviLin;

import com.lanvedor.util.Preconditions;

import java.util.List;

final class StorageUsageListUpdater
implements Runnable {
    private final StorageUsageActivity activity;
    private final List ids;
    private final List sizes;

    @Override
    public final void run() {
        StorageUsageActivity activity = this.activity;
        List ids = this.ids;
        List sizes = this.sizes;
        // A null position list means a full refresh, and the sizes list may be null in that case.
        if (ids == null) {
            StorageUsageActivity.UsageListState listState = activity.usageListState;
            listState.items = sizes;
            listState.notifyDataSetChanged();
            return;
        }
        StorageUsageActivity.UsageListState listState = activity.usageListState;
        listState.items = Preconditions.checkNotNull(sizes);
        // Example: with a header shown, positions 0 and 2 are announced as insertions at 1 and 3.
        for (Integer position : (List<Integer>) ids) {
            // positions shift by one when a header row is shown
            listState.notifyItemInserted(position.intValue() + (listState.hasHeader ? 1 : 0));
        }
    }

    StorageUsageListUpdater(StorageUsageActivity storageUsageActivity, List list, List list2) {
        this.activity = storageUsageActivity;
        this.ids = list;
        this.sizes = list2;
    }
}
