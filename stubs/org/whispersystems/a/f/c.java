// Stand-in for libsignal's PreKeySignalMessage (shrunk name f.c): parses with the real class, rethrowing under the shrunk exception names.
package org.whispersystems.a.f;

import org.whispersystems.a.g_2;
import org.whispersystems.a.h_2;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.libsignal.InvalidVersionException;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;

public final class c {
    public final PreKeySignalMessage message;

    public c(byte[] serialized) throws g_2 {
        try {
            message = new PreKeySignalMessage(serialized);
        } catch (InvalidMessageException e) {
            throw new g_2(e);
        } catch (InvalidVersionException e) {
            throw new h_2(e);
        }
    }
}
