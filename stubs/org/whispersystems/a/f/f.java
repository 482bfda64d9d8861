// Stand-in for libsignal's SignalMessage (shrunk name f.f): parses with the real class, rethrowing under the shrunk exception names.
package org.whispersystems.a.f;

import org.whispersystems.a.g_2;
import org.whispersystems.a.i_2;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.libsignal.LegacyMessageException;
import org.whispersystems.libsignal.protocol.SignalMessage;

public final class f {
    public final SignalMessage message;

    public f(byte[] serialized) throws g_2, i_2 {
        try {
            message = new SignalMessage(serialized);
        } catch (InvalidMessageException e) {
            throw new g_2(e);
        } catch (LegacyMessageException e) {
            throw new i_2(e);
        }
    }
}
