package com.NorviLin.protocol.media;

import com.NorviLin.protocol.message.SystemMessage;

/** The system message that a payment request was cancelled by its requester. */
public final class CancelledRequestMessage extends SystemMessage {
    public CancelledRequestMessage(MessageKey key, long timestamp, int action) {
        super(key, timestamp, action);
    }
}
