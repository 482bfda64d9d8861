package com.NorviLin;

import android.os.Handler;
import android.os.Looper;

import com.NorviLin.data.ChatMemoryModel;
import com.NorviLin.data.StorageUsage;
import com.NorviLin.data.StorageUsageManager;

/** Hears usage changes for the detail screen's chat and applies them on the UI thread. */
final class StorageUsageDetailActivity$1 implements StorageUsageManager.Listener {
    final StorageUsageDetailActivity this$0;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    StorageUsageDetailActivity$1(StorageUsageDetailActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onChatUsageChanged(String jid, ChatMemoryModel chatUsage) {
        if (this.this$0.contactJid.equals(jid)) {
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
