/*
 * A type 4 message with a display name that can be copied under a new key.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** One shared contact (type 4); the vCard is the text. */
public final class ContactMessage extends Message2 implements MessageCreator {
    public String displayName;

    public ContactMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 4);
    }

    public Message2 create(MessageKey key) {
        // The copy keeps the timestamp; copyContentTo brings the shared content, then the display
        // name is set.
        ContactMessage copy = new ContactMessage(key, timestamp);
        copyContentTo(copy);
        copy.displayName = displayName;
        return copy;
    }
}
