/*
 * Writes a new send_count into the messages row that matches a message key, while holding the
 * store's read lock.
 */
package com.NorviLin.data;

import android.content.ContentValues;

import com.NorviLin.protocol.Message2.MessageKey;
import com.lanvedor.util.Preconditions;

public final class SendCountUpdateTask implements Runnable {

    private final MessageStore messageStore;
    private final int count;
    private final MessageKey key;

    public SendCountUpdateTask(MessageStore messageStore, int count, MessageKey key) {
        this.messageStore = messageStore;
        this.count = count;
        this.key = key;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        int count = this.count;
        MessageKey key = this.key;
        try {
            // Released in the finally below, so the lock is freed even when the update throws.
            messageStore.readLock.lock();
            ContentValues values = new ContentValues();
            values.put("send_count", count);
            // checkNotNull throws for a null remote JID before any write. The row must match the
            // raw JID string, fromMe as "1" or "0", and the key id. Example: an outgoing key
            // matches key_from_me "1". When no row matches, nothing changes.
            String rawJidString = Preconditions.checkNotNull(key.remoteJid).rawString;
            messageStore.db.getDatabase()
                    .update("messages", values,
                            "key_remote_jid=? AND key_from_me=? AND key_id=?",
                            new String[]{rawJidString, key.fromMe ? "1" : "0", key.id});
        } finally {
            messageStore.readLock.unlock();
        }
    }
}
