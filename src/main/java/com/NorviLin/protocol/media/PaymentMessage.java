/*
 * Builds a message with media type 0 from a key and timestamp; it adds no fields.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** A payment or payment request (type 0); the note is the text. */
public final class PaymentMessage extends Message2 {
    public PaymentMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 0);
    }
}
