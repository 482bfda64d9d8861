// Stand-in for libsignal's SenderKeyStore (shrunk name c.b.f), over the shrunk record type.
package org.whispersystems.a.c.b;

import org.whispersystems.libsignal.groups.SenderKeyName;

public interface f {
    /** loadSenderKey: an empty record when none is stored */
    d a(SenderKeyName name);

    /** storeSenderKey */
    void a(SenderKeyName name, d record);
}
