package com.NorviLin.protocol.media;

import com.NorviLin.protocol.message.SystemMessage;

/** The system message that a payment request was declined. */
public final class DeclinedRequestMessage extends SystemMessage {
    public DeclinedRequestMessage(MessageKey key, long timestamp, int action) {
        super(key, timestamp, action);
    }
}
