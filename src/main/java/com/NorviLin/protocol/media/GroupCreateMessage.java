/*
 * A system message whose participant list is a public field set after construction, so it is null
 * until then.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.message.SystemMessage;

import java.util.List;

/** The system message of a group's creation, with the participants it started with. */
public final class GroupCreateMessage extends SystemMessage {
    public List<Jid> participants;

    public GroupCreateMessage(MessageKey key, long timestamp, int action) {
        super(key, timestamp, action);
    }
}
