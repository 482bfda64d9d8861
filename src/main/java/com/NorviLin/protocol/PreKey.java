/*
 * Holds one pre-key's fields; the arrays are stored as given, not copied, so whoever shares them
 * sees any change.
 */
package com.NorviLin.protocol;

/** A (signed) pre-key of a key bundle: its id, public key and, for a signed one, the signature. */
public final class PreKey {
    public final int id;
    public final byte[] publicKey;
    public final byte[] signature;

    public PreKey(int id, byte[] publicKey, byte[] signature) {
        this.id = id;
        this.publicKey = publicKey;
        this.signature = signature;
    }
}
