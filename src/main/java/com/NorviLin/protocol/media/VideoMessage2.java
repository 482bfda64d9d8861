package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;
import com.lanvedor.MediaData;

/** An image message (type 1). */
public final class VideoMessage2 extends MediaMessage implements MessageCreator {
    public VideoMessage2(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 1);
    }

    private VideoMessage2(VideoMessage2 source, MessageKey key, long timestamp, MediaData mediaData) {
        super(source, key, timestamp, mediaData, true);
    }

    public Message2 create(MessageKey key) {
        return new VideoMessage2(this, key, timestamp, mediaData);
    }
}
