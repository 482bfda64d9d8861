/*
 * Exception listener that ignores the exception's content and completes the tracked request for
 * its jid with the fixed code 500.
 */
package com.NorviLin;

import com.NorviLin.protocol.ExceptionListener;

final class ExceptionCallback implements ExceptionListener {

    private final String jid;

    private final WebActionHandler owner;

    ExceptionCallback(WebActionHandler owner, String jid) {
        super();
        this.owner = owner;
        this.jid = jid;
    }

    @Override
    public final void onException(Exception exception) {
        this.owner.requestTracker.complete(this.jid, 500);
    }
}
