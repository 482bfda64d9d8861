/*
 * A type 16 message with one comment field, set after construction.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** A live-location share (type 16) and its comment. */
public final class FailedMessage extends Message2 {
    public String comment;

    public FailedMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 16);
    }
}
