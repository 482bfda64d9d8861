/*
 * Holds at most one Session, in a volatile field. connect replaces it only when a different client
 * jid arrives, and isConnected also requires ConnectionSession to report a live connection.
 */
package com.NorviLin.messaging;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * The linked web client as the phone knows it: the client that last sent a web request, while the
 * phone's connection is up. A newly linked client gets a fresh client token.
 */
public final class WebSession {
    private static volatile WebSession instance;
    public volatile Session session;

    public static WebSession getInstance() {
        if (instance == null) {
            synchronized (WebSession.class) {
                if (instance == null) {
                    instance = new WebSession();
                }
            }
        }
        return instance;
    }

    public boolean isConnected() {
        return session != null && ConnectionSession.getInstance().state.isConnected();
    }

    /** The client jid a web request came from becomes the session's. */
    public void connect(String clientJid) {
        // The volatile field is read once, so the check and the comparison use the same snapshot.
        Session current = session;
        // The same jid again keeps its existing token. A null jid is ignored, so nothing here ever
        // clears the session.
        if (clientJid != null && (current == null || !current.id.equals(clientJid))) {
            // 16 random bytes encode to a 24-character Base64 token; NO_WRAP keeps it free of line
            // breaks.
            byte[] token = new byte[16];
            new SecureRandom().nextBytes(token);
            session = new Session(clientJid, Base64.encodeToString(token, Base64.NO_WRAP));
        }
    }

    /** id: the web client's jid. */
    public static final class Session {
        public final String id;
        public final String token;

        Session(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }
}
