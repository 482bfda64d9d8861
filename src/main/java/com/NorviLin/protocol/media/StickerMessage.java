/*
 * A sticker message of media type 20 that MessageCreator.create can copy under a new key; the copy
 * shares the source's sticker reference and media data.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;
import com.lanvedor.MediaData;
import com.lanvedor.stickers.Sticker;

/** A sticker message (type 20). */
public final class StickerMessage extends MediaMessage implements MessageCreator {
    public Sticker sticker;

    public StickerMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 20);
    }

    /**
     * Passes true to MediaMessage's copy constructor and takes the source's Sticker reference
     * itself.
     */
    private StickerMessage(StickerMessage source, MessageKey key, long timestamp, MediaData mediaData) {
        super(source, key, timestamp, mediaData, true);
        sticker = source.sticker;
    }

    /**
     * Keeps the original timestamp and media data; only the key changes.
     */
    public Message2 create(MessageKey key) {
        return new StickerMessage(this, key, timestamp, mediaData);
    }
}
