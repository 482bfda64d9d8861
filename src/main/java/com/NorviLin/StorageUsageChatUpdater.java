/*
 * Passes one chat's storage usage, keyed by its jid string, to the usage list state of the
 * activity reached through the parent listener.
 */
package com.NorviLin;

import com.NorviLin.data.StorageUsage;

final class StorageUsageChatUpdater
implements Runnable {
    private final StorageUsageActivityListener parent;
    private final String jid;
    private final StorageUsage message;

    StorageUsageChatUpdater(StorageUsageActivityListener parent, String jid, StorageUsage storageUsage) {
        this.parent = parent;
        this.jid = jid;
        this.message = storageUsage;
    }

    @Override
    public final void run() {
        StorageUsageActivityListener parent = this.parent;
        String jid = this.jid;
        StorageUsage message = this.message;
        parent.activity.usageListState.updateChatInfo(jid, message);
    }
}
