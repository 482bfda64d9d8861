// Stand-in for libsignal's SessionCipher (shrunk name l): decrypts through the real SessionCipher and rethrows its exceptions under the shrunk names.
package org.whispersystems.a;

import org.whispersystems.libsignal.DecryptionCallback;
import org.whispersystems.libsignal.DuplicateMessageException;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.libsignal.LegacyMessageException;
import org.whispersystems.libsignal.NoSessionException;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.UntrustedIdentityException;
import org.whispersystems.libsignal.state.IdentityKeyStore;
import org.whispersystems.libsignal.state.PreKeyStore;
import org.whispersystems.libsignal.state.SessionStore;
import org.whispersystems.libsignal.state.SignedPreKeyStore;

public final class l {
    private final SessionCipher cipher;

    public l(SessionStore sessions, PreKeyStore preKeys, SignedPreKeyStore signedPreKeys, IdentityKeyStore identities, SignalProtocolAddress address) {
        cipher = new SessionCipher(sessions, preKeys, signedPreKeys, identities, address);
    }

    /** decrypt(SignalMessage, callback). The shrunk signature has no n, so an untrusted identity is an invalid message here. */
    public void a(org.whispersystems.a.f.f message, DecryptionCallback callback) throws g_2, b_2, i_2, j {
        try {
            cipher.decrypt(message.message, callback);
        } catch (InvalidMessageException | UntrustedIdentityException e) {
            throw new g_2(e);
        } catch (DuplicateMessageException e) {
            throw new b_2(e);
        } catch (LegacyMessageException e) {
            throw new i_2(e);
        } catch (NoSessionException e) {
            throw new j(e);
        }
    }

    /** decrypt(PreKeySignalMessage, callback) */
    public void a(org.whispersystems.a.f.c message, DecryptionCallback callback) throws g_2, b_2, i_2, f_2, e_2, n {
        try {
            cipher.decrypt(message.message, callback);
        } catch (InvalidMessageException e) {
            throw new g_2(e);
        } catch (DuplicateMessageException e) {
            throw new b_2(e);
        } catch (LegacyMessageException e) {
            throw new i_2(e);
        } catch (InvalidKeyIdException e) {
            throw new f_2(e);
        } catch (InvalidKeyException e) {
            throw new e_2(e);
        } catch (UntrustedIdentityException e) {
            throw new n(e);
        }
    }
}
