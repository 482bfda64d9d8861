// Stand-in for libsignal's SenderKeyDistributionMessage (shrunk name f.d): a id, b iteration, c chain key, d signing key.
package org.whispersystems.a.f;

import org.whispersystems.a.g_2;
import org.whispersystems.a.i_2;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.libsignal.LegacyMessageException;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage;

public final class d {
    public final int a;
    public final int b;
    public final byte[] c;
    public final ECPublicKey d;

    public d(byte[] serialized) throws g_2, i_2 {
        SenderKeyDistributionMessage message;
        try {
            message = new SenderKeyDistributionMessage(serialized);
        } catch (InvalidMessageException e) {
            throw new g_2(e);
        } catch (LegacyMessageException e) {
            throw new i_2(e);
        }
        a = message.getId();
        b = message.getIteration();
        c = message.getChainKey();
        d = message.getSignatureKey();
    }
}
