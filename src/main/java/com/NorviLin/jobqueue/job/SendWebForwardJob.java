/*
 * Sends a prepared stanza again with a to attribute naming the web session, keeping its tag, its
 * other attributes and its children. The attribute array is first copied into a new list, so the
 * given stanza's array is left as it was; the children array is passed on as is. id appears only
 * in the log line.
 */
package com.NorviLin.jobqueue.job;

import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sends a web stanza (WebStanzas) to the web client whose session is sessionId, under the stanza's id. */
public final class SendWebForwardJob implements Runnable {
    private final String id;
    private final String sessionId;
    private final ProtocolNode stanza;

    public SendWebForwardJob(String id, String sessionId, ProtocolNode stanza) {
        this.id = id;
        this.sessionId = sessionId;
        this.stanza = stanza;
    }

    @Override
    public void run() {
        List<Attribute> attributes = new ArrayList<>(Arrays.asList(stanza.attributes));
        attributes.add(new Attribute("to", sessionId));
        Log.i("sendwebforwardjob/send " + id + " " + sessionId);
        MessageChannel.getInstance().sendNode(new ProtocolNode(stanza.tag, attributes.toArray(new Attribute[0]), stanza.children));
    }
}
