/*
 * Logs the business profile that the handler has cached for rawJid. Then it resolves rawJid to a
 * Jid and tells the handler's refresh trigger that this contact's business profile changed.
 */
package com.NorviLin;

import com.NorviLin.jid.JidResolver;
import com.lanvedor.util.Log;

/** Tells the contact observers that the business profile cached for rawJid has arrived. */
public final class BizProfileTask implements Runnable {
    private final ConnectionHandler handler;
    private final String rawJid;

    public BizProfileTask(ConnectionHandler handler, String rawJid) {
        this.handler = handler;
        this.rawJid = rawJid;
    }

    @Override
    public void run() {
        Log.i("biz-profile-task/" + rawJid + " " + handler.bizProfileCache.get(rawJid));
        handler.refreshTrigger.notifyBusinessProfileChanged(JidResolver.getInstance().resolve(rawJid));
    }
}
