// Stand-in for libsignal's GroupCipher (shrunk name c.c): decrypts through the real GroupCipher over the shrunk sender-key store, rethrowing under the shrunk names.
package org.whispersystems.a.c;

import org.whispersystems.a.b_2;
import org.whispersystems.a.c.b.f;
import org.whispersystems.a.g_2;
import org.whispersystems.a.i_2;
import org.whispersystems.a.j;
import org.whispersystems.libsignal.DecryptionCallback;
import org.whispersystems.libsignal.DuplicateMessageException;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.libsignal.LegacyMessageException;
import org.whispersystems.libsignal.NoSessionException;
import org.whispersystems.libsignal.groups.GroupCipher;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.groups.state.SenderKeyStore;

import java.io.IOException;

/**
 * This class only decrypts, while libsignal's GroupCipher also encrypts and has a decrypt without
 * a callback.
 */
public final class c {
    /** LOCK: held while a sender-key record is read, changed and stored. */
    public static final Object a = new Object();
    private final GroupCipher cipher;

    public c(f store, SenderKeyName name) {
        cipher = new GroupCipher(new SenderKeyStore() {
            @Override
            public void storeSenderKey(SenderKeyName ignored, SenderKeyRecord record) {
                try {
                    store.a(name, new org.whispersystems.a.c.b.d(record.serialize()));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public SenderKeyRecord loadSenderKey(SenderKeyName ignored) {
                try {
                    return new SenderKeyRecord(store.a(name).serialize());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, name);
    }

    /** decrypt(ciphertext, callback) */
    public void a(byte[] ciphertext, DecryptionCallback callback) throws g_2, b_2, i_2, j {
        try {
            // libsignal's GroupCipher.decrypt also locks its own static GroupCipher.LOCK inside
            // this block, so both locks are held in that order.
            synchronized (a) {
                cipher.decrypt(ciphertext, callback);
            }
        } catch (InvalidMessageException e) {
            throw new g_2(e);
        } catch (DuplicateMessageException e) {
            throw new b_2(e);
        } catch (LegacyMessageException e) {
            throw new i_2(e);
        } catch (NoSessionException e) {
            throw new j(e);
        }
    }
}
