/*
 * Holds one optional nested CallKey, which in turn holds one byte-string callKey guarded by a
 * presence flag. All message behaviour runs through the a(int, Object, Object) switch: case 2
 * merges from another instance, case 3 parses input into this instance, cases 5 and 6 create a new
 * message or a Builder, and cases 1, 7 and 8 hand out the shared default instance or the parser.
 * Writing in a(g) and the size in i() both skip an absent field, so an empty message encodes only
 * its unknown fields. CallCrypto.buildCallKeyNode builds one through the Builders, and parseFrom
 * reads one back.
 */
package com.NorviLin.proto.messages;

import com.google.c.e;
import com.google.c.f;
import com.google.c.g;
import com.google.c.k;
import com.google.c.n;

import java.io.IOException;

/**
 * Generated-style protobuf-lite message carried in the <call> node of a relay call offer. Field 1
 * call; getCall() is null when the message has none.
 */
public final class CallProtoMessage extends k<CallProtoMessage, CallProtoMessage.Builder> {
    /**
     * The shared empty instance that the parser and both Builders are built on.
     */
    public static final CallProtoMessage DEFAULT_INSTANCE = new CallProtoMessage();
    private static final k.b_2<CallProtoMessage> PARSER = new k.b_2<>(DEFAULT_INSTANCE);
    private CallKey call;

    static {
        // Runs once at class load, on the default instance, before any parse or build can use it.
        DEFAULT_INSTANCE.d();
    }

    private CallProtoMessage() {
    }

    public static CallProtoMessage parseFrom(byte[] data) throws n {
        return PARSER.parseFrom(data);
    }

    public CallKey getCall() {
        return call;
    }

    /**
     * Reuses an n as it is or wraps any other IOException's message in a new n, records the partly
     * read message on it, and wraps the result in a RuntimeException, because a(int, Object,
     * Object) declares no checked exceptions.
     */
    static RuntimeException parseError(IOException e, k<?, ?> unfinished) {
        n exception = e instanceof n ? (n) e : new n(e.getMessage());
        exception.unfinishedMessage = unfinished;
        return new RuntimeException(exception);
    }

    @Override
    protected final Object a(int method, Object first, Object second) {
        switch (method) {
            case 2:
                call = ((k.j) first).a(call, ((CallProtoMessage) second).call);
                return this;
            case 3:
                try {
                    f input = (f) first;
                    // Reads tags until 0 ends the input. Tag 10 carries the call field; any other
                    // tag is given to a(tag, input), and a false return from it stops the loop.
                    for (int tag = input.a(); tag != 0; tag = input.a()) {
                        if (tag == 10) {
                            call = input.a(CallKey.PARSER, (com.google.c.i) second);
                        } else if (!a(tag, input)) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    throw parseError(e, this);
                }
                // The parsed data lives in this instance; the returned default instance is not the
                // parse result.
                return DEFAULT_INSTANCE;
            case 4:
                return null;
            case 5:
                return new CallProtoMessage();
            case 6:
                return new Builder();
            case 1:
            case 7:
                return DEFAULT_INSTANCE;
            case 8:
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void a(g output) throws IOException {
        // An absent call writes nothing, which matches the zero size counted for it in i().
        if (call != null) {
            output.a(1, call);
        }
        unknownFields.a(output);
    }

    @Override
    public final int i() {
        // The size is computed only while b is -1; after that, later calls return the kept value
        // in b.
        if (b == -1) {
            b = (call == null ? 0 : g.b(1, call)) + unknownFields.d();
        }
        return b;
    }

    public static final class Builder extends k.a_2<CallProtoMessage, Builder> {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setCall(CallKey.Builder value) {
            b();
            a.call = value.d();
            return this;
        }
    }

    /** Field 1 callKey, the raw call key. */
    public static final class CallKey extends k<CallKey, CallKey.Builder> {
        public static final CallKey DEFAULT_INSTANCE = new CallKey();
        static final k.b_2<CallKey> PARSER = new k.b_2<>(DEFAULT_INSTANCE);
        /**
         * A separate flag lets an explicitly set key be written even when it equals the default
         * value e.a.
         */
        private boolean hasCallKey;
        public e callKey = e.a;

        static {
            DEFAULT_INSTANCE.d();
        }

        private CallKey() {
        }

        @Override
        protected final Object a(int method, Object first, Object second) {
            switch (method) {
                case 2: {
                    CallKey other = (CallKey) second;
                    callKey = ((k.j) first).a(hasCallKey, callKey, other.hasCallKey, other.callKey);
                    // The flag becomes true only when the visitor is k.h.a and the other message
                    // has a key; with any other visitor it keeps its value.
                    hasCallKey |= first == k.h.a && other.hasCallKey;
                    return this;
                }
                case 3:
                    try {
                        f input = (f) first;
                        for (int tag = input.a(); tag != 0; tag = input.a()) {
                            if (tag == 10) {
                                // A repeated tag 10 overwrites the key, so the last one read wins.
                                callKey = input.d();
                                hasCallKey = true;
                            } else if (!a(tag, input)) {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        throw parseError(e, this);
                    }
                    return DEFAULT_INSTANCE;
                case 4:
                    return null;
                case 5:
                    return new CallKey();
                case 6:
                    return new Builder();
                case 1:
                case 7:
                    return DEFAULT_INSTANCE;
                case 8:
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        @Override
        public final void a(g output) throws IOException {
            if (hasCallKey) {
                output.a(1, callKey);
            }
            unknownFields.a(output);
        }

        @Override
        public final int i() {
            if (b == -1) {
                b = (hasCallKey ? g.b(1, callKey) : 0) + unknownFields.d();
            }
            return b;
        }

        public static final class Builder extends k.a_2<CallKey, Builder> {
            public Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setCallKey(e value) {
                // A null key is refused before b() runs, so the builder is left unchanged.
                if (value == null) {
                    throw new NullPointerException();
                }
                b();
                a.hasCallKey = true;
                a.callKey = value;
                return this;
            }
        }
    }
}
