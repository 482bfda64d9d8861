/*
 * Refreshes the row state of the detail activity when the view is clicked.
 */
package com.NorviLin;

import android.view.View;

final class StorageUsageDetailMenuListener
implements View.OnClickListener {
    private final StorageUsageDetailActivity activity;

    StorageUsageDetailMenuListener(StorageUsageDetailActivity storageUsageDetailActivity) {
        this.activity = storageUsageDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.refreshRowsState();
    }
}
