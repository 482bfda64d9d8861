// Stand-in for libsignal's SenderKeyRecord (shrunk name c.b.d): a holds the states, newest first; coded as the real record is.
package org.whispersystems.a.c.b;

import org.whispersystems.libsignal.state.StorageProtos.SenderKeyRecordStructure;
import org.whispersystems.libsignal.state.StorageProtos.SenderKeyStateStructure;

import java.io.IOException;
import java.util.LinkedList;

public final class d {
    /**
     * There is no cap on this list, while libsignal's SenderKeyRecord keeps at most five states.
     */
    public final LinkedList<e> a = new LinkedList<>();

    public d() {
    }

    public d(byte[] serialized) throws IOException {
        for (SenderKeyStateStructure state : SenderKeyRecordStructure.parseFrom(serialized).getSenderKeyStatesList()) {
            a.add(new e(state));
        }
    }

    public byte[] serialize() {
        SenderKeyRecordStructure.Builder record = SenderKeyRecordStructure.newBuilder();
        for (e state : a) {
            record.addSenderKeyStates(state.getStructure());
        }
        return record.build().toByteArray();
    }
}
