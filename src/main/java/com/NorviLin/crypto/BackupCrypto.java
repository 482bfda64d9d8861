/*
 * Turns raw key bytes into the upper-case hex ids the app uses and reads the platform's per-device
 * id. It also saves a contact's identity key into an AxolotlStore after bringing it to the 33-byte
 * typed form, and writes a recovery token, with the jid it belongs to, into a private file. The
 * methods are static and independent of each other; they share only the key-type constant and
 * whatever store or context the caller passes in.
 */
package com.NorviLin.crypto;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.lanvedor.util.Log;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.InvalidKeyException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/** Key material kept on this device: contacts' identity keys, the recovery token, ids. */
public final class BackupCrypto {
    /**
     * Type byte put in front of a bare 32-byte key so that IdentityKey can parse the key from
     * offset 0.
     */
    private static final byte DJB_TYPE = 0x05;

    private BackupCrypto() {
    }

    /** Upper-case hex, the form of the app's ids. */
    public static String encode(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending: byte -1 becomes 255 and
            // prints "FF". An empty array yields an empty string.
            text.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return text.toString();
    }

    public static String getDeviceId(ContentResolver resolver) {
        return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
    }

    /** Keeps the identity key the server sent for jid: 32 key bytes, or 33 with the key type first. */
    public static void storeKeys(AxolotlStore keyStore, String jid, byte[] identity, byte[] registration, byte[] signedKeyId, byte[] hash) {
        byte[] key = identity;
        // Only a key of exactly 32 bytes is widened, e.g. 32 bytes become [0x05, k0..k31]; a key
        // of any other length goes to IdentityKey unchanged.
        if (identity.length == 32) {
            key = new byte[33];
            key[0] = DJB_TYPE;
            System.arraycopy(identity, 0, key, 1, 32);
        }
        try {
            keyStore.saveIdentity(AxolotlStore.createAddress(jid), new IdentityKey(key, 0));
            Log.i("backup-crypto/store-keys " + jid);
        } catch (InvalidKeyException e) {
            Log.w("backup-crypto/store-keys/invalid " + jid, e);
        }
    }

    /** Writes the token the server accepted for rcJid to the app's files; false when that fails. */
    public static boolean storeRecoveryToken(Context context, byte[] token, String rcJid) {
        // Every call overwrites the same "rc" file, and try-with-resources closes the stream on
        // success and on failure alike.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(context.getFilesDir(), "rc")))) {
            // A reader must follow this order: the jid as modified UTF-8 with a two-byte length,
            // then a four-byte big-endian token length, then the token bytes.
            out.writeUTF(rcJid);
            out.writeInt(token.length);
            out.write(token);
            return true;
        } catch (IOException e) {
            Log.e("backup-crypto/store-recovery-token", e);
            return false;
        }
    }
}
