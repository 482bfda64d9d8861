/*
 * As a Runnable, encrypts one payload for a contact and sends it. encrypt builds the enc node from
 * the contact's existing session, and run wraps that node in a message stanza with a fresh id.
 * encrypt can also be called on its own and returns null whenever nothing should be sent.
 */
package com.NorviLin;

import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.CallCrypto;
import com.NorviLin.protocol.EncryptedKey;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.UntrustedIdentityException;
import org.whispersystems.libsignal.protocol.CiphertextMessage;

/**
 * Encrypts a payload for jid in its session and sends it as &lt;message type&gt; with one &lt;enc&gt;:
 * type 0 a text, any other a media payload. Without a session nothing is sent.
 */
public final class EncryptionTask implements Runnable {
    private final ConnectionHandler handler;
    private final byte type;
    private final byte[] payload;
    private final String jid;

    public EncryptionTask(ConnectionHandler handler, byte type, byte[] payload, String jid) {
        this.handler = handler;
        this.type = type;
        this.payload = payload;
        this.jid = jid;
    }

    @Override
    public void run() {
        // A null node, from a missing session or an untrusted identity, ends the task without
        // sending anything.
        ProtocolNode enc = encrypt(handler.keyStoreHelper, jid, payload);
        if (enc == null) {
            return;
        }
        MessageChannel channel = MessageChannel.getInstance();
        channel.sendNode(new ProtocolNode("message", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("to", jid),
                new Attribute("type", type == 0 ? "text" : "media")}, new ProtocolNode[]{enc}));
        Log.i("encryption-task/sent " + jid + " type=" + type);
    }

    /** The payload encrypted in jid's session as an &lt;enc&gt; node; null without a session or when jid is not trusted. */
    public static ProtocolNode encrypt(AxolotlStore store, String jid, byte[] payload) {
        CiphertextMessage ciphertext;
        try {
            // Locking the store makes the session check and the encryption one step for any other
            // code that locks the same store, since encrypting advances the session.
            synchronized (store) {
                if (!store.containsSession(AxolotlStore.createAddress(jid))) {
                    Log.w("encryption-task/no-session " + jid);
                    return null;
                }
                // The store serves as the session, pre-key and identity store, together with its
                // own signed pre-key store.
                ciphertext = new SessionCipher(store, store, store.signedPreKeyStore, store, AxolotlStore.createAddress(jid)).encrypt(payload);
            }
        } catch (UntrustedIdentityException e) {
            Log.w("encryption-task/untrusted " + jid, e);
            return null;
        }
        // The first value is 1 when the cipher produced a pre-key message and 0 for a plain one.
        EncryptedKey key = new EncryptedKey(ciphertext.getType() == CiphertextMessage.PREKEY_TYPE ? 1 : 0, 2, ciphertext.serialize());
        return CallCrypto.buildEncNode(key, 0, null, null);
    }
}
