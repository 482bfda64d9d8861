/*
 * Callback that acts only when built with type 9. It treats the response as a message and, if the
 * message is non-null with media type 2 and origin 1, switches it to the relay transport and sends
 * it again; every other response is ignored.
 */
package com.NorviLin;

import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Callback;

final class RelayMessageCallback implements Callback {

    private final WebActionHandler owner;

    private final int type;

    RelayMessageCallback(WebActionHandler owner, int type) {
        super();
        this.owner = owner;
        this.type = type;
    }

    public final void onResponse(Object message) {
        WebActionHandler handler = this.owner;
        int type = this.type;
        Message2 m = (Message2) message;
        if (type == 9 && m != null && m.mediaType == 2 && m.origin == 1) {
            m.transport = Message2.Transport.RELAY;
            handler.messageSender.send(m);
        }
    }
}
