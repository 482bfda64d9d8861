/*
 * Builds call-signalling stanzas and queues them on the MessageChannel singleton. Every action
 * ends in the private send, which wraps it as the only child of a call node. sendOffer reuses the
 * request's own id, while the public send draws a fresh id from nextId.
 */
package com.NorviLin.messaging;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.WebRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The call signalling the phone sends: &lt;call to id&gt; holding one &lt;offer&gt;, &lt;accept&gt;,
 * &lt;reject&gt; or &lt;terminate&gt;, which the server relays to the peer.
 */
public final class CallStanzas {
    private CallStanzas() {}

    /** The offer of request (its CallOffer2's nodes, an offer of type 0) to its recipient, under its id. */
    public static void sendOffer(WebRequest request) {
        List<Attribute> attributes = new ArrayList<>();
        List<ProtocolNode> children = new ArrayList<>();
        // appendNodes fills both lists in place; they are turned into arrays only after it
        // returns, because the node constructor takes arrays.
        request.payload.appendNodes(0, attributes, children);
        send(request.recipientJid, request.id, new ProtocolNode("offer", attributes.toArray(new Attribute[0]), children.toArray(new ProtocolNode[0])));
    }

    /** &lt;tag call-id call-creator&gt; with children to jid: an accept (with its audio), a reject or a terminate. */
    public static void send(String jid, String tag, String callId, String callCreator, ProtocolNode... children) {
        // call-id and call-creator name the call the action belongs to; the stanza id is separate
        // and new for each action.
        send(jid, MessageChannel.getInstance().nextId(), new ProtocolNode(tag, new Attribute[]{new Attribute("call-id", callId), new Attribute("call-creator", callCreator)}, children));
    }

    private static void send(String jid, String id, ProtocolNode action) {
        // Only queued: MessageChannel writes it once a connection is attached, so an action sent
        // while offline goes out on the next connection.
        MessageChannel.getInstance().sendNode(new ProtocolNode("call", new Attribute[]{new Attribute("to", jid), new Attribute("id", id)}, new ProtocolNode[]{action}));
    }
}
