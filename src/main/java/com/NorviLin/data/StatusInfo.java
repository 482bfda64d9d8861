/*
 * Holds one sender's counters and row pointers for the status list. The constructor that takes a
 * message starts a new entry, and the one that takes a raw jid is filled field by field by
 * StatusStore.ensureLoaded. copy makes a snapshot. remove and removeForRebuild change this entry
 * under its lock and return a copy, which callers then use in place of the live object.
 */
package com.NorviLin.data;

import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidFactory;
import com.NorviLin.protocol.Message2;

/**
 * One sender's status updates, the in-memory copy of their status_list row. The user's own
 * entry has the empty jid.
 */
public final class StatusInfo {
    private final Clock clock;
    private final JidFactory jidFactory;
    final String rawJid;
    Message2 lastMessage;
    long rowId;
    long timestamp;
    long lastReadRowId;
    long lastReadReceiptSentRowId;
    /**
     * 1 stands for "no unread status"; StatusStore.markSeen also writes 1 when no newer status
     * remains.
     */
    long firstUnreadRowId = 1L;
    long autodownloadLimitRowId = 1L;
    int unseenCount;
    int totalCount;

    /** The entry of the sender's first status. */
    StatusInfo(Clock clock, JidFactory jidFactory, Message2 first) {
        this.clock = clock;
        this.jidFactory = jidFactory;
        // Own statuses go under the empty key, and other senders' statuses under the sender in
        // remoteResource.
        this.rawJid = first.key.fromMe ? "" : first.remoteResource;
        this.lastMessage = first;
        this.rowId = first.rowId;
        this.timestamp = first.timestamp;
        // Puts both read pointers just before the first status: rowId 50 gives 49, so isSeen
        // reports that status as unseen.
        this.lastReadRowId = this.lastReadReceiptSentRowId = first.rowId - 1L;
        this.totalCount = 1;
        // An own status starts with no unseen count and keeps the default first-unread and
        // autodownload rows of 1.
        if (!first.key.fromMe) {
            this.unseenCount = 1;
            this.firstUnreadRowId = this.autodownloadLimitRowId = first.rowId;
        }
    }

    StatusInfo(Clock clock, JidFactory jidFactory, StatusInfo other) {
        this.clock = clock;
        this.jidFactory = jidFactory;
        this.rawJid = other.rawJid;
        this.lastMessage = other.lastMessage;
        this.rowId = other.rowId;
        this.timestamp = other.timestamp;
        this.lastReadRowId = other.lastReadRowId;
        this.lastReadReceiptSentRowId = other.lastReadReceiptSentRowId;
        this.firstUnreadRowId = other.firstUnreadRowId;
        this.autodownloadLimitRowId = other.autodownloadLimitRowId;
        this.unseenCount = other.unseenCount;
        this.totalCount = other.totalCount;
    }

    /** An entry read from its status_list row. */
    StatusInfo(Clock clock, JidFactory jidFactory, String rawJid) {
        this.clock = clock;
        this.jidFactory = jidFactory;
        this.rawJid = rawJid;
    }

    public final Jid getJid() {
        return this.jidFactory.get(this.rawJid);
    }

    /** Whether the status is at or before the read pointer; own statuses always count as seen. */
    public final boolean isSeen(Message2 message) {
        return message.key.fromMe || message.rowId <= this.lastReadRowId;
    }

    public final boolean hasUnseen() {
        return this.unseenCount > 0;
    }

    final synchronized StatusInfo copy() {
        return new StatusInfo(this.clock, this.jidFactory, this);
    }

    /** The entry without the deleted status, or null when it was the sender's last one. */
    final synchronized StatusInfo remove(Message2 message) {
        // The last status is never removed from an entry; null tells the caller to drop the whole
        // entry.
        if (this.totalCount <= 1) {
            return null;
        }
        this.totalCount--;
        // Only a status past the read pointer was counted as unseen, and the count never goes
        // below zero.
        if (message.rowId > this.lastReadRowId && this.unseenCount > 0) {
            this.unseenCount--;
        }
        return copy();
    }

    /** Like remove; an entry whose newest status was deleted comes back with rowId -1 to be rebuilt. */
    final StatusInfo removeForRebuild(Message2 message) {
        // Compared before remove runs, because the copy that remove returns still carries the old
        // rowId and has to be reset below.
        boolean newest = message.rowId == this.rowId;
        StatusInfo updated = remove(message);
        if (updated != null && newest) {
            updated.rowId = -1L;
        }
        return updated;
    }
}
