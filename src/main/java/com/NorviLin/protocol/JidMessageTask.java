/*
 * Runnable posted for one jid and message id; run clears the jid's key store entry with 0 and
 * null, reports a "status" change for that message id, then posts a DeliveryCallback for the same
 * jid through xmppConfig.
 */
package com.NorviLin.protocol;

import com.NorviLin.jid.Jid;

/**
 * Posted work for a status-delete notification: clears the contact's status, acks the
 * notification, then tells observers on the main thread.
 */
final class JidMessageTask implements Runnable {
    private final AppMessagingXmppHandler owner;
    private final Jid jid;
    private final String messageId;

    JidMessageTask(AppMessagingXmppHandler owner, Jid jid, String messageId) {
        this.owner = owner;
        this.jid = jid;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        owner.keyStore.update(jid, 0L, null);
        owner.propsObserver.onChanged(messageId, jid.rawString, "status");
        owner.xmppConfig.post(new DeliveryCallback(owner, jid));
    }
}
