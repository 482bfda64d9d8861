/*
 * Wraps AES/GCM ciphers for backup streams. encryptStream returns a CipherOutputStream to write
 * through. decryptStream buffers the remaining input while reporting progress, then decrypts and
 * authenticates it in one doFinal. The single instance holds no state, and each call builds its
 * own Cipher from the key and IV it is given.
 */
package com.lanvedor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts and decrypts backup streams (CRYPT12: AES-256 in GCM mode, 128-bit tag). */
public final class StreamEncryptor {
    private static volatile StreamEncryptor instance;

    public enum EncryptionType {
        CRYPT12
    }

    public static StreamEncryptor getInstance() {
        // Double-checked locking on the volatile field builds the instance once.
        if (instance == null) {
            synchronized (StreamEncryptor.class) {
                if (instance == null) {
                    instance = new StreamEncryptor();
                }
            }
        }
        return instance;
    }

    private static Cipher cipher(int mode, EncryptionType type, byte[] key, byte[] iv) throws GeneralSecurityException {
        // A new Cipher is built on every call, so no cipher state is shared between streams; the
        // key length selects the AES size, with 32 bytes giving AES-256.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /** A stream that writes encrypted what is written to it to out; closing it writes the tag and closes out. */
    public OutputStream encryptStream(OutputStream out, EncryptionType type, byte[] key, byte[] iv) throws GeneralSecurityException {
        return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, type, key, iv));
    }

    /**
     * Decrypts the rest of in, but for its last trailerLength bytes, to out. offset is what was
     * already read of the file of totalLength bytes; progress (may be null) hears the percent done.
     * A wrong key or a changed file fails before anything is written.
     */
    public void decryptStream(InputStream in, OutputStream out, long offset, long trailerLength, long totalLength, ValueListener<Integer> progress,
            EncryptionType type, byte[] key, byte[] iv) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The whole remainder is held in memory before decryption; the loop ends when read returns
        // -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            encrypted.write(buffer, 0, n);
            if (progress != null && totalLength > 0) {
                // This is the percentage of the whole file: offset 100 with 400 bytes read and a
                // total of 1000 gives 50.
                progress.accept((int) ((offset + encrypted.size()) * 100 / totalLength));
            }
        }
        byte[] bytes = encrypted.toByteArray();
        // The last trailerLength bytes are cut off first. doFinal checks the GCM tag before
        // returning plaintext, so a wrong key or altered data throws and out receives nothing.
        out.write(cipher(Cipher.DECRYPT_MODE, type, key, iv).doFinal(bytes, 0, (int) (bytes.length - trailerLength)));
    }
}
