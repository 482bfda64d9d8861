/*
 * Builds a chat message with media type 10 from a key and timestamp, adding no fields of its own.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** A missed call (type 10): it raises the chat's unseen missed-call count only. */
public final class MissedCallMessage extends Message2 {
    public MissedCallMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 10);
    }
}
