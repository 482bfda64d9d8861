// Stand-in for libsignal's IdentityKeyPair (shrunk name d_2).
package org.whispersystems.a;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;

public final class d_2 extends IdentityKeyPair {
    public d_2(IdentityKey publicKey, ECPrivateKey privateKey) {
        super(publicKey, privateKey);
    }
}
