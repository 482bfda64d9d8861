/*
 * A type 9 media message with two extra ints that can be copied under a new key.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;
import com.lanvedor.MediaData;

/** A document message (type 9). imageType 2 means a preview image was rendered for it. */
public final class ImageMessage extends MediaMessage implements MessageCreator {
    public int imageType;
    public int pageCount;

    public ImageMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 9);
    }

    private ImageMessage(ImageMessage source, MessageKey key, long timestamp, MediaData mediaData) {
        super(source, key, timestamp, mediaData, true);
        // The shared copy constructor knows nothing of these two fields, so they are copied here.
        imageType = source.imageType;
        pageCount = source.pageCount;
    }

    public Message2 create(MessageKey key) {
        return new ImageMessage(this, key, timestamp, mediaData);
    }
}
