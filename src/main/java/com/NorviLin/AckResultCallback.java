/*
 * Result listener that, on any result, completes the tracked request for its jid with code 200. It
 * then posts a cache-clearing task to the main handler, keyed by the stored id rather than the
 * jid.
 */
package com.NorviLin;

import com.NorviLin.protocol.ResultListener;

final class AckResultCallback implements ResultListener {

    private final String jid;

    private final String id;

    private final WebActionHandler owner;

    AckResultCallback(WebActionHandler owner, String jid, String id) {
        super();
        this.owner = owner;
        this.jid = jid;
        this.id = id;
    }

    @Override
    public final void onResult(String result) {
        WebActionHandler handler = this.owner;
        handler.requestTracker.complete(this.jid, 200);
        handler.mainHandler.post(new CacheClearRunnable(owner, id));
    }
}
