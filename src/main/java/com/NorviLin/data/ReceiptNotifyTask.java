/*
 * Follows BatchUpdateTask. It sends receipts for the batch of messages, then updates the receipt
 * store for each JID key in that task's result map.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

final class ReceiptNotifyTask implements Runnable {

    private final MessageStore messageStore;
    private final Collection messages;
    private final boolean notify;
    private final HashMap receipts;

    ReceiptNotifyTask(MessageStore messageStore, Collection messages, boolean notify,
                      HashMap receipts) {
        this.messageStore = messageStore;
        this.messages = messages;
        this.notify = notify;
        this.receipts = receipts;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        Collection messages = this.messages;
        boolean notifyReceipts = this.notify;
        HashMap receipt = this.receipts;
        // When notify is false, null is passed instead of the map. The loop below still walks the
        // map's keys, so receipt-store updates happen either way.
        messageStore.messageSender.sendReceipts(messages, notifyReceipts ? receipt : null);

        // Only the keys, the remote JIDs, are read here; the delete results stored as values are
        // not used.
        for (Jid jid : (Set<Jid>) receipt.keySet()) {
            messageStore.receiptStore.updateReceipt(jid, true);
        }
    }
}
