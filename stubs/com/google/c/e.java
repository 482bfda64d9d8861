// Stand-in for protobuf-lite 3.0's ByteString (shrunk name e), wrapping protobuf-javalite's ByteString.
package com.google.c;

import com.google.protobuf.ByteString;

public final class e {
    public static final e a = new e(ByteString.EMPTY);
    final ByteString bytes;

    e(ByteString bytes) {
        this.bytes = bytes;
    }

    /** copyFrom */
    public static e a(byte[] data) {
        return new e(ByteString.copyFrom(data));
    }

    /** size */
    public final int b() {
        return bytes.size();
    }

    /** toByteArray */
    public final byte[] c() {
        return bytes.toByteArray();
    }
}
