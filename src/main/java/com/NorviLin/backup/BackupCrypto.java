/*
 * Produces per-backup keys, and writes and reads the plaintext header of a backup file.
 * getBackupKey draws a random 16-byte salt and a 12-byte iv, turns the salt into the cipher key
 * with deriveKey, and returns both; the writer then calls writeHeader before the encrypted body. A
 * reader calls readHeader, then deriveKey with the stored token and the salt it read, to rebuild
 * the same key. The header is always 1 + 16 + 12 = 29 bytes.
 */
package com.NorviLin.backup;

import android.content.Context;

import com.NorviLin.tokens.TokenStore;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys of the encrypted backup files. A file's key is HMAC-SHA256 of a random salt under the
 * account's recovery token (TokenStore); the file starts with an unencrypted header holding a
 * version byte, that salt and the cipher's iv.
 */
public final class BackupCrypto {
    private static final int VERSION = 1;
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;

    private BackupCrypto() {
    }

    public static final class BackupHeader {
        public final byte[] salt;
        public final byte[] iv;

        BackupHeader(byte[] salt, byte[] iv) {
            this.salt = salt;
            this.iv = iv;
        }
    }

    public static final class BackupKey {
        public final byte[] cipherKey;
        public final BackupHeader header;

        BackupKey(byte[] cipherKey, BackupHeader header) {
            this.cipherKey = cipherKey;
            this.header = header;
        }
    }

    /** A new key (fresh salt and iv) for writing a backup; null while the account has no recovery token. */
    public static BackupKey getBackupKey(Context context) throws GeneralSecurityException {
        byte[] token = TokenStore.getStoredToken(context);
        if (token == null) {
            return null;
        }
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);
        return new BackupKey(deriveKey(token, salt), new BackupHeader(salt, iv));
    }

    /**
     * Deterministic: the same token and salt always give the same 32-byte HMAC-SHA256 result,
     * which is what lets a reader rebuild the writer's key.
     */
    public static byte[] deriveKey(byte[] token, byte[] salt) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(token, "HmacSHA256"));
        return mac.doFinal(salt);
    }

    public static void writeHeader(OutputStream out, BackupKey key) throws IOException {
        // OutputStream.write(int) writes only the low byte, so VERSION must stay within 0..255.
        out.write(VERSION);
        out.write(key.header.salt);
        out.write(key.header.iv);
    }

    public static BackupHeader readHeader(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        // read() returns -1 at the end of the stream, so an empty file also fails the version
        // check.
        int version = data.read();
        if (version != VERSION) {
            throw new IOException("unknown backup version " + version);
        }
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        // readFully throws EOFException when the file is shorter than the header.
        data.readFully(salt);
        data.readFully(iv);
        return new BackupHeader(salt, iv);
    }
}
