/*
 * A message with no fields of its own that fixes its media type at 14.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** Several shared contacts at once (type 14). */
public final class ContactsMessage extends Message2 {
    public ContactsMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 14);
    }
}
