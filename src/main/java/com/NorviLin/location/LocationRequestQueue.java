package com.NorviLin.location;

import com.NorviLin.jid.Jid;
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

    private final Queue<Object> pending = new ArrayDeque<>();

    public synchronized void add(Object request) {
        pending.add(request);
    }
}
