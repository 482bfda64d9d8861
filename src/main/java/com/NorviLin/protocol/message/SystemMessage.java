/*
 * A media-type-0 message for chat events. The constructor fixes its status at 6, and getMediaSize
 * reports the action code instead of a byte count.
 */
package com.NorviLin.protocol.message;

import com.NorviLin.protocol.Message2;

/**
 * A system event in a chat (group created, subject changed, number changed...): type 0 with the
 * fixed status 6, its action code stored as the media size.
 */
public class SystemMessage extends Message2 {
    public final int action;
    public String verifiedName;

    public SystemMessage(MessageKey key, long timestamp, int action) {
        super(key, timestamp, (byte) 0);
        this.action = action;
        setStatus(6);
    }

    @Override
    public long getMediaSize() {
        return action;
    }
}
