/*
 * A system message with no fields of its own; the constant 10 is exposed as ACTION for code that
 * needs its action code.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.message.SystemMessage;

/** The system message that a contact moved to another number. */
public final class ChangeNumberMessage extends SystemMessage {
    /** Its action code; remoteResource holds the contact's new jid. */
    public static final int ACTION = 10;

    public ChangeNumberMessage(MessageKey key, long timestamp, int action) {
        super(key, timestamp, action);
    }
}
