// Stand-in for protobuf-lite 3.0's CodedInputStream (shrunk name f), reading through protobuf-javalite's CodedInputStream.
package com.google.c;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

public final class f {
    final CodedInputStream in;
    /** The limit to restore; k(f) applies it (popLimit). */
    public int j;

    f(CodedInputStream in) {
        this.in = in;
    }

    /** readTag */
    public final int a() throws IOException {
        return in.readTag();
    }

    /** readBool */
    public final boolean b() throws IOException {
        return in.readBool();
    }

    /** pushLimit: returns the old limit */
    public final int b(int byteLimit) throws IOException {
        return in.pushLimit(byteLimit);
    }

    /** readString */
    public final String c() throws IOException {
        return in.readString();
    }

    /** readBytes */
    public final e d() throws IOException {
        return new e(in.readBytes());
    }

    /** readInt32, readEnum */
    public final int e() throws IOException {
        return in.readInt32();
    }

    /** readInt64 */
    public final long f() throws IOException {
        return in.readInt64();
    }

    /** readFixed32 */
    public final int g() throws IOException {
        return in.readFixed32();
    }

    /** getBytesUntilLimit */
    public final int i() {
        return in.getBytesUntilLimit();
    }

    public static void k(f input) {
        input.in.popLimit(input.j);
    }

    /** readMessage: a length-delimited message parsed by parser */
    public final <T> T a(b_2<T> parser, i registry) throws IOException {
        // No nesting-depth limit is enforced here, unlike protobuf's readMessage, which throws
        // once recursion passes its limit.
        int oldLimit = in.pushLimit(in.readRawVarint32());
        T message = parser.a(this, registry);
        in.checkLastTagWas(0);
        in.popLimit(oldLimit);
        return message;
    }
}
