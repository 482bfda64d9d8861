/*
 * Pairs a chat's raw jid with its usage. chatMemory can be replaced after construction, while the
 * jid stays fixed.
 */
package com.NorviLin.data;

/** One row of the storage usage list: a chat and its usage. */
public final class StorageUsageItem {
    public final String contactJid;
    public ChatMemoryModel chatMemory;

    public StorageUsageItem(String contactJid, ChatMemoryModel chatMemory) {
        this.contactJid = contactJid;
        this.chatMemory = chatMemory;
    }
}
