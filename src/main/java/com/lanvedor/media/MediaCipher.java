/*
 * Encrypts and decrypts media bodies laid out as AES-CBC ciphertext followed by a 10-byte mac.
 * Each call expands the media key through hkdf into 80 bytes, which cipher and mac slice into the
 * iv (bytes 0 to 16), the AES key (16 to 48) and the mac key (48 to 80). encrypt appends the
 * truncated mac, decrypt checks the mac before decrypting anything, and decryptor provides only
 * the AES step, for bodies that are read as a stream.
 */
package com.lanvedor.media;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * How media files travel: AES-256-CBC under keys and iv expanded from the 32-byte media key with
 * HKDF-SHA256, followed by the first 10 bytes of an HMAC-SHA256 over iv and ciphertext.
 */
public final class MediaCipher {
    public static final int MAC_LENGTH = 10;

    private MediaCipher() {
    }

    public static byte[] encrypt(byte[] mediaKey, byte[] plain) throws GeneralSecurityException {
        byte[] keys = hkdf(mediaKey);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, keys).doFinal(plain);
        // copyOf leaves MAC_LENGTH zero bytes at the end for the mac, and the mac covers only the
        // first encrypted.length bytes. For example, a 20-byte file pads to 32 bytes of ciphertext
        // and a 42-byte body.
        byte[] body = Arrays.copyOf(encrypted, encrypted.length + MAC_LENGTH);
        System.arraycopy(mac(keys, body, encrypted.length), 0, body, encrypted.length, MAC_LENGTH);
        return body;
    }

    /** The plain file, or an exception when the body was not made with this key or was changed. */
    public static byte[] decrypt(byte[] mediaKey, byte[] body) throws GeneralSecurityException {
        byte[] keys = hkdf(mediaKey);
        int length = body.length - MAC_LENGTH;
        // length < 0 short-circuits before mac is called, so a body shorter than 10 bytes fails
        // with the mismatch message. The full 32-byte HMAC is cut to 10 bytes for the comparison.
        if (length < 0 || !MessageDigest.isEqual(Arrays.copyOf(mac(keys, body, length), MAC_LENGTH), Arrays.copyOfRange(body, length, body.length))) {
            throw new GeneralSecurityException("media mac mismatch");
        }
        return cipher(Cipher.DECRYPT_MODE, keys).doFinal(body, 0, length);
    }

    /** The AES part of decrypt, for a body that is decrypted as it arrives (its last MAC_LENGTH bytes are the mac, not fed to it). */
    public static Cipher decryptor(byte[] mediaKey) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, hkdf(mediaKey));
    }

    public static String sha256(byte[] bytes) throws GeneralSecurityException {
        // The 32 digest bytes encode to 44 Base64 characters, with no line breaks.
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes), Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode, byte[] keys) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keys, 16, 32, "AES"), new IvParameterSpec(keys, 0, 16));
        return cipher;
    }

    private static byte[] mac(byte[] keys, byte[] body, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(keys, 48, 32, "HmacSHA256"));
        // The iv, keys[0..16), is fed in before the ciphertext.
        mac.update(keys, 0, 16);
        mac.update(body, 0, length);
        return mac.doFinal();
    }

    /** 80 bytes (iv, cipher key, mac key) by HKDF-SHA256 with an empty salt and info "media keys". */
    private static byte[] hkdf(byte[] key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
        mac.init(new SecretKeySpec(mac.doFinal(key), "HmacSHA256"));
        byte[] out = new byte[80];
        byte[] block = new byte[0];
        // pos advances by the new block's length after each round: 32, then 32, then a last block
        // of which only 16 bytes fit. Three HMAC rounds therefore fill the 80 bytes.
        for (int i = 0, pos = 0; pos < out.length; i++, pos += block.length) {
            mac.update(block);
            mac.update("media keys".getBytes());
            // The counter byte runs 1, 2, 3.
            mac.update((byte) (i + 1));
            block = mac.doFinal();
            System.arraycopy(block, 0, out, pos, Math.min(block.length, out.length - pos));
        }
        return out;
    }
}
