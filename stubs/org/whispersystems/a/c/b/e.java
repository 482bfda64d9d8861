// Stand-in for libsignal's SenderKeyState (shrunk name c.b.e).
package org.whispersystems.a.c.b;

import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.groups.state.SenderKeyState;
import org.whispersystems.libsignal.state.StorageProtos.SenderKeyStateStructure;

public final class e extends SenderKeyState {
    public e(int id, int iteration, byte[] chainKey, ECPublicKey signingKey) {
        super(id, iteration, chainKey, signingKey);
    }

    e(SenderKeyStateStructure structure) {
        super(structure);
    }
}
