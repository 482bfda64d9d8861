/*
 * A message of media type 0 with a single url field; nothing else is added.
 */
package com.NorviLin.protocol.media;

import com.NorviLin.protocol.Message2;

/** A shared web page (type 0 with its url). */
public final class WebPageMessage extends Message2 {
    public String url;

    public WebPageMessage(MessageKey key, long timestamp) {
        super(key, timestamp, (byte) 0);
    }
}
