/*
 * Opens the clear confirmation of the storage detail screen when the view is clicked.
 */
package com.NorviLin;

import android.view.View;

final class StorageUsageDetailActionListener
implements View.OnClickListener {
    private final StorageUsageDetailActivity activity;

    StorageUsageDetailActionListener(StorageUsageDetailActivity storageUsageDetailActivity) {
        this.activity = storageUsageDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showClearConfirmation();
    }
}
