/*
 * Runs pairwise and group messaging over libsignal with AxolotlStore as the key store. The sending
 * side uses the library's public classes, and the receiving side uses the classes under
 * org.whispersystems.a, with each store kept in a named database file. The session helper builds a
 * pairwise session from pre-keys the receiver generates. The pairwise test reopens Bob's store
 * from its file, then checks good decrypts, three rejected ones and the stale-session lookup. The
 * group test installs a sender key by hand before decrypting, and the last test checks how
 * pre-keys are handed out. Each plaintext that reaches the callback is collected in received.
 */
package com.NorviLin.crypto;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.PreKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.whispersystems.a.b_2;
import org.whispersystems.a.c.c;
import org.whispersystems.a.j;
import org.whispersystems.a.l;
import org.whispersystems.a.n;
import org.whispersystems.libsignal.DecryptionCallback;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.SessionBuilder;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.groups.GroupCipher;
import org.whispersystems.libsignal.groups.GroupSessionBuilder;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.groups.state.SenderKeyStore;
import org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage;
import org.whispersystems.libsignal.state.PreKeyBundle;

/** Alice (user 1111) writes with the library; Bob (user 2222) reads through the shrunk names as IncomingMessageHandler does. */
@RunWith(RobolectricTestRunner.class)
public class AxolotlStoreTest {
    /**
     * Every AxolotlStore in these tests is opened on this Robolectric application context,
     * together with a database file name.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the plaintexts in the order the callback receives them, so the tests can check both
     * which messages decrypted and that rejected ones added nothing.
     */
    private final List<String> received = new ArrayList<>();
    private final DecryptionCallback callback = plaintext -> received.add(new String(plaintext, UTF_8));

    /** A session from sender to receiver, built from the keys a retry receipt carries. */
    private static SessionCipher session(AxolotlStore sender, AxolotlStore receiver, String receiverUser) throws Exception {
        // The receiver must generate pre-keys before one can be taken. The signed pre-key comes
        // from the receiver's signedPreKeyStore.
        receiver.generatePreKeys();
        PreKey preKey = AxolotlStore.takePreKey(receiver);
        PreKey signed = receiver.signedPreKeyStore.getSignedPreKey();
        SignalProtocolAddress address = AxolotlStore.createAddress(receiverUser);
        // The bundle carries the receiver's registration id, device 0, the one-time and signed
        // pre-keys decoded from their stored bytes at offset 0, the signature and the receiver's
        // identity key. Processing it stores a session in the sender's store under the receiver's
        // address.
        new SessionBuilder(sender, sender, sender.signedPreKeyStore, sender, address).process(new PreKeyBundle(
                receiver.getLocalRegistrationId(), 0, preKey.id, Curve.decodePoint(preKey.publicKey, 0),
                signed.id, Curve.decodePoint(signed.publicKey, 0), signed.signature, new IdentityKey(receiver.getIdentityKey(), 0)));
        // The returned cipher uses the session just stored, so its first message carries the
        // pre-key material the receiver needs to set up its own side.
        return new SessionCipher(sender, sender, sender.signedPreKeyStore, sender, address);
    }

    /**
     * Builds an l for the given user from the store in four roles plus its signedPreKeyStore, the
     * same arguments that session() passes to SessionCipher.
     */
    private static l cipher(AxolotlStore store, String user) {
        return new l(store, store, store.signedPreKeyStore, store, AxolotlStore.createAddress(user));
    }

    @Test
    public void pairwiseMessagesDecryptThroughTheShrunkCipherAcrossReopening() throws Exception {
        // Sessions are stamped with the app's clock, which an earlier login may have skewed.
        com.NorviLin.SingletonReset.reset(com.NorviLin.core.Clock.class);
        // Alice's store is kept for the whole test, because she later reads Bob's reply.
        AxolotlStore alice = new AxolotlStore(context, "alice.db");
        // The first bob.db store object only hands out keys and is then dropped. The message must
        // later decrypt with a second store opened on the same file.
        byte[] first = session(alice, new AxolotlStore(context, "bob.db"), "2222").encrypt("hello".getBytes(UTF_8)).serialize();

        // Bob's keys come back from axolotl.db storage; a full jid names the same address as its user.
        AxolotlStore bob = new AxolotlStore(context, "bob.db");
        cipher(bob, "1111@s.example").a(new org.whispersystems.a.f.c(first), callback);
        // Bob replies through the library class on the session that decrypting the first message
        // set up, so no pre-key step is needed in this direction.
        byte[] reply = new SessionCipher(bob, bob, bob.signedPreKeyStore, bob, AxolotlStore.createAddress("1111")).encrypt("hi".getBytes(UTF_8)).serialize();
        cipher(alice, "2222").a(new org.whispersystems.a.f.f(reply), callback);

        // Both directions reached the callback, in the order sent.
        assertEquals(Arrays.asList("hello", "hi"), received);
        try {
            // Decrypting the same bytes a second time is expected to throw b_2.
            cipher(bob, "1111").a(new org.whispersystems.a.f.c(first), callback);
            fail("a replayed message must be a duplicate");
        } catch (b_2 expected) {
        }
        try {
            // No session exists for 3333, so j is expected.
            cipher(bob, "3333").a(new org.whispersystems.a.f.f(reply), callback);
            fail("no session with 3333");
        } catch (j expected) {
        }
        // Someone else's identity claiming to be 1111 is not trusted.
        byte[] impostor = session(new AxolotlStore(context, "impostor.db"), bob, "2222").encrypt("x".getBytes(UTF_8)).serialize();
        try {
            cipher(bob, "1111").a(new org.whispersystems.a.f.c(impostor), callback);
            fail("a changed identity must be untrusted");
        } catch (n expected) {
        }
        // The count is still two, so none of the three rejected decrypts reached the callback.
        assertEquals(2, received.size());

        // A session goes stale once it is older than the older of the two cutoffs.
        long now = System.currentTimeMillis();
        Jid me = JidResolver.getInstance().parse("2222@" + JidUtils.USER_SERVER);
        // With both cutoffs one minute ahead of now, Bob's session with Alice is older than either
        // of them and is listed under the full user jid.
        assertEquals(Arrays.asList("1111@" + JidUtils.USER_SERVER), bob.findStale(me, now + 60000, now + 60000));
        // With one cutoff one minute in the past, the session just made is not older than that
        // cutoff, so nothing is listed.
        assertEquals(0, bob.findStale(me, now + 60000, now - 60000).size());
    }

    @Test
    public void groupMessageDecryptsWithTheDistributedSenderKey() throws Exception {
        // Alice's sender keys live only in this map. loadSenderKey creates an empty record on
        // first use, and GroupSessionBuilder.create fills it.
        Map<SenderKeyName, SenderKeyRecord> aliceKeys = new HashMap<>();
        SenderKeyStore aliceStore = new SenderKeyStore() {
            @Override
            public void storeSenderKey(SenderKeyName name, SenderKeyRecord record) {
                aliceKeys.put(name, record);
            }

            @Override
            public SenderKeyRecord loadSenderKey(SenderKeyName name) {
                return aliceKeys.computeIfAbsent(name, key -> new SenderKeyRecord());
            }
        };
        SenderKeyName aliceName = new SenderKeyName("group-1", new SignalProtocolAddress("1111", 0));
        // The serialized distribution message Bob needs before he can read the group message.
        byte[] distribution = new GroupSessionBuilder(aliceStore).create(aliceName).serialize();
        // One group message, encrypted with Alice's sender key.
        byte[] ciphertext = new GroupCipher(aliceStore, aliceName).encrypt("to all".getBytes(UTF_8));

        AxolotlStore bob = new AxolotlStore(context, "bob.db");
        // Bob builds the sender's address with createAddress("1111"), and the record below is
        // stored under this same name.
        SenderKeyName name = new SenderKeyName("group-1", AxolotlStore.createAddress("1111"));
        try {
            // Bob holds no sender key for this name yet, so j is expected.
            new c(bob.senderKeyStore, name).a(ciphertext, callback);
            fail("no sender key yet");
        } catch (j expected) {
        }
        // The distribution as the decrypt callback applies it.
        org.whispersystems.a.c.d builder = new org.whispersystems.a.c.d(bob.senderKeyStore);
        SenderKeyDistributionMessage message = new SenderKeyDistributionMessage(distribution);
        // Reads Bob's record for the name, puts a new entry built from the message's id,
        // iteration, chain key and signature key at its front, and writes the record back under
        // the same name.
        org.whispersystems.a.c.b.d record = builder.a.a(name);
        record.a.addFirst(new org.whispersystems.a.c.b.e(message.getId(), message.getIteration(), message.getChainKey(), message.getSignatureKey()));
        builder.a.a(name, record);

        // The same ciphertext that failed above now reaches the callback.
        new c(bob.senderKeyStore, name).a(ciphertext, callback);
        assertEquals(Arrays.asList("to all"), received);
    }

    @Test
    public void retryReceiptPreKeysAreHandedOutOnceUntilReset() {
        // A separate file, keys.db, keeps this test's keys apart from the Alice and Bob stores.
        AxolotlStore store = new AxolotlStore(context, "keys.db");
        store.generatePreKeys();
        PreKey first = AxolotlStore.takePreKey(store);
        // Two takes in a row return different ids.
        assertNotEquals(first.id, AxolotlStore.takePreKey(store).id);
        store.resetKeys();
        // After resetKeys, the next id handed out is 100 above the first one taken before the
        // reset; for example, 5 before the reset gives 105 after it.
        assertEquals(first.id + 100, AxolotlStore.takePreKey(store).id);
    }
}
