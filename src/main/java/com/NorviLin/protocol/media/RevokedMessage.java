/*
 * A message deleted for everyone, with media type 15; it carries nothing beyond Message2's key and
 * timestamp.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** What is left of a message its sender deleted for everyone (type 15). */
public final class RevokedMessage extends Message2 {
    public RevokedMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 15);
    }
}
