/*
 * Passes dialog key events to the detail activity, which decides whether each one counts as
 * handled.
 */
package com.NorviLin;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class StorageUsageDetailKeyListener
implements DialogInterface.OnKeyListener {
    private final StorageUsageDetailActivity activity;

    StorageUsageDetailKeyListener(StorageUsageDetailActivity storageUsageDetailActivity) {
        this.activity = storageUsageDetailActivity;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return this.activity.handleKeyEvent(keyEvent);
    }
}
