/*
 * Keeps a message's raw payload together with its kind, priority and sender, all public fields
 * filled in by the code that creates it.
 */
package com.NorviLin.protocol.b;

import com.NorviLin.protocol.Message2;

/**
 * A message this build could not show, kept with its serialized payload (getData) so a later build
 * can construct it; futureProofType says which kind of payload it is.
 */
public final class FutureProofMessage extends Message2 {
    public int futureProofType;
    public int priority;
    public String sender;

    public FutureProofMessage(MessageKey key, long timestamp, byte mediaType) {
        super(key, timestamp, mediaType);
    }

    public byte[] getData() {
        return getRawData();
    }
}
