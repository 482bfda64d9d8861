/*
 * A Runnable that asks the callback's mediaStore to tell observers that the jid's contact details
 * changed. It keeps only the callback and the jid.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;

/** Tells the screens (on the main thread) that a sender's verified name changed. */
final class VerifiedNameChangeNotifier implements Runnable {
    private final IncomingMessageHandler.DecryptCallback callback;
    private final Jid jid;

    VerifiedNameChangeNotifier(IncomingMessageHandler.DecryptCallback callback, Jid jid) {
        this.callback = callback;
        this.jid = jid;
    }

    @Override
    public void run() {
        callback.mediaStore.notifyContactDetailsChanged(jid);
    }
}
