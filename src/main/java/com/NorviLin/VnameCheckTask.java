/*
 * Handles one verified-name notification identified by its stanza key. It logs the jid, name and
 * fromTo, drops the cached business profile and tells the handler's refreshTrigger about the
 * resolved jid. Only then does it ack the stanza.
 */
package com.NorviLin;

import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.StanzaKey;
import com.lanvedor.util.Log;

/**
 * A business's verified name changed: its cached profile is dropped so it is fetched again, the
 * contact observers are told and the notification is acked.
 */
public final class VnameCheckTask implements Runnable {
    private final ConnectionHandler handler;
    private final String jid;
    private final String vname;
    private final String fromTo;
    private final StanzaKey stanzaKey;

    public VnameCheckTask(ConnectionHandler handler, String jid, String vname, String fromTo, StanzaKey stanzaKey) {
        this.handler = handler;
        this.jid = jid;
        this.vname = vname;
        this.fromTo = fromTo;
        this.stanzaKey = stanzaKey;
    }

    @Override
    public void run() {
        Log.i("vname-check-task/" + jid + " vname=" + vname + " " + fromTo);
        // The cache is cleared before observers are told, so any observer that reloads finds no
        // stale profile.
        handler.bizProfileCache.remove(jid);
        handler.refreshTrigger.notifyBusinessProfileChanged(JidResolver.getInstance().resolve(jid));
        // The ack comes last, so an exception in an earlier step leaves the stanza unacked.
        handler.stanzaAckSender.sendAck(stanzaKey);
    }
}
