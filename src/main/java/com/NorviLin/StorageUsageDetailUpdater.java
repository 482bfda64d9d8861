/*
 * Applies a storage usage result to the detail activity. It then updates the manage control with
 * the value 8, a true flag and the accent colour.
 */
package com.NorviLin;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.NorviLin.data.StorageUsage;

final class StorageUsageDetailUpdater
implements Runnable {
    private final StorageUsageDetailListener parent;
    private final StorageUsage message;

    @Override
    public final void run() {
        StorageUsageDetailListener parent = this.parent;
        StorageUsage message = this.message;
        // The usage is applied before the manage state is set.
        StorageUsageDetailActivity.applyUsage(parent.activity, message);
        Context context = parent.activity.manageText.getContext();
        // The accent colour comes from the manage text's own context.
        StorageUsageDetailActivity.setManageState(parent.activity, 8, true, ContextCompat.getColor(context, R.color.accent));
    }

    StorageUsageDetailUpdater(StorageUsageDetailListener parent, StorageUsage storageUsage) {
        this.parent = parent;
        this.message = storageUsage;
    }
}
