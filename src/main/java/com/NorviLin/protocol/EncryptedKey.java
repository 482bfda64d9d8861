package com.NorviLin.protocol;

/**
 * One ciphertext of a message: type 0 a pre-key session message, 1 a session message, 2 a
 * sender-key (group) message; version is the encryption version.
 */
public final class EncryptedKey {
    public final int type;
    public final int version;
    public final byte[] data;

    public EncryptedKey(int type, int version, byte[] data) {
        this.type = type;
        this.version = version;
        this.data = data;
    }
}
