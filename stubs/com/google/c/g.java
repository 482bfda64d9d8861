// Stand-in for protobuf-lite 3.0's CodedOutputStream (shrunk name g), writing through protobuf-javalite's CodedOutputStream.
package com.google.c;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;

public final class g {
    private final CodedOutputStream out;

    g(CodedOutputStream out) {
        this.out = out;
    }

    /** OutOfSpaceException */
    public static final class b_2 extends IOException {
        b_2(IOException cause) {
            super(cause);
        }
    }

    private interface Write {
        void run() throws IOException;
    }

    /**
     * Every IOException is rewrapped as b_2 here, whereas protobuf raises OutOfSpaceException only
     * when an array-backed stream runs out of room.
     */
    private static void write(Write write) throws b_2 {
        try {
            write.run();
        } catch (IOException e) {
            throw new b_2(e);
        }
    }

    public final void a(int field, String value) throws b_2 {
        write(() -> out.writeString(field, value));
    }

    public final void a(int field, boolean value) throws b_2 {
        write(() -> out.writeBool(field, value));
    }

    /** writeInt64 */
    public final void a(int field, long value) throws b_2 {
        write(() -> out.writeInt64(field, value));
    }

    public final void a(int field, e value) throws b_2 {
        write(() -> out.writeBytes(field, value.bytes));
    }

    /** writeMessage */
    public final void a(int field, k<?, ?> message) throws b_2 {
        write(() -> {
            out.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED);
            out.writeUInt32NoTag(message.i());
            message.a(this);
        });
    }

    /** Unknown fields, already coded. */
    final void a(ByteString raw) throws b_2 {
        write(() -> out.writeRawBytes(raw));
    }

    /** writeEnum */
    public final void b(int field, int value) throws b_2 {
        write(() -> out.writeEnum(field, value));
    }

    /** writeInt32 */
    public final void c(int field, int value) throws b_2 {
        write(() -> out.writeInt32(field, value));
    }

    /** writeFixed32 */
    public final void d(int field, int value) throws b_2 {
        write(() -> out.writeFixed32(field, value));
    }

    public static int b(int field, String value) {
        return CodedOutputStream.computeStringSize(field, value);
    }

    public static int b(int field, e value) {
        return CodedOutputStream.computeBytesSize(field, value.bytes);
    }

    /** computeMessageSize */
    public static int b(int field, k<?, ?> message) {
        int size = message.i();
        return CodedOutputStream.computeTagSize(field) + CodedOutputStream.computeUInt32SizeNoTag(size) + size;
    }

    /** computeInt64Size */
    public static int d(int field, long value) {
        return CodedOutputStream.computeInt64Size(field, value);
    }

    /** computeBoolSize */
    public static int f(int field) {
        return CodedOutputStream.computeBoolSize(field, false);
    }

    /** computeInt32Size */
    public static int f(int field, int value) {
        return CodedOutputStream.computeInt32Size(field, value);
    }

    /** computeTagSize */
    public static int g(int field) {
        return CodedOutputStream.computeTagSize(field);
    }

    /** computeEnumSize */
    public static int g(int field, int value) {
        return CodedOutputStream.computeEnumSize(field, value);
    }

    /** computeInt32SizeNoTag */
    public static int h(int value) {
        return CodedOutputStream.computeInt32SizeNoTag(value);
    }
}
