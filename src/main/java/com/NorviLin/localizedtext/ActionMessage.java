/*
 * Defines the message types of an encrypted message's content and how each is read from and
 * written to protocol-buffer wire format. Every type has a shared default instance and a parser
 * built from it. a(int, Object, Object) answers requests by code, a(g) writes the present fields
 * in field-number order followed by the kept unknown fields, and i() computes the matching size
 * and caches it. Builders change one message through setters, and SendContext ties an outgoing
 * CallProto builder to the media it carries.
 */
package com.NorviLin.localizedtext;

import com.google.c.e;
import com.google.c.f;
import com.google.c.g;
import com.google.c.k;
import com.google.c.n;

import java.io.IOException;

/**
 * Generated-style protobuf-lite holder for the end-to-end message: CallProto is the plaintext of
 * an encrypted message. Each message's a(int, Object, Object) takes the library's method codes (1
 * isInitialized ... 8 getParser); presence of scalar fields is kept in bitField, of message fields
 * by a non-null value.
 */
public final class ActionMessage {
    private ActionMessage() {
    }

    /** Parse errors reach k as a RuntimeException around n. */
    static RuntimeException parseError(IOException e, k<?, ?> unfinished) {
        // An IOException that is already an n keeps its type; any other is rebuilt as a new n from
        // its message alone, so e itself is not passed on. unfinishedMessage is the message as far
        // as it was parsed, with the fields read before the failure still set.
        n exception = e instanceof n ? (n) e : new n(e.getMessage());
        exception.unfinishedMessage = unfinished;
        // Wrapped in RuntimeException because a(int, Object, Object) declares no checked
        // exceptions, so an IOException cannot leave the parse case directly.
        return new RuntimeException(exception);
    }

    /**
     * Fields: 1 protocolMessage, 2 senderKeyDistribution, 3 video, 4 hsm (a text template), 5 text.
     * unknownTagCount counts the fields a parse did not know; they are kept and written back.
     */
    public static final class CallProto extends k<CallProto, CallProto.Builder> {
        /**
         * Builders are constructed from it and codes 1, 3 and 7 return it, so its fields must not
         * be changed.
         */
        public static final CallProto DEFAULT_INSTANCE = new CallProto();
        /**
         * Built from DEFAULT_INSTANCE, so it must stay declared after it: static fields are set in
         * source order, and an earlier declaration would hand null to the parser.
         */
        private static final k.b_2<CallProto> PARSER = new k.b_2<>(DEFAULT_INSTANCE);
        /**
         * Fields 1 to 4 and the string field 5 mark presence by being non-null. There is no
         * bitField here, so assigning a field directly is enough for a(g) to write it.
         */
        public ProtocolMessage protocolMessage;
        public SenderKeyDistribution senderKeyDistribution;
        public MediaProto video;
        public LocalizedTextProto.TextTemplate hsm;
        public String text;
        /**
         * Raised by one for each unrecognised tag that the parse accepted and skipped.
         */
        public int unknownTagCount;

        static {
            DEFAULT_INSTANCE.d();
        }

        private CallProto() {
        }

        public static CallProto parseFrom(byte[] data) throws n {
            return PARSER.parseFrom(data);
        }

        public boolean hasProtocolMessage() {
            return protocolMessage != null;
        }

        /**
         * Never returns null: an absent field is answered with ProtocolMessage's shared default,
         * so only hasProtocolMessage tells absent from empty.
         */
        public ProtocolMessage getProtocolMessage() {
            return protocolMessage == null ? ProtocolMessage.DEFAULT_INSTANCE : protocolMessage;
        }

        public boolean hasSenderKeyDistribution() {
            return senderKeyDistribution != null;
        }

        public SenderKeyDistribution getSenderKeyDistribution() {
            return senderKeyDistribution == null ? SenderKeyDistribution.DEFAULT_INSTANCE : senderKeyDistribution;
        }

        /**
         * video, hsm and text have has methods but no getters with defaults, so reading those
         * fields directly can give null.
         */
        public boolean hasVideo() {
            return video != null;
        }

        public boolean hasHsm() {
            return hsm != null;
        }

        public boolean hasText() {
            return text != null;
        }

        /**
         * Answers requests by code. 2 combines each field with the other message's through the
         * given visitor, 3 reads from an input stream into this instance, 5 and 6 make a fresh
         * message and a fresh builder, and 1, 7 and 8 hand out the shared default and the parser.
         * Codes outside 1 to 8 throw UnsupportedOperationException.
         */
        @Override
        protected final Object a(int method, Object first, Object second) {
            switch (method) {
                case 2: {
                    k.j visitor = (k.j) first;
                    CallProto other = (CallProto) second;
                    // The message fields pass only the two values, because null already means
                    // absent. text passes its has flags as well, the four-argument form that the
                    // bitField types use for every scalar.
                    protocolMessage = visitor.a(protocolMessage, other.protocolMessage);
                    senderKeyDistribution = visitor.a(senderKeyDistribution, other.senderKeyDistribution);
                    video = visitor.a(video, other.video);
                    hsm = visitor.a(hsm, other.hsm);
                    text = visitor.a(hasText(), text, other.hasText(), other.text);
                    return this;
                }
                case 3:
                    try {
                        f input = (f) first;
                        com.google.c.i registry = (com.google.c.i) second;
                        // Each tag is field number times eight plus the wire type, and all five
                        // fields here are length-delimited (type 2). So 10 is field 1, 18 is field
                        // 2, 26 is field 3, 34 is field 4 and 42 is field 5. A tag of 0 ends the
                        // loop.
                        for (int tag = input.a(); tag != 0; tag = input.a()) {
                            if (tag == 10) {
                                // If field 1 occurs twice, the value read second replaces the
                                // first.
                                protocolMessage = input.a(ProtocolMessage.PARSER, registry);
                            } else if (tag == 18) {
                                senderKeyDistribution = input.a(SenderKeyDistribution.PARSER, registry);
                            } else if (tag == 26) {
                                video = input.a(MediaProto.PARSER, registry);
                            } else if (tag == 34) {
                                hsm = input.a(LocalizedTextProto.TextTemplate.DEFAULT_INSTANCE.c(), registry);
                            } else if (tag == 42) {
                                text = input.c();
                            } else if (a(tag, input)) {
                                unknownTagCount++;
                            } else {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        throw parseError(e, this);
                    }
                    // The parsed values are on this instance; the value returned is only the
                    // shared default.
                    return DEFAULT_INSTANCE;
                case 4:
                    // Code 4 does no work for this type and returns null.
                    return null;
                case 5:
                    return new CallProto();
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
            // Writes only the present fields, in field-number order 1 to 5, then the unknown
            // fields kept from parsing. i() must apply the same presence tests, or the size it
            // computes will not match what is written.
            if (protocolMessage != null) {
                output.a(1, protocolMessage);
            }
            if (senderKeyDistribution != null) {
                output.a(2, senderKeyDistribution);
            }
            if (video != null) {
                output.a(3, video);
            }
            if (hsm != null) {
                output.a(4, hsm);
            }
            if (text != null) {
                output.a(5, text);
            }
            unknownFields.a(output);
        }

        @Override
        public final int i() {
            // -1 means the size is not yet computed; once set, the stored total is returned
            // without looking at the fields again.
            if (b != -1) {
                return b;
            }
            // Starts from the size of the unknown fields, so fields kept from a parse are counted.
            int size = unknownFields.d();
            if (protocolMessage != null) {
                size += g.b(1, protocolMessage);
            }
            if (senderKeyDistribution != null) {
                size += g.b(2, senderKeyDistribution);
            }
            if (video != null) {
                size += g.b(3, video);
            }
            if (hsm != null) {
                size += g.b(4, hsm);
            }
            if (text != null) {
                size += g.b(5, text);
            }
            return b = size;
        }

        /**
         * The constructor is package-private, so code outside this package cannot call new
         * Builder() directly; SendContext makes one.
         */
        public static final class Builder extends k.a_2<CallProto, Builder> {
            Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * Hands out a MediaProtoBuilder, whose own constructor is not public, for use with
             * setVideo.
             */
            public MediaProto.MediaProtoBuilder createMediaProto() {
                return new MediaProto.MediaProtoBuilder();
            }

            /**
             * Replaces any earlier video; value must not be null, because d() is called on it.
             */
            public Builder setVideo(MediaProto.MediaProtoBuilder value) {
                b();
                a.video = value.d();
                return this;
            }

            /**
             * Unlike the setters of the other builders, this one accepts null; null leaves the
             * text absent, so hasText is false and field 5 is not written.
             */
            public Builder setText(String value) {
                b();
                a.text = value;
                return this;
            }

            /**
             * Calling it again replaces the earlier distribution rather than merging with it.
             */
            public Builder setSenderKeyDistribution(SenderKeyDistribution.Builder value) {
                b();
                a.senderKeyDistribution = value.d();
                return this;
            }
        }

        /** An outgoing message being put together: its parts are added to the builder. */
        public static final class SendContext {
            /**
             * One builder per context, made together with the context; every part added goes into
             * it.
             */
            private final Builder builder = new Builder();

            public Builder getBuilder() {
                return builder;
            }

            /**
             * Stored as the video field, so a second call replaces the first media rather than
             * adding to it.
             */
            public void addMedia(MediaProto.MediaProtoBuilder media) {
                builder.setVideo(media);
            }
        }

        /** Fields: 1 keyIndexList, 2 keyIndexListHash. */
        public static final class ProtocolMessage extends k<ProtocolMessage, ProtocolMessage.Builder> {
            public static final ProtocolMessage DEFAULT_INSTANCE = new ProtocolMessage();
            static final k.b_2<ProtocolMessage> PARSER = new k.b_2<>(DEFAULT_INSTANCE);
            /**
             * Bit 1 marks keyIndexList as present and bit 2 keyIndexListHash. Only parsing and
             * merging set them, so assigning the public fields directly leaves the bits unset, and
             * a(g) will not write those values.
             */
            private int bitField;
            /**
             * Defaults to the empty string, not null, so an unset field still reads as "";
             * hasKeyIndexList tells unset from empty.
             */
            public String keyIndexList = "";
            public String keyIndexListHash = "";

            static {
                DEFAULT_INSTANCE.d();
            }

            private ProtocolMessage() {
            }

            public boolean hasKeyIndexList() {
                return (bitField & 1) != 0;
            }

            public boolean hasKeyIndexListHash() {
                return (bitField & 2) != 0;
            }

            @Override
            protected final Object a(int method, Object first, Object second) {
                switch (method) {
                    case 2: {
                        k.j visitor = (k.j) first;
                        ProtocolMessage other = (ProtocolMessage) second;
                        keyIndexList = visitor.a(hasKeyIndexList(), keyIndexList, other.hasKeyIndexList(), other.keyIndexList);
                        keyIndexListHash = visitor.a(hasKeyIndexListHash(), keyIndexListHash, other.hasKeyIndexListHash(), other.keyIndexListHash);
                        // The other message's presence bits are added only when the visitor is
                        // k.h.a; for any other visitor this message's bits stay as they were.
                        if (visitor == k.h.a) {
                            bitField |= other.bitField;
                        }
                        return this;
                    }
                    case 3:
                        try {
                            f input = (f) first;
                            for (int tag = input.a(); tag != 0; tag = input.a()) {
                                // 10 and 18 are fields 1 and 2 with wire type 2 (1 times 8 plus 2,
                                // and 2 times 8 plus 2). Each read also sets that field's bit, so
                                // a(g) writes the value back.
                                if (tag == 10) {
                                    keyIndexList = input.c();
                                    bitField |= 1;
                                } else if (tag == 18) {
                                    keyIndexListHash = input.c();
                                    bitField |= 2;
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
                        return new ProtocolMessage();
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
                // Tests bits, not content: a present empty string is written, and an absent one is
                // not.
                if (hasKeyIndexList()) {
                    output.a(1, keyIndexList);
                }
                if (hasKeyIndexListHash()) {
                    output.a(2, keyIndexListHash);
                }
                unknownFields.a(output);
            }

            @Override
            public final int i() {
                if (b != -1) {
                    return b;
                }
                int size = unknownFields.d();
                // Uses the same bit tests as a(g), so the size matches the bytes written.
                if (hasKeyIndexList()) {
                    size += g.b(1, keyIndexList);
                }
                if (hasKeyIndexListHash()) {
                    size += g.b(2, keyIndexListHash);
                }
                return b = size;
            }

            /**
             * Has no setters; messages of this type get their fields only from parsing or merging.
             */
            public static final class Builder extends k.a_2<ProtocolMessage, Builder> {
                Builder() {
                    super(DEFAULT_INSTANCE);
                }
            }
        }

        /** Fields: 1 groupId, 2 distributionMessage (a coded sender-key distribution message). */
        public static final class SenderKeyDistribution extends k<SenderKeyDistribution, SenderKeyDistribution.Builder> {
            public static final SenderKeyDistribution DEFAULT_INSTANCE = new SenderKeyDistribution();
            static final k.b_2<SenderKeyDistribution> PARSER = new k.b_2<>(DEFAULT_INSTANCE);
            /**
             * Bit 1 marks groupId and bit 2 distributionMessage. The Builder setters and parsing
             * set the bits; direct assignment to the public fields does not.
             */
            private int bitField;
            public String groupId = "";
            public e distributionMessage = e.a;

            static {
                DEFAULT_INSTANCE.d();
            }

            private SenderKeyDistribution() {
            }

            public boolean hasGroupId() {
                return (bitField & 1) != 0;
            }

            public boolean hasDistributionMessage() {
                return (bitField & 2) != 0;
            }

            @Override
            protected final Object a(int method, Object first, Object second) {
                switch (method) {
                    case 2: {
                        k.j visitor = (k.j) first;
                        SenderKeyDistribution other = (SenderKeyDistribution) second;
                        groupId = visitor.a(hasGroupId(), groupId, other.hasGroupId(), other.groupId);
                        distributionMessage = visitor.a(hasDistributionMessage(), distributionMessage, other.hasDistributionMessage(), other.distributionMessage);
                        if (visitor == k.h.a) {
                            bitField |= other.bitField;
                        }
                        return this;
                    }
                    case 3:
                        try {
                            f input = (f) first;
                            for (int tag = input.a(); tag != 0; tag = input.a()) {
                                // Tag 10 is field 1, groupId, read as a string; tag 18 is field 2,
                                // read with d() as the other e fields are. Both have wire type 2.
                                if (tag == 10) {
                                    groupId = input.c();
                                    bitField |= 1;
                                } else if (tag == 18) {
                                    distributionMessage = input.d();
                                    bitField |= 2;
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
                        return new SenderKeyDistribution();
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
                if (hasGroupId()) {
                    output.a(1, groupId);
                }
                if (hasDistributionMessage()) {
                    output.a(2, distributionMessage);
                }
                unknownFields.a(output);
            }

            @Override
            public final int i() {
                if (b != -1) {
                    return b;
                }
                int size = unknownFields.d();
                if (hasGroupId()) {
                    size += g.b(1, groupId);
                }
                if (hasDistributionMessage()) {
                    size += g.b(2, distributionMessage);
                }
                return b = size;
            }

            public static final class Builder extends k.a_2<SenderKeyDistribution, Builder> {
                /**
                 * Public, unlike the constructors of CallProto's and MediaProto's builders, so any
                 * caller can start one and pass it to CallProto's setSenderKeyDistribution.
                 */
                public Builder() {
                    super(DEFAULT_INSTANCE);
                }

                public Builder setGroupId(String value) {
                    // Null is refused with NullPointerException before anything is touched, so a
                    // failed call leaves groupId and its bit as they were.
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    b();
                    a.bitField |= 1;
                    a.groupId = value;
                    return this;
                }

                public Builder setDistributionMessage(e value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    b();
                    // The bit is set together with the value, so hasDistributionMessage turns true
                    // and a(g) writes field 2.
                    a.bitField |= 2;
                    a.distributionMessage = value;
                    return this;
                }
            }
        }

        /**
         * A media attachment. Fields: 1 mimeType, 2 fileSha256, 3 fileLength, 4 height, 5 width,
         * 6 mediaKey, 7 fileEncSha256, 8 directPath, 9 mediaKeyTimestamp (s), 10 thumbnail,
         * 11 duration, 12 contextInfo, 13 fileHash, 14 sidecar (streaming sidecar),
         * 15 attachment, 16 mediaInfo (the media-key info); bit 1 << (number - 1) marks presence.
         */
        public static final class MediaProto extends k<MediaProto, MediaProto.MediaProtoBuilder> {
            public static final MediaProto DEFAULT_INSTANCE = new MediaProto();
            static final k.b_2<MediaProto> PARSER = new k.b_2<>(DEFAULT_INSTANCE);
            /**
             * One bit per field, at 1 << (number - 1): field 9, mediaKeyTimestamp, is bit 256 and
             * field 16, mediaInfo, is bit 32768. An int holds bits for fields up to 32 only,
             * because Java masks int shift distances to five bits.
             */
            private int bitField;
            /**
             * Strings default to "" and the e fields to e.a, never null. A read therefore gives a
             * value even when the field is unset, and only has(n) tells unset from empty.
             */
            public String mimeType = "";
            public e fileSha256 = e.a;
            /**
             * Numeric fields default to 0, which can also be a real value such as a zero-length
             * file, so presence comes only from the bit.
             */
            public long fileLength;
            public int height;
            public int width;
            public e mediaKey = e.a;
            public e fileEncSha256 = e.a;
            public String directPath = "";
            public long mediaKeyTimestamp;
            public e thumbnail = e.a;
            public int duration;
            public String contextInfo = "";
            public String fileHash = "";
            public e sidecar = e.a;
            public String attachment = "";
            public String mediaInfo = "";

            static {
                DEFAULT_INSTANCE.d();
            }

            private MediaProto() {
            }

            private boolean has(int number) {
                // Shift binds more loosely than minus, so this is 1 << (number - 1): has(3) tests
                // bit 4 and has(13) tests bit 4096.
                return (bitField & 1 << number - 1) != 0;
            }

            public boolean hasMimeType() {
                return has(1);
            }

            public boolean hasFileSha256() {
                return has(2);
            }

            public boolean hasFileLength() {
                return has(3);
            }

            public boolean hasHeight() {
                return has(4);
            }

            public boolean hasWidth() {
                return has(5);
            }

            public boolean hasMediaKey() {
                return has(6);
            }

            public boolean hasFileEncSha256() {
                return has(7);
            }

            public boolean hasDirectPath() {
                return has(8);
            }

            public boolean hasMediaKeyTimestamp() {
                return has(9);
            }

            /**
             * Fields 10, 11, 12, 14, 15 and 16 have no public has method; inside the class, has(n)
             * covers them.
             */
            public boolean hasFileHash() {
                return has(13);
            }

            @Override
            protected final Object a(int method, Object first, Object second) {
                switch (method) {
                    case 2: {
                        k.j v = (k.j) first;
                        MediaProto o = (MediaProto) second;
                        // Each line hands the visitor both presence flags and both values for one
                        // field, in field-number order from 1 to 16.
                        mimeType = v.a(has(1), mimeType, o.has(1), o.mimeType);
                        fileSha256 = v.a(has(2), fileSha256, o.has(2), o.fileSha256);
                        fileLength = v.a(has(3), fileLength, o.has(3), o.fileLength);
                        height = v.a(has(4), height, o.has(4), o.height);
                        width = v.a(has(5), width, o.has(5), o.width);
                        mediaKey = v.a(has(6), mediaKey, o.has(6), o.mediaKey);
                        fileEncSha256 = v.a(has(7), fileEncSha256, o.has(7), o.fileEncSha256);
                        directPath = v.a(has(8), directPath, o.has(8), o.directPath);
                        mediaKeyTimestamp = v.a(has(9), mediaKeyTimestamp, o.has(9), o.mediaKeyTimestamp);
                        thumbnail = v.a(has(10), thumbnail, o.has(10), o.thumbnail);
                        duration = v.a(has(11), duration, o.has(11), o.duration);
                        contextInfo = v.a(has(12), contextInfo, o.has(12), o.contextInfo);
                        fileHash = v.a(has(13), fileHash, o.has(13), o.fileHash);
                        sidecar = v.a(has(14), sidecar, o.has(14), o.sidecar);
                        attachment = v.a(has(15), attachment, o.has(15), o.attachment);
                        mediaInfo = v.a(has(16), mediaInfo, o.has(16), o.mediaInfo);
                        // Only when the visitor is k.h.a is the other message's presence mask
                        // added; with any other visitor this message's bits are left as they were.
                        if (v == k.h.a) {
                            bitField |= o.bitField;
                        }
                        return this;
                    }
                    case 3:
                        try {
                            // The reading is moved into parse(), so this case only has to turn an
                            // IOException into the form parseError builds.
                            parse((f) first);
                        } catch (IOException e) {
                            throw parseError(e, this);
                        }
                        // The fields just read are on this instance; the shared default is
                        // returned, as in the other types.
                        return DEFAULT_INSTANCE;
                    case 4:
                        return null;
                    case 5:
                        return new MediaProto();
                    case 6:
                        return new MediaProtoBuilder();
                    case 1:
                    case 7:
                        return DEFAULT_INSTANCE;
                    case 8:
                        return PARSER;
                    default:
                        throw new UnsupportedOperationException();
                }
            }

            /** Reads fields until the end, or an end-group tag; tag = number << 3 | wire type. */
            private void parse(f input) throws IOException {
                // A tag of 0 ends the input. parse also returns, leaving the rest unread, when
                // a(tag, input) refuses an unknown tag.
                for (int tag = input.a(); tag != 0; tag = input.a()) {
                    // The unsigned shift gives the field number: 58 >>> 3 is 7 (fileEncSha256) and
                    // 130 >>> 3 is 16 (mediaInfo). It is computed for every tag but used only for
                    // known ones.
                    int number = tag >>> 3;
                    switch (tag) {
                        // Wire type 2, length-delimited: 10, 18, 50, 58, 66, 82, 98, 106, 114, 122
                        // and 130 are fields 1, 2, 6, 7, 8, 10, 12, 13, 14, 15 and 16, each times
                        // eight plus two.
                        case 10: mimeType = input.c(); break;
                        case 18: fileSha256 = input.d(); break;
                        // Wire type 0, varint: 24, 32, 40, 72 and 88 are fields 3, 4, 5, 9 and 11
                        // times eight. The long fields 3 and 9 are read with f() and the int
                        // fields with e().
                        case 24: fileLength = input.f(); break;
                        case 32: height = input.e(); break;
                        case 40: width = input.e(); break;
                        case 50: mediaKey = input.d(); break;
                        case 58: fileEncSha256 = input.d(); break;
                        case 66: directPath = input.c(); break;
                        case 72: mediaKeyTimestamp = input.f(); break;
                        case 82: thumbnail = input.d(); break;
                        case 88: duration = input.e(); break;
                        case 98: contextInfo = input.c(); break;
                        case 106: fileHash = input.c(); break;
                        case 114: sidecar = input.d(); break;
                        case 122: attachment = input.c(); break;
                        case 130: mediaInfo = input.c(); break;
                        default:
                            if (!a(tag, input)) {
                                return;
                            }
                            // Skips the bit update, so an unknown field never sets a presence bit;
                            // unlike in CallProto, it is not counted either.
                            continue;
                    }
                    // Marks the field just read: tag 88 gives number 11 and bit 1024. A field seen
                    // twice keeps its last value, and its bit stays set.
                    bitField |= 1 << number - 1;
                }
            }

            @Override
            public final void a(g output) throws IOException {
                // Writes the present fields in number order, then the unknown fields; a present
                // field is written even when it holds 0 or "".
                if (has(1)) output.a(1, mimeType);
                if (has(2)) output.a(2, fileSha256);
                if (has(3)) output.a(3, fileLength);
                // The int fields 4, 5 and 11 are written with c() and sized with f(); the long
                // fields 3 and 9 are written with a() and sized with d(). A field moved between
                // int and long must change in parse, a(g) and i() together.
                if (has(4)) output.c(4, height);
                if (has(5)) output.c(5, width);
                if (has(6)) output.a(6, mediaKey);
                if (has(7)) output.a(7, fileEncSha256);
                if (has(8)) output.a(8, directPath);
                if (has(9)) output.a(9, mediaKeyTimestamp);
                if (has(10)) output.a(10, thumbnail);
                if (has(11)) output.c(11, duration);
                if (has(12)) output.a(12, contextInfo);
                if (has(13)) output.a(13, fileHash);
                if (has(14)) output.a(14, sidecar);
                if (has(15)) output.a(15, attachment);
                if (has(16)) output.a(16, mediaInfo);
                unknownFields.a(output);
            }

            @Override
            public final int i() {
                if (b != -1) {
                    return b;
                }
                // Must test the same bits as a(g) and use the matching size call for each field,
                // or the cached size will differ from the bytes written.
                int size = unknownFields.d();
                if (has(1)) size += g.b(1, mimeType);
                if (has(2)) size += g.b(2, fileSha256);
                if (has(3)) size += g.d(3, fileLength);
                if (has(4)) size += g.f(4, height);
                if (has(5)) size += g.f(5, width);
                if (has(6)) size += g.b(6, mediaKey);
                if (has(7)) size += g.b(7, fileEncSha256);
                if (has(8)) size += g.b(8, directPath);
                if (has(9)) size += g.d(9, mediaKeyTimestamp);
                if (has(10)) size += g.b(10, thumbnail);
                if (has(11)) size += g.f(11, duration);
                if (has(12)) size += g.b(12, contextInfo);
                if (has(13)) size += g.b(13, fileHash);
                if (has(14)) size += g.b(14, sidecar);
                if (has(15)) size += g.b(15, attachment);
                if (has(16)) size += g.b(16, mediaInfo);
                return b = size;
            }

            /** Setters refuse null, as generated ones do. */
            public static final class MediaProtoBuilder extends k.a_2<MediaProto, MediaProtoBuilder> {
                MediaProtoBuilder() {
                    super(DEFAULT_INSTANCE);
                }

                /**
                 * Shared by every setter: it checks value for null, sets the field's presence bit
                 * and returns the message for the caller to store into. The null check runs first,
                 * so a refused value leaves the message unchanged.
                 */
                private MediaProto edit(int number, Object value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    b();
                    // The bit is set even for 0 or "". For example setHeight(0) makes field 4
                    // present (bit 8), and a(g) writes it, which does not happen when height is
                    // left unset.
                    a.bitField |= 1 << number - 1;
                    return a;
                }

                public MediaProtoBuilder setMimeType(String value) {
                    edit(1, value).mimeType = value;
                    return this;
                }

                public MediaProtoBuilder setFileSha256(e value) {
                    edit(2, value).fileSha256 = value;
                    return this;
                }

                public MediaProtoBuilder setFileLength(long value) {
                    // long and int arguments are boxed to reach edit's null check and can never
                    // fail it; only the String and e setters can throw.
                    edit(3, value).fileLength = value;
                    return this;
                }

                public MediaProtoBuilder setHeight(int value) {
                    edit(4, value).height = value;
                    return this;
                }

                public MediaProtoBuilder setWidth(int value) {
                    edit(5, value).width = value;
                    return this;
                }

                public MediaProtoBuilder setMediaKey(e value) {
                    edit(6, value).mediaKey = value;
                    return this;
                }

                public MediaProtoBuilder setFileEncSha256(e value) {
                    edit(7, value).fileEncSha256 = value;
                    return this;
                }

                public MediaProtoBuilder setDirectPath(String value) {
                    edit(8, value).directPath = value;
                    return this;
                }

                public MediaProtoBuilder setMediaKeyTimestamp(long value) {
                    edit(9, value).mediaKeyTimestamp = value;
                    return this;
                }

                public MediaProtoBuilder setThumbnail(e value) {
                    edit(10, value).thumbnail = value;
                    return this;
                }

                public MediaProtoBuilder setDuration(int value) {
                    edit(11, value).duration = value;
                    return this;
                }

                public MediaProtoBuilder setContextInfo(String value) {
                    edit(12, value).contextInfo = value;
                    return this;
                }

                public MediaProtoBuilder setFileHash(String value) {
                    edit(13, value).fileHash = value;
                    return this;
                }

                public MediaProtoBuilder setStreamingSidecar(e value) {
                    edit(14, value).sidecar = value;
                    return this;
                }

                public MediaProtoBuilder setAttachment(String value) {
                    edit(15, value).attachment = value;
                    return this;
                }

                /**
                 * mediaInfo is field 16, the highest number here, with bit 32768.
                 */
                public MediaProtoBuilder setMediaKeyInfo(String value) {
                    edit(16, value).mediaInfo = value;
                    return this;
                }
            }
        }
    }
}
