/*
 * A message with media type 0 and three string fields, all public and set after construction.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** A message that links two chats (fromJid, toJid: raw jids) and may carry a url. */
public final class LinkMessage extends Message2 {
    public String fromJid;
    public String toJid;
    public String url;

    public LinkMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 0);
    }
}
