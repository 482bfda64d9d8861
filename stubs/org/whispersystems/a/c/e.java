// Stand-in for libsignal's SenderKeyName (shrunk name c.e): a group id and the sender's address.
package org.whispersystems.a.c;

import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.groups.SenderKeyName;

public final class e extends SenderKeyName {
    public e(String groupId, SignalProtocolAddress sender) {
        super(groupId, sender);
    }
}
