/*
 * Packs one ciphertext behind a two-byte header of type and version, and reads that form back; the
 * two methods are inverses for type and version values in 0..127.
 */
package com.NorviLin.protocol;

import java.util.Arrays;

/**
 * One ciphertext of a message: type 0 a session message ("msg"), 1 a pre-key session message
 * ("pkmsg"), 2 a sender-key (group) message ("skmsg"); version is the encryption version.
 */
public final class EncryptedKey {
    public final int type;
    public final int version;
    public final byte[] data;

    /**
     * Keeps the given array itself, without copying it.
     */
    public EncryptedKey(int type, int version, byte[] data) {
        this.type = type;
        this.version = version;
        this.data = data;
    }

    /** Type, version and ciphertext in one array; null for null. */
    public static byte[] toBytes(EncryptedKey key) {
        if (key == null) {
            return null;
        }
        // Example: type 1, version 3 and 4 data bytes give 6 bytes, laid out as 1, 3, then the
        // data.
        byte[] bytes = new byte[key.data.length + 2];
        bytes[0] = (byte) key.type;
        bytes[1] = (byte) key.version;
        System.arraycopy(key.data, 0, bytes, 2, key.data.length);
        return bytes;
    }

    /**
     * Needs at least two bytes; the header is read back as signed bytes.
     */
    public static EncryptedKey fromBytes(byte[] bytes) {
        return new EncryptedKey(bytes[0], bytes[1], Arrays.copyOfRange(bytes, 2, bytes.length));
    }
}
