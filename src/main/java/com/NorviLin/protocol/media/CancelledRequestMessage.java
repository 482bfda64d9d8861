/*
 * A system message carrying one extra string field, set after construction; key, timestamp and
 * action go to SystemMessage unchanged.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.message.SystemMessage;

/** The system message that a payment request was cancelled by its requester. */
public final class CancelledRequestMessage extends SystemMessage {
    /** The key id of the request message it answers. */
    public String transactionKey;

    public CancelledRequestMessage(MessageKey key, long timestamp, int action) {
        super(key, timestamp, action);
    }
}
