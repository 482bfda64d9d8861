/*
 * Makes a click act like the back key by calling the detail activity's onBackPressed.
 */
package com.NorviLin;

import android.view.View;

final class StorageUsageDetailBackListener
implements View.OnClickListener {
    private final StorageUsageDetailActivity activity;

    StorageUsageDetailBackListener(StorageUsageDetailActivity storageUsageDetailActivity) {
        this.activity = storageUsageDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
