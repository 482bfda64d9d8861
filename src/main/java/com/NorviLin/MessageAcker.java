/*
 * Builds and sends the small answer stanzas for received messages and notifications over the
 * singleton ConnectionSession. Every public method funnels into send, which assembles the
 * attributes in a fixed order (id, to, optional participant, then name/value pairs) and writes one
 * ProtocolNode to the session channel. The one exception is acknowledge, which hands a StanzaKey
 * to session.sendAck instead. The job queue is only held here for other code to use.
 */
package com.NorviLin;

import android.text.TextUtils;

import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.StanzaKey;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers received stanzas: a handled message gets a delivery receipt to its sender (which also
 * clears it at the server), a dropped one an ack with the error, a read one a read receipt.
 */
public final class MessageAcker {
    /**
     * Double-checked lazy singleton; volatile keeps a half-built instance from being seen by
     * another thread.
     */
    private static volatile MessageAcker instance;
    private final ConnectionSession session;
    /** Where jobs that answer a message later (e.g. a permanent-failure receipt) go. */
    public final JobQueue jobQueue;

    private MessageAcker(ConnectionSession session, JobQueue jobQueue) {
        this.session = session;
        this.jobQueue = jobQueue;
    }

    public static MessageAcker getInstance() {
        if (instance == null) {
            synchronized (MessageAcker.class) {
                if (instance == null) {
                    instance = new MessageAcker(ConnectionSession.getInstance(), JobQueue.getInstance());
                }
            }
        }
        return instance;
    }

    public void ack(IncomingMessage message) {
        // The sender's resource goes out as the participant attribute; when it is empty, send
        // leaves participant out.
        send("receipt", message.remoteJid.raw, message.remoteResource, message.id);
    }

    public void ackWithError(IncomingMessage message, String reason, String code) {
        Log.i("acker/ack-with-error " + message.key + " reason=" + reason + " code=" + code);
        // A null code drops the error attribute, because send skips pairs whose value is null.
        send("ack", message.remoteJid.raw, message.remoteResource, message.id, "class", "message", "error", code);
    }

    public void ackMessage(Message2 message) {
        ackDelivered(message);
    }

    public void ackDelivered(Message2 message) {
        send("receipt", message.key.remoteJid.raw, message.remoteResource, message.key.id);
    }

    public void ackRead(Message2 message) {
        // The only difference from a delivery receipt is the extra type="read" attribute.
        send("receipt", message.key.remoteJid.raw, message.remoteResource, message.key.id, "type", "read");
    }

    public void sendReceipt(Message2 message) {
        ackRead(message);
    }

    public void acknowledge(StanzaKey stanzaKey) {
        session.sendAck(stanzaKey);
    }

    /** Acks the server's notification id from jid, of the given type (e.g. "status"), once applied. */
    public void onChanged(String id, String jid, String type) {
        // A null type leaves the type attribute out; the participant is always absent here.
        send("ack", jid, null, id, "class", "notification", "type", type);
    }

    /** &lt;tag id to [participant] [name=value...]&gt;; pairs with a null value are left out. */
    private void send(String tag, String to, String participant, String id, String... pairs) {
        List<Attribute> attributes = new ArrayList<>();
        attributes.add(new Attribute("id", id));
        attributes.add(new Attribute("to", to));
        if (!TextUtils.isEmpty(participant)) {
            attributes.add(new Attribute("participant", participant));
        }
        // Pairs are read two at a time, and an odd trailing name is ignored. ("type", "read") adds
        // one attribute; ("class", "message", "error", null) adds only class.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                attributes.add(new Attribute(pairs[i], pairs[i + 1]));
            }
        }
        session.channel.sendNode(new ProtocolNode(tag, attributes.toArray(new Attribute[0])));
    }
}
