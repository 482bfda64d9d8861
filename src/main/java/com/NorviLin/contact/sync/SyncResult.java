/*
 * Holds the per-chat outcome of a sync: the chat, its rawJid for logs, and the sidelist state
 * found.
 */
package com.NorviLin.contact.sync;

import com.NorviLin.data.ChatEntry2;

/** One contact a sync ran for, with the sidelist state the sync found for it. */
public final class SyncResult {
    public final ChatEntry2 chat;
    public final String logId;
    /** The sidelist answer, or null when the sync did not ask. */
    public Boolean sidelistValue;
    public boolean sidelistSynced;

    public SyncResult(ChatEntry2 chat) {
        this.chat = chat;
        // Reads chat.rawJid, so chat must not be null.
        this.logId = chat.rawJid;
    }
}
