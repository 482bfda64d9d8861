/*
 * A message with no fields of its own whose media type is fixed at 11.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** The placeholder kept for a message that could not be decrypted yet (type 11). */
public final class DecryptFailMessage extends Message2 {
    public DecryptFailMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 11);
    }
}
