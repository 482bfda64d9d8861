/*
 * A media message of type 2 that can be copied under a new key through MessageCreator.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;
import com.lanvedor.MediaData;

/** An audio message (type 2); origin 1 marks a recorded voice note. */
public final class DocumentMessage extends MediaMessage implements MessageCreator {
    public DocumentMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 2);
    }

    private DocumentMessage(DocumentMessage source, MessageKey key, long timestamp, MediaData mediaData) {
        super(source, key, timestamp, mediaData, true);
    }

    public Message2 create(MessageKey key) {
        // The copy keeps the timestamp, shares the same mediaData reference and keeps the full
        // file description, since sameFile is true.
        return new DocumentMessage(this, key, timestamp, mediaData);
    }
}
