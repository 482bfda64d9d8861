// Stand-in for protobuf-lite 3.0's GeneratedMessageLite (shrunk name k): generated messages supply a(int, Object, Object), a(g) and i(); coding is protobuf-javalite's.
package com.google.c;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;

public abstract class k<M extends k<M, B>, B extends k.a_2<M, B>> implements s {
    protected UnknownFieldSetLite unknownFields = UnknownFieldSetLite.EMPTY;
    /** Memoised serialized size, -1 until i() has run. */
    protected int b = -1;

    /** MethodToInvoke; the generated a(int, Object, Object) gets ordinal() + 1. */
    public enum i {
        IS_INITIALIZED, VISIT, MERGE_FROM_STREAM, MAKE_IMMUTABLE, NEW_MUTABLE_INSTANCE, NEW_BUILDER,
        GET_DEFAULT_INSTANCE, GET_PARSER;

        public static i[] a() {
            return values();
        }
    }

    /** dynamicMethod */
    protected abstract Object a(int method, Object arg0, Object arg1);

    /** writeTo */
    public abstract void a(g output) throws IOException;

    /** getSerializedSize */
    public abstract int i();

    Object call(i method, Object arg0, Object arg1) {
        return a(method.ordinal() + 1, arg0, arg1);
    }

    /** makeImmutable */
    protected final void d() {
        call(i.MAKE_IMMUTABLE, null, null);
    }

    /** toBuilder */
    @SuppressWarnings("unchecked")
    public final B f() {
        B builder = (B) call(i.NEW_BUILDER, null, null);
        builder.a_6((M) this);
        return builder;
    }

    /** getParserForType */
    @SuppressWarnings("unchecked")
    public final com.google.c.b_2<M> c() {
        return (com.google.c.b_2<M>) call(i.GET_PARSER, null, null);
    }

    public final byte[] toByteArray() {
        byte[] data = new byte[i()];
        CodedOutputStream output = CodedOutputStream.newInstance(data);
        try {
            a(new g(output));
        } catch (IOException e) {
            throw new IllegalStateException("writing to a byte array failed", e);
        }
        output.checkNoSpaceLeft();
        return data;
    }

    /** mergeFrom(MergeFromVisitor, other) */
    void visit(M other) {
        call(i.VISIT, h.a, other);
        unknownFields = unknownFields.concat(other.unknownFields.data);
    }

    /** parseUnknownField: keeps the field at tag; false at an end-group tag. */
    protected final boolean a(int tag, f input) throws IOException {
        ByteString.Output buffer = ByteString.newOutput();
        CodedOutputStream output = CodedOutputStream.newInstance(buffer);
        boolean kept = input.in.skipField(tag, output);
        output.flush();
        unknownFields = unknownFields.concat(buffer.toByteString());
        return kept;
    }

    /** mergeVarintField: an enum number the message does not know. */
    protected final void a(int field, int value) throws IOException {
        ByteString.Output buffer = ByteString.newOutput();
        CodedOutputStream output = CodedOutputStream.newInstance(buffer);
        output.writeInt32(field, value);
        output.flush();
        unknownFields = unknownFields.concat(buffer.toByteString());
    }

    /** mutableCopy */
    protected static <E> m.e<E> a(m.e<E> list) {
        return new v<>(new ArrayList<>(list));
    }

    /** mutableCopy */
    protected static m.c a(m.c list) {
        return new l(new ArrayList<>(list));
    }

    @SuppressWarnings("unchecked")
    static <M extends k<M, ?>> M parsePartialFrom(M defaultInstance, f input, com.google.c.i registry) throws n {
        M message = (M) defaultInstance.call(i.NEW_MUTABLE_INSTANCE, null, null);
        try {
            message.call(i.MERGE_FROM_STREAM, input, registry);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof n) {
                throw (n) e.getCause();
            }
            throw e;
        }
        message.d();
        return message;
    }

    /** Builder: a copy-on-write holder of the message a. */
    public abstract static class a_2<M extends k<M, B>, B extends a_2<M, B>> implements s {
        protected M a;
        private boolean built;

        @SuppressWarnings("unchecked")
        protected a_2(M defaultInstance) {
            a = (M) defaultInstance.call(i.NEW_MUTABLE_INSTANCE, null, null);
        }

        /** copyOnWrite */
        @SuppressWarnings("unchecked")
        protected final void b() {
            if (built) {
                M copy = (M) a.call(i.NEW_MUTABLE_INSTANCE, null, null);
                copy.visit(a);
                a = copy;
                built = false;
            }
        }

        /** buildPartial */
        public final M c() {
            if (!built) {
                a.d();
                built = true;
            }
            return a;
        }

        /** build */
        public final M d() {
            M message = c();
            if (message.call(i.IS_INITIALIZED, Boolean.TRUE, null) == null) {
                // protobuf's build throws UninitializedMessageException here; this stub throws
                // IllegalStateException, so callers catching the former will not see it.
                throw new IllegalStateException("Message was missing required fields.");
            }
            return message;
        }

        /** mergeFrom */
        @SuppressWarnings("unchecked")
        public final B a_6(M message) {
            b();
            a.visit(message);
            return (B) this;
        }
    }

    /** DefaultInstanceBasedParser */
    public static final class b_2<M extends k<M, ?>> extends com.google.c.b_2<M> {
        private final M defaultInstance;

        public b_2(M defaultInstance) {
            this.defaultInstance = defaultInstance;
        }

        @Override
        M a(f input, com.google.c.i registry) throws n {
            return parsePartialFrom(defaultInstance, input, registry);
        }
    }

    /** Visitor */
    public interface j {
        boolean a(boolean minePresent, boolean mine, boolean otherPresent, boolean other);

        int a(boolean minePresent, int mine, boolean otherPresent, int other);

        long a(boolean minePresent, long mine, boolean otherPresent, long other);

        String a(boolean minePresent, String mine, boolean otherPresent, String other);

        e a(boolean minePresent, e mine, boolean otherPresent, e other);

        <T extends k<?, ?>> T a(T mine, T other);

        m.c a(m.c mine, m.c other);

        <E> m.e<E> a(m.e<E> mine, m.e<E> other);
    }

    /** MergeFromVisitor: a value the other message holds wins; messages merge; lists append. */
    public static final class h implements j {
        public static final h a = new h();

        private h() {
        }

        @Override
        public boolean a(boolean minePresent, boolean mine, boolean otherPresent, boolean other) {
            return otherPresent ? other : mine;
        }

        @Override
        public int a(boolean minePresent, int mine, boolean otherPresent, int other) {
            return otherPresent ? other : mine;
        }

        @Override
        public long a(boolean minePresent, long mine, boolean otherPresent, long other) {
            return otherPresent ? other : mine;
        }

        @Override
        public String a(boolean minePresent, String mine, boolean otherPresent, String other) {
            return otherPresent ? other : mine;
        }

        @Override
        public e a(boolean minePresent, e mine, boolean otherPresent, e other) {
            return otherPresent ? other : mine;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T extends k<?, ?>> T a(T mine, T other) {
            if (mine != null && other != null) {
                return (T) ((a_2) mine.f()).a_6((k) other).c();
            }
            return mine != null ? mine : other;
        }

        @Override
        public m.c a(m.c mine, m.c other) {
            if (mine.size() > 0 && other.size() > 0) {
                if (!mine.a()) {
                    mine = k.a(mine);
                }
                mine.addAll(other);
            }
            return mine.size() > 0 ? mine : other;
        }

        @Override
        public <E> m.e<E> a(m.e<E> mine, m.e<E> other) {
            if (mine.size() > 0 && other.size() > 0) {
                if (!mine.a()) {
                    mine = k.a(mine);
                }
                mine.addAll(other);
            }
            return mine.size() > 0 ? mine : other;
        }
    }
}
