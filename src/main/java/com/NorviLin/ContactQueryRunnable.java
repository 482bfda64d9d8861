/*
 * Runnable that handles a web request aimed at a contact or group jid. When connected and with no
 * web reply pending, it checks the target and then either sends a set-photo request with a null
 * photo or sends an error code. It then acknowledges the request and flushes and refreshes the
 * tracker.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.RequestInfo;

final class ContactQueryRunnable implements Runnable {

    private final String jid;

    private final String id;

    private final WebActionHandler owner;

    private final Jid target;

    ContactQueryRunnable(WebActionHandler owner, String jid, Jid target, String id) {
        super();
        this.owner = owner;
        this.jid = jid;
        this.target = target;
        this.id = id;
    }

    public final void run() {
        WebActionHandler handler = this.owner;
        String jid = this.jid;
        Jid target = this.target;
        String id = this.id;

        if (handler.connectionState.isConnected() && !handler.webSender.isPending(jid)) {
            // Only jids on the literal user server and group jids are accepted; any other target
            // gets code 400 before any contact lookup.
            if (!target.server.equals("s.whatsapp.net") && !JidUtils.isGroup(target)) {
                handler.webSender.sendError(jid, 400);
            } else if (handler.contacts.find(target) != null) {
                handler.xmppSender.sendSetPhoto(target, null, new RequestInfo(jid, "set"), false);
            } else {
                handler.webSender.sendError(jid, 404);
            }
        }

        // This runs even when disconnected or when a reply is already pending, so every request is
        // acknowledged.
        handler.ackSender.sendAck(jid, id, "web");
        handler.requestTracker.flush();
        handler.requestTracker.refresh();
    }
}
