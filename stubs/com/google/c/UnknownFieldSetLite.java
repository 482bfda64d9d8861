// Stand-in for protobuf-lite 3.0's UnknownFieldSetLite (its shrunk name is never spelled by callers): the coded bytes of fields a message did not know.
package com.google.c;

import com.google.protobuf.ByteString;

public final class UnknownFieldSetLite {
    static final UnknownFieldSetLite EMPTY = new UnknownFieldSetLite(ByteString.EMPTY);
    final ByteString data;

    private UnknownFieldSetLite(ByteString data) {
        this.data = data;
    }

    UnknownFieldSetLite concat(ByteString more) {
        return more.isEmpty() ? this : new UnknownFieldSetLite(data.concat(more));
    }

    /** writeTo */
    public void a(g output) throws g.b_2 {
        output.a(data);
    }

    /** getSerializedSize */
    public int d() {
        return data.size();
    }
}
