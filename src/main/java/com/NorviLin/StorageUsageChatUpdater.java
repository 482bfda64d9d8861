package com.NorviLin;

import com.NorviLin.data.StorageUsage;

final class StorageUsageChatUpdater
implements Runnable {
    private final StorageUsageActivity$1 parent;
    private final String jid;
    private final StorageUsage message;

    StorageUsageChatUpdater(StorageUsageActivity$1 parent, String jid, StorageUsage storageUsage) {
        this.parent = parent;
        this.jid = jid;
        this.message = storageUsage;
    }

    @Override
    public final void run() {
        StorageUsageActivity$1 parent = this.parent;
        String jid = this.jid;
        StorageUsage message = this.message;
        // Posted so the list update runs on the thread that runs this runnable, with the chat's
        // jid and its new usage.
        parent.this$0.usageListState.updateChatInfo(jid, message);
    }
}
