package com.NorviLin;

final class StorageUsageDelayedRefresh
implements Runnable {
    private final StorageUsageActivityListener parent;

    StorageUsageDelayedRefresh(StorageUsageActivityListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Hides the footer; 8 is View.GONE.
        this.parent.activity.usageListState.setFooterVisibility(8);
    }
}
