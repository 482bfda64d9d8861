package com.NorviLin.protocol.media;

import com.NorviLin.protocol.message.SystemMessage;

/**
 * The system message that a payment's status changed; its fields are the semicolon-joined
 * descriptions PaymentTransactionUpdateTask writes.
 */
public final class PaymentStatusMessage extends SystemMessage {
    public String statusHistory;
    public String initialTimestamp;
    public String updateTimestamp;
    public String participants;
    public String amountInfo;

    public PaymentStatusMessage(MessageKey key, long timestamp, int action) {
        super(key, timestamp, action);
    }
}
