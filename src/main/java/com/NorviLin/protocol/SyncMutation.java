/*
 * A base type for chat changes keyed by a jid, with one clear-chat kind and an ordered queue that
 * collects mutations. The package-private constructor keeps all subtypes in this package.
 */
package com.NorviLin.protocol;

import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/** A change to a chat that other sessions of the account must hear of. */
public abstract class SyncMutation {
    public final Jid jid;

    SyncMutation(Jid jid) {
        this.jid = jid;
    }

    /** The chat's messages of one media type were cleared, starred ones too when deleteStarred. */
    public static final class ClearChat extends SyncMutation {
        public final String mediaType;
        public final boolean deleteStarred;

        public ClearChat(Jid jid, String mediaType, boolean deleteStarred) {
            super(jid);
            this.mediaType = mediaType;
            this.deleteStarred = deleteStarred;
        }
    }

    /** The mutations waiting to be sent, in order. */
    public static final class Queue {
        public final List<SyncMutation> pending = new ArrayList<>();

        /**
         * Appends in the given order and keeps duplicates; delay is only logged, and a null list
         * throws at size().
         */
        public synchronized void enqueue(List<? extends SyncMutation> mutations, int delay) {
            Log.i("syncmutation/enqueue " + mutations.size() + " delay:" + delay);
            this.pending.addAll(mutations);
        }
    }
}
