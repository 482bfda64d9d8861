/*
 * Runnable that passes three messages and a flag, unchanged and in constructor order, to the
 * owner's message notifier, so the notification runs wherever this runnable is executed.
 */
package com.NorviLin;

import com.NorviLin.protocol.Message2;

final class MessageStateRunnable implements Runnable {

    private final Message2 n2;

    private final Message2 n3;

    private final boolean flag;

    private final WebActionHandler owner;

    private final Message2 n;

    MessageStateRunnable(WebActionHandler owner, Message2 n, Message2 n2, Message2 n3, boolean flag) {
        super();
        this.owner = owner;
        this.n = n;
        this.n2 = n2;
        this.n3 = n3;
        this.flag = flag;
    }

    public final void run() {
        WebActionHandler handler = this.owner;
        handler.messageNotifier.notifyChange(this.n, this.n2, this.n3, this.flag);
    }
}
