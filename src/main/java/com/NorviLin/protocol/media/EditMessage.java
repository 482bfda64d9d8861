/*
 * A message with no fields of its own whose media type is fixed at 15.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** An incoming edit of an earlier message (type 15); editVersion 7 revokes it. */
public final class EditMessage extends Message2 {
    public EditMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 15);
    }
}
