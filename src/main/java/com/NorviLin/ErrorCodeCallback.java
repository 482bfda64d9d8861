/*
 * Error listener that passes the received code unchanged as the completion code of the tracked
 * request for its jid; for example, onError(404) completes it with 404.
 */
package com.NorviLin;

import com.NorviLin.protocol.ErrorListener;

final class ErrorCodeCallback implements ErrorListener {

    private final String jid;

    private final WebActionHandler owner;

    ErrorCodeCallback(WebActionHandler owner, String jid) {
        super();
        this.owner = owner;
        this.jid = jid;
    }

    @Override
    public final void onError(int code) {
        WebActionHandler handler = this.owner;
        handler.requestTracker.complete(this.jid, code);
    }
}
