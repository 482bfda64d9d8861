/*
 * Applies StorageUsageManager callbacks to the detail screen. Only chat usage changes for the
 * activity's own contactJid are posted to the main looper as a StorageUsageDetailUpdater. Overview
 * and progress callbacks are deliberately ignored.
 */
package com.NorviLin;

import android.os.Handler;
import android.os.Looper;

import com.NorviLin.data.ChatMemoryModel;
import com.NorviLin.data.StorageUsage;
import com.NorviLin.data.StorageUsageManager;

/** Hears usage changes for the detail screen's chat and applies them on the UI thread. */
final class StorageUsageDetailListener implements StorageUsageManager.Listener {
    final StorageUsageDetailActivity activity;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    StorageUsageDetailListener(StorageUsageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChatUsageChanged(String jid, ChatMemoryModel chatUsage) {
        // Changes to other chats are dropped here, so the updater only ever sees this screen's
        // chat.
        if (this.activity.contactJid.equals(jid)) {
            this.uiHandler.post(new StorageUsageDetailUpdater(this, (StorageUsage) chatUsage));
        }
    }

    @Override
    public final void onOverviewChanged(StorageUsageManager.Overview overview) {
    }

    @Override
    public final void onProgress(StorageUsageManager.Progress progress) {
    }
}
