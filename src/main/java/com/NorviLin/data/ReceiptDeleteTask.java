/*
 * Hands the JID to the message sender's clearStatus. The store field is used only to reach that
 * sender.
 */
package com.NorviLin.data;

import com.NorviLin.jid.Jid;

final class ReceiptDeleteTask implements Runnable {

    private final MessageStore messageStore;
    private final Jid jid;

    ReceiptDeleteTask(MessageStore messageStore, Jid jid) {
        this.messageStore = messageStore;
        this.jid = jid;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        Jid jid = this.jid;
        messageStore.messageSender.clearStatus(jid);
    }
}
