/*
 * A system message carrying one extra string field, set after construction; the rest goes to
 * SystemMessage unchanged.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.message.SystemMessage;

/** The system message that a payment request was declined. */
public final class DeclinedRequestMessage extends SystemMessage {
    /** The key id of the request message it answers. */
    public String transactionKey;

    public DeclinedRequestMessage(MessageKey key, long timestamp, int action) {
        super(key, timestamp, action);
    }
}
