/*
 * Deletes a batch of messages through the message store and records each delete result under the
 * message's remote JID. It then posts a ReceiptNotifyTask to the notifier's post handler with the
 * messages and those results, so the receipt work runs on the handler's thread after every delete
 * here has finished.
 */
package com.NorviLin.data;

import com.NorviLin.protocol.Message2;

import java.util.Collection;
import java.util.HashMap;

final class BatchUpdateTask implements Runnable {

    private final MessageStore messageStore;
    private final Collection messages;
    private final boolean deleteMedia;
    private final boolean notifyReceipts;

    BatchUpdateTask(MessageStore messageStore, Collection messages, boolean deleteMedia,
                    boolean notifyReceipts) {
        this.messageStore = messageStore;
        this.messages = messages;
        this.deleteMedia = deleteMedia;
        this.notifyReceipts = notifyReceipts;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        Collection messages = this.messages;
        boolean deleteMedia = this.deleteMedia;
        boolean notifyReceipt = this.notifyReceipts;
        // Keyed by remote JID, so when several messages share a chat, the last message's result
        // for that chat replaces the earlier ones.
        HashMap hashMap = new HashMap();

        for (Message2 m : (Collection<Message2>) messages) {
            int result = messageStore.deleteMessage(m, deleteMedia, notifyReceipt, false);
            hashMap.put(m.key.remoteJid, result);
        }
        // Posted after the loop, so the follow-up task always sees the complete map.
        messageStore.notifier.postHandler.post(new ReceiptNotifyTask(messageStore, messages, notifyReceipt, hashMap));
    }
}
