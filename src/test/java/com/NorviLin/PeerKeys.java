/*
 * Builds and reads the key nodes a peer device exchanges with the test server, using the Signal
 * protocol library's key generation. upload generates a signed pre-key and one pre-key from an
 * InMemorySignalProtocolStore, saves both in that store under id 1 and wraps them with the
 * registration id and identity key in an "encrypt" set iq. bundle does the reverse for a user node
 * from the server's answer to a key get and rebuilds a PreKeyBundle from its registration, key,
 * skey and identity children. A session built from that bundle can only be completed by the device
 * whose store holds the matching private keys.
 */
package com.NorviLin;

import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.state.PreKeyBundle;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore;
import org.whispersystems.libsignal.util.KeyHelper;

/** Test helper: a peer device's keys as the stand-in server takes and hands them out. */
public final class PeerKeys {
    private PeerKeys() {
    }

    /** The iq that puts the device's registration, identity, a signed pre-key and one pre-key (each id 1, kept in store) on the server. */
    public static ProtocolNode upload(InMemorySignalProtocolStore store) throws InvalidKeyException {
        // The signed pre-key is signed with the store's identity key pair, so the identity sent
        // beside it must be the same pair's public key.
        SignedPreKeyRecord signed = KeyHelper.generateSignedPreKey(store.getIdentityKeyPair(), 1);
        PreKeyRecord preKey = KeyHelper.generatePreKeys(1, 1).get(0);
        // Both records are stored so the peer's store can later find the private keys behind the
        // public halves sent.
        store.storeSignedPreKey(1, signed);
        store.storePreKey(1, preKey);
        int id = store.getLocalRegistrationId();
        // The registration id goes out as four big-endian bytes; for example id 0x01020304 becomes
        // bytes 1, 2, 3, 4.
        return new ProtocolNode("iq", new Attribute[]{new Attribute("id", "u1"), new Attribute("type", "set"), new Attribute("xmlns", "encrypt")}, new ProtocolNode[]{
                new ProtocolNode("registration", null, new byte[]{(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id}),
                new ProtocolNode("identity", null, store.getIdentityKeyPair().getPublicKey().serialize()),
                new ProtocolNode("skey", new Attribute[]{new Attribute("id", "1")}, new ProtocolNode[]{new ProtocolNode("value", null, signed.getKeyPair().getPublicKey().serialize()),
                        new ProtocolNode("signature", null, signed.getSignature())}),
                new ProtocolNode("list", null, new ProtocolNode[]{new ProtocolNode("key", new Attribute[]{new Attribute("id", "1")}, preKey.getKeyPair().getPublicKey().serialize())})});
    }

    /** The key bundle of a &lt;user&gt; in the server's answer to a key get. */
    public static PreKeyBundle bundle(ProtocolNode user) throws InvalidKeyException {
        // Expects the user node to carry key, skey, registration and identity children; a missing
        // one makes the lookups below fail.
        ProtocolNode key = user.getChild("key");
        ProtocolNode skey = user.getChild("skey");
        // The device id is always 0 here; the key and skey ids are parsed from their "id"
        // attributes, and every public key is decoded from offset 0 of the node's data.
        return new PreKeyBundle(org.whispersystems.curve25519.a.y.b(user.getChild("registration").data), 0,
                Integer.parseInt(key.getAttribute("id")), Curve.decodePoint(key.data, 0),
                Integer.parseInt(skey.getAttribute("id")), Curve.decodePoint(skey.getChild("value").data, 0), skey.getChild("signature").data,
                new IdentityKey(user.getChild("identity").data, 0));
    }
}
