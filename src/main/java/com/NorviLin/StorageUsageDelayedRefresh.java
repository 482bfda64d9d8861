/*
 * Sets the storage usage list's footer visibility to View.GONE.
 */
package com.NorviLin;

final class StorageUsageDelayedRefresh
implements Runnable {
    private final StorageUsageActivityListener parent;

    StorageUsageDelayedRefresh(StorageUsageActivityListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Hides the footer.
        this.parent.activity.usageListState.setFooterVisibility(8);
    }
}
