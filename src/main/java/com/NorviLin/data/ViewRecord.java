/*
 * Turns StatusInfo entries into immutable records for the status tab. load walks the store's map,
 * drops entries older than a day from it and converts the rest.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;

import java.util.ArrayList;
import java.util.List;

/**
 * One sender's line in the status tab: their status-list entry as it was when the tab loaded.
 * The own line has the empty jid.
 */
public final class ViewRecord {
    private final Jid jid;
    /** Row id of the sender's newest status; null when it is not known. */
    public final String lastStatusId;
    public final long timestamp;
    public final int totalCount;
    public final int viewedCount;

    ViewRecord(StatusInfo status) {
        this.jid = status.getJid();
        // A rowId of 0 or below, such as the -1 that removeForRebuild sets, gives null.
        this.lastStatusId = status.rowId > 0L ? Long.toString(status.rowId) : null;
        this.timestamp = status.timestamp;
        this.totalCount = status.totalCount;
        // 5 statuses with 2 unseen give 3 viewed.
        this.viewedCount = status.totalCount - status.unseenCount;
    }

    public Jid getJid() {
        return this.jid;
    }

    /** The unexpired entries of the store; expired ones are dropped from it, as they are no longer shown. */
    public static List<ViewRecord> load(StatusStore store) {
        store.ensureLoaded();
        // The same cutoff as StatusStore.isExpired, so an entry exactly one day old is kept.
        long cutoff = store.clock.currentTimeMillis() - StatusStore.STATUS_LIFETIME_MS;
        List<ViewRecord> records = new ArrayList<>();
        for (StatusInfo status : store.statuses.values()) {
            if (status.timestamp < cutoff) {
                // Removing during the loop is allowed because statuses is a ConcurrentHashMap,
                // whose iterators never throw ConcurrentModificationException.
                store.statuses.remove(status.rawJid);
            } else {
                records.add(new ViewRecord(status));
            }
        }
        return records;
    }
}
