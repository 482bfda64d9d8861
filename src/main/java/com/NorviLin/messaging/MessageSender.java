package com.NorviLin.messaging;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.MessageStatus;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;
import com.lanvedor.util.ObserverList;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Hands the outgoing messages the store adds to the connection and tells its listeners: handler
 * first, then observer.
 */
public final class MessageSender {
    public static final MessageSender INSTANCE = new MessageSender();
    public final Listeners handler = new Listeners();
    public final Listeners observer = new Listeners();

    private MessageSender() {
    }

    public static MessageSender getInstance() {
        return INSTANCE;
    }

    /** A message the store adds at position: an own one not yet on the server (status below 4) is sent. */
    public void send(Message2 message, int position) {
        if (!message.key.fromMe || message.status >= 4) {
            return;
        }
        Log.i("xmpp/sender/send " + message.key + " position=" + position);
        ConnectionSession.getInstance().schedule(message, false, 0L);
        handler.dispatch(message);
        observer.dispatch(message);
    }

    /** send, as the store's worker calls it. */
    public void sendMessage(Message2 message, int position) {
        send(message, position);
    }

    /** A received message the user has read (13) or played (8): its sender gets that receipt. */
    public void updateMessageStatus(Message2 message, int status) {
        if (!message.key.fromMe && (status == 13 || status == 8)) {
            sendReceipt(message, status == 13 ? "read" : "played");
        }
    }

    /**
     * Deleted messages: each received one not yet read, in a chat whose deletion got a mod tag,
     * goes back to its sender as read. A null modTags (a silent delete) sends none.
     */
    public void sendReceipts(Collection<Message2> messages, Map<Jid, Integer> modTags) {
        if (modTags == null) {
            return;
        }
        for (Message2 message : messages) {
            if (!message.key.fromMe && modTags.containsKey(message.key.remoteJid) && MessageStatus.compare(message.status, 13) < 0) {
                sendReceipt(message, "read");
            }
        }
    }

    /** A message from jid has come in full: the composing notice shown to jid ends (&lt;chatstate to&gt;&lt;paused/&gt;). */
    public void clearStatus(Jid jid) {
        ConnectionSession.getInstance().channel.sendNode(new ProtocolNode("chatstate", new Attribute[]{new Attribute("to", jid.raw)},
                new ProtocolNode[]{new ProtocolNode("paused", null)}));
    }

    /** &lt;receipt id to [participant] type&gt;. */
    private static void sendReceipt(Message2 message, String type) {
        List<Attribute> attributes = new ArrayList<>();
        attributes.add(new Attribute("id", message.key.id));
        attributes.add(new Attribute("to", message.key.remoteJid.raw));
        if (message.remoteResource != null && !message.remoteResource.isEmpty()) {
            attributes.add(new Attribute("participant", message.remoteResource));
        }
        attributes.add(new Attribute("type", type));
        ConnectionSession.getInstance().channel.sendNode(new ProtocolNode("receipt", attributes.toArray(new Attribute[0])));
    }

    /**
     * &lt;message id to t type [retry]&gt; with the text in &lt;body&gt;: the plain form, until the
     * outgoing encryption job is joined.
     */
    static ProtocolNode toStanza(Message2 message, boolean retry) {
        List<Attribute> attributes = new ArrayList<>();
        attributes.add(new Attribute("id", message.key.id));
        attributes.add(new Attribute("to", message.key.remoteJid.raw));
        attributes.add(new Attribute("type", message.isTextMessage() ? "text" : "media"));
        attributes.add(new Attribute("t", String.valueOf(message.timestamp / 1000L)));
        if (retry) {
            attributes.add(new Attribute("retry", "1"));
        }
        String text = message.getText();
        ProtocolNode[] body = text == null ? null : new ProtocolNode[]{new ProtocolNode("body", null, text.getBytes(StandardCharsets.UTF_8))};
        return new ProtocolNode("message", attributes.toArray(new Attribute[0]), body);
    }

    public interface Listener {
        void onMessageSent(Message2 message);
    }

    public static final class Listeners extends ObserverList<Listener> {
        public void dispatch(Message2 message) {
            for (Listener listener : observers) {
                listener.onMessageSent(message);
            }
        }
    }
}
