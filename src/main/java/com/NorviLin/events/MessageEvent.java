/*
 * Carries only the Jid of the chat whose message was added or changed.
 */
package com.NorviLin.events;

import com.NorviLin.jid.Jid;

/** A chat got a new or changed message. */
public final class MessageEvent {
    public final Jid jid;

    public MessageEvent(Jid jid) {
        this.jid = jid;
    }
}
