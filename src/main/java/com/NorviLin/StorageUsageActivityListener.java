/*
 * Receives StorageUsageManager callbacks, which may come from any thread, and posts each change to
 * the main looper so the list adapter is only touched there. A chat change becomes a
 * StorageUsageChatUpdater. An overview sets the header total and schedules
 * StorageUsageDelayedRefresh 300 ms later. Progress can show the footer.
 */
package com.NorviLin;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.NorviLin.data.ChatMemoryModel;
import com.NorviLin.data.StorageUsage;
import com.NorviLin.data.StorageUsageManager;

/** Hears the usage scan and chat changes for the storage usage list, on the UI thread. */
final class StorageUsageActivityListener implements StorageUsageManager.Listener {
    final StorageUsageActivity activity;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    StorageUsageActivityListener(StorageUsageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChatUsageChanged(String jid, ChatMemoryModel chatUsage) {
        // The cast requires every ChatMemoryModel passed here to be a StorageUsage.
        this.uiHandler.post(new StorageUsageChatUpdater(this, jid, (StorageUsage) chatUsage));
    }

    @Override
    public final void onOverviewChanged(StorageUsageManager.Overview overview) {
        // Both posts go to one handler, so the header total is set before the delayed refresh
        // runs.
        this.uiHandler.post(() -> this.activity.usageListState.setOverview(overview));
        this.uiHandler.postDelayed(new StorageUsageDelayedRefresh(this), 300L);
    }

    /** The footer shows while chats are counted; the overview ends the count. */
    @Override
    public final void onProgress(StorageUsageManager.Progress progress) {
        // Only unfinished progress posts anything; a finished count sends no message from this
        // method.
        if (progress.done < progress.total) {
            this.uiHandler.post(() -> this.activity.usageListState.setFooterVisibility(View.VISIBLE));
        }
    }
}
