/*
 * Queues subscribe and unsubscribe requests for a chat's live locations and sends them as iq
 * stanzas while the connection is up. A RefreshCallback is itself a subscribe request and also
 * receives the answer's interval; a StopSharingRequest is an unsubscribe that may carry a
 * callback. add and send run under the instance lock, so requests leave in the order they were
 * added.
 */
package com.NorviLin.location;

import com.NorviLin.jid.Jid;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.lanvedor.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;

/** Live-location requests waiting to go to the chat server: subscriptions to a chat's locations and their stops. */
public final class LocationRequestQueue {
    /** Subscribes to a chat's live locations; the server answers with the refresh interval. */
    public static class RefreshCallback {
        public final Jid chatJid;
        /** True for the first subscription of a screen, false for a periodic renewal. */
        public final boolean initial;

        public RefreshCallback(Jid chatJid, boolean initial) {
            this.chatJid = chatJid;
            this.initial = initial;
        }

        /**
         * Only logs the interval; send calls it with the value read from the server's answer.
         */
        public void onRefreshInterval(int refreshInterval) {
            Log.i("livelocation/refresh " + chatJid + " interval " + refreshInterval);
        }
    }

    /** Ends the subscription to a chat's live locations; the callback, if any, hears the answer. */
    public static final class StopSharingRequest {
        public final Jid chatJid;
        public final RefreshCallback callback;

        public StopSharingRequest(Jid chatJid, RefreshCallback callback) {
            this.chatJid = chatJid;
            this.callback = callback;
        }
    }

    /**
     * Holds only RefreshCallback and StopSharingRequest objects, since send casts every entry to
     * one of those two types.
     */
    private final Queue<Object> pending = new ArrayDeque<>();

    public synchronized void add(Object request) {
        pending.add(request);
        // Every add tries to flush the whole queue, not only the new request.
        send();
    }

    /**
     * Sends the waiting requests while connected: &lt;iq type="set" xmlns="location"&gt; holding
     * &lt;subscribe jid/&gt; or &lt;unsubscribe jid/&gt; of the chat; the answer's interval (0 when it
     * gives none) goes to the request's callback.
     */
    private void send() {
        // While disconnected, requests stay queued; they only leave with the next add made while
        // connected.
        if (!ConnectionSession.getInstance().state.isConnected()) {
            return;
        }
        MessageChannel channel = ConnectionSession.getInstance().channel;
        // poll removes each request before sending it, so a request whose send throws a
        // duplicate-id error is dropped, not retried.
        for (Object request = pending.poll(); request != null; request = pending.poll()) {
            boolean subscribe = request instanceof RefreshCallback;
            Jid chatJid = subscribe ? ((RefreshCallback) request).chatJid : ((StopSharingRequest) request).chatJid;
            final RefreshCallback callback = subscribe ? (RefreshCallback) request : ((StopSharingRequest) request).callback;
            try {
                channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "set"), new Attribute("xmlns", "location")},
                        new ProtocolNode[]{new ProtocolNode(subscribe ? "subscribe" : "unsubscribe", new Attribute[]{new Attribute("jid", chatJid.raw)})}), new ResponseCallback() {
                    @Override
                    public void onSuccess(ProtocolNode node, String id) throws ProtocolException2 {
                        if (callback != null) {
                            // Reads interval from the answer's first child, e.g. a first child
                            // with interval 30 gives 30; an answer with no child, or a child
                            // without the attribute, gives 0.
                            callback.onRefreshInterval(node.getChild(0) == null ? 0 : node.getChild(0).getIntAttribute("interval", 0));
                        }
                    }
                });
            } catch (MessageChannel.DuplicateIdException e) {
                Log.w("livelocation/request duplicate id " + e.getMessage());
            }
        }
    }
}
