package com.NorviLin;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.NorviLin.data.StorageUsage;

final class StorageUsageDetailUpdater
implements Runnable {
    private final StorageUsageDetailActivity$1 parent;
    private final StorageUsage message;

    @Override
    public final void run() {
        StorageUsageDetailActivity$1 parent = this.parent;
        StorageUsage message = this.message;
        // Applies the new usage before the manage text is updated, so the text matches the
        // figures.
        StorageUsageDetailActivity.applyUsage(parent.this$0, message);
        Context context = parent.this$0.manageText.getContext();
        // 8 is View.GONE. The accent colour comes from the manage text's own context.
        StorageUsageDetailActivity.setManageState(parent.this$0, 8, true, ContextCompat.getColor(context, R.color.accent));
    }

    StorageUsageDetailUpdater(StorageUsageDetailActivity$1 parent, StorageUsage storageUsage) {
        this.parent = parent;
        this.message = storageUsage;
    }
}
