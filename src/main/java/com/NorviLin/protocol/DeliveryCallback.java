/*
 * Wraps a single notifyStatusChanged call for one contact on the owner's event logger, as a
 * Runnable that can be scheduled to run later.
 */
package com.NorviLin.protocol;

import com.NorviLin.jid.Jid;

/**
 * Main-thread follow-up of a status update or delete: the contact's observers hear of it.
 */
final class DeliveryCallback implements Runnable {
    private final AppMessagingXmppHandler owner;
    private final Jid jid;

    DeliveryCallback(AppMessagingXmppHandler owner, Jid jid) {
        this.owner = owner;
        this.jid = jid;
    }

    @Override
    public void run() {
        owner.eventLogger.notifyStatusChanged(jid);
    }
}
