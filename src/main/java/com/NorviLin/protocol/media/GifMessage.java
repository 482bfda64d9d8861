package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;
import com.lanvedor.MediaData;

/** A GIF message (type 13). */
public final class GifMessage extends MediaMessage implements MessageCreator {
    public GifMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 13);
    }

    private GifMessage(GifMessage source, MessageKey key, long timestamp, MediaData mediaData) {
        super(source, key, timestamp, mediaData, true);
    }

    public Message2 create(MessageKey key) {
        return new GifMessage(this, key, timestamp, mediaData);
    }
}
