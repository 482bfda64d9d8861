// Stand-in for libsignal's SignalProtocolAddress (shrunk name m).
package org.whispersystems.a;

import org.whispersystems.libsignal.SignalProtocolAddress;

public final class m extends SignalProtocolAddress {
    public m(String name, int deviceId) {
        super(name, deviceId);
    }
}
