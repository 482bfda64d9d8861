/*
 * Runnable that settles a web request for one jid. If the web sender has nothing pending for that
 * jid, the request is rejected with code 400; otherwise it is acknowledged, and the request
 * tracker is flushed and then refreshed.
 */
package com.NorviLin;

public final class AckFailureRunnable implements Runnable {

    private final String jid;

    private final String id;

    private final WebActionHandler owner;

    public AckFailureRunnable(WebActionHandler owner, String jid, String id) {
        super();
        this.owner = owner;
        this.jid = jid;
        this.id = id;
    }

    public final void run() {
        WebActionHandler handler = this.owner;
        String jid = this.jid;
        String id = this.id;

        if (!handler.webSender.isPending(jid)) {
            handler.rejectRequest(id, jid, 400);
        } else {
            handler.ackSender.sendAck(jid, id, "web");
            handler.requestTracker.flush();
            handler.requestTracker.refresh();
        }
    }
}
