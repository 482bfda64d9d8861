/*
 * A lazily created singleton that packs a group creation request into an android.os.Message, with
 * its fields in a Bundle, for another component to send.
 */
package com.NorviLin.protocol;

import android.os.Bundle;
import android.os.Message;

import com.NorviLin.jid.Jid;

import java.util.ArrayList;
import java.util.List;

/** Builds group requests for MessageChannel.send(Message): arg1 the request code, its fields in a Bundle. */
public final class StanzaFactory {
    /** Request code of a group creation (iq set, w:g2, create). */
    public static final int GROUP_CREATE = 17;
    private static volatile StanzaFactory instance;

    /**
     * Double-checked locking on the volatile field creates one instance even when several threads
     * call at once.
     */
    public static StanzaFactory getInstance() {
        if (instance == null) {
            synchronized (StanzaFactory.class) {
                if (instance == null) {
                    instance = new StanzaFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the group that pendingJid stands for until the server names it; kind goes in arg2
     * (2: a pending group sent again).
     */
    public Message buildGroupCreate(String pendingJid, String id, int kind, String subject, List<Jid> participants) {
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("key", pendingJid);
        data.putString("subject", subject);
        ArrayList<String> jids = new ArrayList<>();
        // A null participant list is stored as an empty list, so the bundle always has the
        // participant key.
        if (participants != null) {
            for (Jid jid : participants) {
                jids.add(jid.raw);
            }
        }
        data.putStringArrayList("participant", jids);
        // Message.obtain(handler, what, arg1, arg2, obj): no target handler, what 0, arg1 the
        // request code 17, arg2 kind, obj the bundle.
        return Message.obtain(null, 0, GROUP_CREATE, kind, data);
    }
}
