/*
 * Asks the detail activity to retry refreshing its rows when the view is clicked.
 */
package com.NorviLin;

import android.view.View;

final class StorageUsageDetailRefreshListener
implements View.OnClickListener {
    private final StorageUsageDetailActivity activity;

    StorageUsageDetailRefreshListener(StorageUsageDetailActivity storageUsageDetailActivity) {
        this.activity = storageUsageDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.refreshRowsRetry();
    }
}
