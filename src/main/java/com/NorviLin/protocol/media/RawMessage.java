/*
 * Wraps a message whose media type the caller supplies, passing it unchanged to Message2, with no
 * parsed fields.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** A message kept as received, its plaintext not parsed into a richer type. */
public final class RawMessage extends Message2 {
    public RawMessage(MessageKey key, long timestamp, byte mediaType) {
        super(key, timestamp, mediaType);
    }
}
