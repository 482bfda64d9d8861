package com.NorviLin;

final class StorageUsageDelayedRefresh
implements Runnable {
    private final StorageUsageActivity$1 parent;

    StorageUsageDelayedRefresh(StorageUsageActivity$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Hides the footer; 8 is View.GONE.
        this.parent.this$0.usageListState.setFooterVisibility(8);
    }
}
