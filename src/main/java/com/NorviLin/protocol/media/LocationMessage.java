/*
 * A type 5 message with a name and a thumbnail state that can be copied under a new key.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/**
 * A shared location (type 5). thumbnailState: 0 none fetched, 1 a map thumbnail is being fetched, 2
 * the fetch has finished.
 */
public final class LocationMessage extends Message2 implements MessageCreator {
    public String name;
    public int thumbnailState;

    public LocationMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 5);
    }

    public Message2 create(MessageKey key) {
        LocationMessage copy = new LocationMessage(key, timestamp);
        copyContentTo(copy);
        // thumbnailState is not copied, so the copy starts at 0.
        copy.name = name;
        return copy;
    }
}
