// Stand-in for libsignal's SenderKeyStore (shrunk name c.b.f), over the shrunk name and record types.
package org.whispersystems.a.c.b;

import org.whispersystems.a.c.e;

public interface f {
    /** loadSenderKey: an empty record when none is stored */
    d a(e name);

    /** storeSenderKey */
    void a(e name, d record);
}
