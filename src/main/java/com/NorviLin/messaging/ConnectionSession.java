/*
 * Singleton holding the connection flags, the MessageChannel the session writes to and a
 * background SendScheduler thread. MessageSender.send calls schedule, and the posted task runs
 * MessageSender.deliver on that thread, where deliver checks state.isConnected. sendAck and the
 * other sends only put nodes on the channel's queue.
 */
package com.NorviLin.messaging;

import android.os.Handler;
import android.os.HandlerThread;

import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.StanzaKey;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The live session as the rest of the app sees it: whether the connection is up, the channel to
 * send on, acks, and the outgoing messages handed to it.
 */
public final class ConnectionSession {
    private static volatile ConnectionSession instance;
    public final State state = new State();
    /**
     * The same object as state, not a copy, so a flag set through one is seen through the other.
     */
    public final State connectionState = state;
    public final MessageChannel channel;
    /**
     * messageChannel and dispatcher refer to the same channel as channel, through the chained
     * assignment in the constructor.
     */
    public final MessageChannel messageChannel;
    public final MessageChannel dispatcher;
    /**
     * Posts to the SendScheduler thread's looper, so scheduled sends run one at a time in order of
     * due time.
     */
    private final Handler sendHandler;
    /** Set when the server ended the account's session: no reconnect until cleared. */
    volatile boolean loggedOut;

    public static final class State {
        public volatile boolean connected;
        public volatile boolean authenticated;

        public boolean isConnected() {
            // Both flags must be set: a connection that is up but not yet authenticated counts as
            // not connected.
            return connected && authenticated;
        }
    }

    private ConnectionSession(MessageChannel channel) {
        this.channel = this.messageChannel = this.dispatcher = channel;
        HandlerThread thread = new HandlerThread("SendScheduler");
        thread.start();
        sendHandler = new Handler(thread.getLooper());
    }

    public static ConnectionSession getInstance() {
        // Double-checked locking. The volatile field makes sure another thread never sees a
        // half-built instance.
        if (instance == null) {
            synchronized (ConnectionSession.class) {
                if (instance == null) {
                    instance = new ConnectionSession(MessageChannel.getInstance());
                }
            }
        }
        return instance;
    }

    /** Tells the server the stanza was handled: &lt;ack id to [class] [participant]&gt;. */
    public void sendAck(StanzaKey stanzaKey) {
        List<Attribute> attributes = new ArrayList<>();
        attributes.add(new Attribute("id", stanzaKey.id));
        attributes.add(new Attribute("to", stanzaKey.remoteJid));
        // class and participant are optional. A key with neither produces a bare ack with only id
        // and to.
        if (stanzaKey.type != null) {
            attributes.add(new Attribute("class", stanzaKey.type));
        }
        if (stanzaKey.participant != null) {
            attributes.add(new Attribute("participant", stanzaKey.participant));
        }
        channel.sendNode(new ProtocolNode("ack", attributes.toArray(new Attribute[0])));
    }

    public void onMessageReceived(Jid jid) {
        Log.i("xmpp/session/message-received " + jid);
    }

    /** Sends an outgoing message after delayMs, as a retry when retry is set. */
    public void schedule(final Message2 message, final boolean retry, long delayMs) {
        // The lambda looks up MessageSender when it runs, not when it is posted. A delayMs of 0
        // still runs on the send thread, after tasks that are already due.
        sendHandler.postDelayed(() -> MessageSender.getInstance().deliver(message, retry), delayMs);
    }

    public void setLoggedOut(boolean loggedOut) {
        Log.i("xmpp/session/logged-out " + loggedOut);
        // A volatile write, so other threads reading loggedOut see the change at once.
        this.loggedOut = loggedOut;
    }

    public void setPaymentsEnabled(boolean enabled) {
        Log.i("xmpp/session/payments-enabled " + enabled);
    }
}
