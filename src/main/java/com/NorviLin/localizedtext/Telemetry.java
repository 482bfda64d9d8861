/*
 * Defines a set of nested message types: an event record with nested client, app and config
 * records, a payload of byte strings with an attachment record, and session records built from
 * byte strings. Each message keeps an int bit mask of which fields are present, and a field is
 * written and counted in the size only when its bit is set. Parsing, builder setters and the merge
 * step are what set those bits. Builders start from the message's shared DEFAULT_INSTANCE and
 * change the instance they hold through static setters that reject null. Each message routes
 * creation, merging, parsing and parser lookup through one a(int, Object, Object) whose code is
 * first translated by TelemetryMethodIndex.INDEX.
 */
package com.NorviLin.localizedtext;

import com.google.c.l;
import com.google.c.m;
import com.google.c.n;
import com.google.c.s;

import java.io.IOException;

/**
 * Holds no state or methods of its own. It only groups the message classes, their builders and
 * their enums, so callers name them as Telemetry.Event, Telemetry.Payload and so on.
 */
public final class Telemetry {

    /**
     * Event is the largest message. It holds twelve optional fields tracked by presenceBits plus
     * two int lists that have no presence bit. Parsed enum fields keep their raw number rather
     * than the enum constant. ClientInfo, AppInfo and ConfigSource values nest inside it under
     * fields 5, 6 and 15.
     */
    public static final class Event extends com.google.c.k<Event, Event.EventBuilder> implements EventOrBuilder {
        /**
         * Stays null until case 8 of a first asks for it, then is shared by every caller. It is
         * volatile so that a thread seeing a non-null value also sees the parser fully built.
         */
        private static volatile com.google.c.b_2 parser;
        /**
         * Turns a boxed number into a NoValue and never returns null. forNumber accepts only 0, so
         * 0 gives NONE, and 7 also gives NONE because the null result is replaced.
         */
        private static final m.d.a_2<Integer, NoValue> converter = new m.d.a_2() {
            @Override
            public final Object a(Object number) {
                NoValue forNumber = NoValue.forNumber((Integer) number);
                return forNumber == null ? NoValue.NONE : forNumber;
            }
        };
        /**
         * Raw ExtensionType number for field 30, present under bit 128. The parse loop stores it
         * only after ExtensionType.forNumber accepts it, so it holds 0, 1 or 2 when set.
         */
        private int extensionType;
        /**
         * Boolean for field 3, present under bit 2.
         */
        public boolean sampled;
        /**
         * Elements of field 4, read one per tag 32 or several per tag 34. Each element must pass
         * NoValue.forNumber before it is added. Because there is no presence bit, an empty list
         * simply writes nothing.
         */
        private m.c unknownValues = l.b;
        /**
         * Nested message for field 5, present under bit 4. It may be null, and getClient then
         * returns ClientInfo.DEFAULT_INSTANCE instead.
         */
        public ClientInfo client;
        /**
         * Nested message for field 6, present under bit 8. Null until set, so read it through
         * getApp.
         */
        public AppInfo app;
        /**
         * Int for field 9, present under bit 32. The size method counts it as a fixed 4 bytes
         * whatever its value.
         */
        public int sequence;
        /**
         * Boolean for field 10, present under bit 64.
         */
        public boolean foreground;
        /**
         * Presence mask. Bit 1 is timestamp, 2 sampled, 4 client, 8 app, 16 label, 32 sequence, 64
         * foreground, 128 extensionType, 256 networkType, 512 trigger, 1024 configSource and 2048
         * attempts. Bits are only ever ORed in by the code shown, never cleared.
         */
        public int presenceBits;
        /**
         * Raw NetworkType number for field 12, present under bit 256. It is set either from a
         * parsed number that forNumber accepted or from setNetworkType's enum value.
         */
        private int networkType;
        /**
         * Nested message for field 15, present under bit 1024. It is null until set or parsed, so
         * the writer reads it through getConfigSource.
         */
        private ConfigSource configSource;
        /**
         * Raw EventTrigger number for field 13, present under bit 512. Only the parse loop and the
         * merge step assign it.
         */
        private int trigger;
        /**
         * String for field 7, present under bit 16. It starts as the empty string, so an unset
         * label is never null.
         */
        private String label = "";
        /**
         * Int elements of field 14, read from tag 112 one at a time or from tag 114 as a block.
         * Unlike field 4, values are added without any enum check.
         */
        private m.c extraIds = l.b;
        /**
         * Long for field 1, present under bit 1.
         */
        public long timestamp;
        /**
         * Shared empty Event. Case 2 returns it, every EventBuilder starts from it, and cases 6
         * and 7 fall through to return it.
         */
        public static final Event DEFAULT_INSTANCE = new Event();
        /**
         * Int for field 16, present under bit 2048.
         */
        public int attempts;

        static {
            // Static initializers run in text order, so this block sees DEFAULT_INSTANCE already
            // assigned. Moving it above that declaration would call d() on null.
            DEFAULT_INSTANCE.d();
        }

        /**
         * Private, so new instances come only from case 1 of a and from the static
         * DEFAULT_INSTANCE.
         */
        private Event() {
        }

        /**
         * Translates the code through TelemetryMethodIndex.INDEX at position method - 1, so codes
         * start at 1 and a 0 would index -1 and throw. Index 1 makes a new Event and 4 a new
         * EventBuilder. Index 2 returns the default, 3 calls b() on both lists and returns null, 5
         * merges and returns this, and 8 returns the parser. Index 6 parses into this instance,
         * and both 6 and 7 leave the switch and return DEFAULT_INSTANCE. Any other index throws
         * UnsupportedOperationException.
         */
        @Override
        protected final Object a(int method, Object arg0, Object arg1) {
            // The method code is mapped onto the case labels through the switch table.
            int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
            switch (caseIndex) {
                case 1:
                    return new Event();
                case 2:
                    return DEFAULT_INSTANCE;
                case 3:
                    // The two lists are the only list-valued fields here, so they are the only
                    // ones that get b() in this case; every other field is left untouched.
                    this.unknownValues.b();
                    this.extraIds.b();
                    return null;
                case 4:
                    return new EventBuilder();
                // Merges arg1 into this through the visitor in arg0. Scalars pass both presence
                // flags and both values, and the visitor's result is stored back. The lists and
                // nested messages pass only the two values.
                case 5: {
                    com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                    Event event = (Event) arg1;
                    this.timestamp = visitor.a(hasTimestamp(), this.timestamp, event.hasTimestamp(), event.timestamp);
                    this.sampled = visitor.a(hasSampled(), this.sampled, event.hasSampled(), event.sampled);
                    this.unknownValues = visitor.a(this.unknownValues, event.unknownValues);
                    this.client = visitor.a(this.client, event.client);
                    this.app = visitor.a(this.app, event.app);
                    this.label = visitor.a(hasLabel(), this.label, event.hasLabel(), event.label);
                    this.sequence = visitor.a(hasSequence(), this.sequence, event.hasSequence(), event.sequence);
                    this.foreground = visitor.a(hasForeground(), this.foreground, event.hasForeground(), event.foreground);
                    this.extensionType = visitor.a(hasExtensionType(), this.extensionType, event.hasExtensionType(), event.extensionType);
                    this.networkType = visitor.a(hasNetworkType(), this.networkType, event.hasNetworkType(), event.networkType);
                    this.trigger = visitor.a(hasTrigger(), this.trigger, event.hasTrigger(), event.trigger);
                    this.extraIds = visitor.a(this.extraIds, event.extraIds);
                    this.configSource = visitor.a(this.configSource, event.configSource);
                    this.attempts = visitor.a(hasAttempts(), this.attempts, event.hasAttempts(), event.attempts);
                    // Presence masks are combined only for the visitor held in com.google.c.k.h.a.
                    // With any other visitor the field values are still reassigned above, but this
                    // instance's mask is left unchanged.
                    if (visitor == com.google.c.k.h.a) {
                        this.presenceBits |= event.presenceBits;
                    }
                    // Returning this lets the caller keep using the merged instance directly.
                    return this;
                }
                // Reads tags from arg0 until a zero tag, or until the inherited a(tag, input)
                // returns false. Each tag is eight times the number the writer uses for that
                // field, plus a low part: 8 is field 1, 77 is field 9 (72 + 5), and 240 is field
                // 30. A scalar tag seen twice overwrites the earlier value, so the last occurrence
                // wins.
                case 6: {
                    com.google.c.f input = (com.google.c.f) arg0;
                    com.google.c.i registry = (com.google.c.i) arg1;
                    // The flag ends the loop without leaving the try block, so the exception
                    // handling around each read stays in one place.
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.a();
                            switch (tag) {
                                // Tag 0 is treated as the end of input for this message.
                                case 0:
                                    done = true;
                                    break;
                                // Here the bit is set before the value is read. If the read
                                // throws, the unfinished message attached to the exception already
                                // shows timestamp as present, still holding its previous value.
                                case 8:
                                    this.presenceBits |= 1;
                                    this.timestamp = input.f();
                                    break;
                                case 24:
                                    this.presenceBits |= 2;
                                    this.sampled = input.b();
                                    break;
                                // One element of field 4 (32 is 4 times eight). The list is
                                // swapped for the com.google.c.k.a copy whenever its a() is false,
                                // and this happens before anything is added. A number that
                                // NoValue.forNumber rejects goes to super.a(4, value) instead:
                                // reading 3 passes 3 on and leaves the list as it was, while
                                // reading 0 adds 0.
                                case 32: {
                                    if (!this.unknownValues.a()) {
                                        this.unknownValues = com.google.c.k.a(this.unknownValues);
                                    }
                                    int value = input.e();
                                    if (NoValue.forNumber(value) == null) {
                                        super.a(4, value);
                                    } else {
                                        this.unknownValues.c(value);
                                    }
                                    break;
                                }
                                // Field 4 again, this time as a length-prefixed block (34 is 4
                                // times eight plus 2). The length read first goes to input.b,
                                // whose result is kept as oldLimit. Values are then read while
                                // input.i() is above zero, each checked as for tag 32. Afterwards
                                // oldLimit is put back into input.j and com.google.c.f.k runs. The
                                // list is replaced even when the block turns out empty, unlike the
                                // tag 114 branch.
                                case 34: {
                                    if (!this.unknownValues.a()) {
                                        this.unknownValues = com.google.c.k.a(this.unknownValues);
                                    }
                                    int oldLimit = input.b(input.e());
                                    while (input.i() > 0) {
                                        int value = input.e();
                                        if (NoValue.forNumber(value) == null) {
                                            super.a(4, value);
                                        } else {
                                            this.unknownValues.c(value);
                                        }
                                    }
                                    input.j = oldLimit;
                                    com.google.c.f.k(input);
                                    break;
                                }
                                // Field 5 (42 is 5 times eight plus 2). When bit 4 is already set,
                                // the earlier client's f() result is held, the newly read
                                // ClientInfo is passed to its a_6, and the c() result becomes the
                                // client. Otherwise the value is stored as read. Bit 4 is set only
                                // after the read returns.
                                case 42: {
                                    com.google.c.k.a_2 clientInfoBuilder;
                                    if ((this.presenceBits & 4) == 4) {
                                        clientInfoBuilder = this.client.f();
                                    } else {
                                        clientInfoBuilder = null;
                                    }
                                    this.client = input.a(ClientInfo.DEFAULT_INSTANCE.c(), registry);
                                    if (clientInfoBuilder != null) {
                                        clientInfoBuilder.a_6(this.client);
                                        this.client = (ClientInfo) clientInfoBuilder.c();
                                    }
                                    this.presenceBits |= 4;
                                    break;
                                }
                                // Field 6 follows the same pattern as field 5, using bit 8 and
                                // AppInfo. A second occurrence passes through the earlier value's
                                // f() result rather than being stored alone.
                                case 50: {
                                    com.google.c.k.a_2 appInfoBuilder;
                                    if ((this.presenceBits & 8) == 8) {
                                        appInfoBuilder = this.app.f();
                                    } else {
                                        appInfoBuilder = null;
                                    }
                                    this.app = input.a(AppInfo.DEFAULT_INSTANCE.c(), registry);
                                    if (appInfoBuilder != null) {
                                        appInfoBuilder.a_6(this.app);
                                        this.app = (AppInfo) appInfoBuilder.c();
                                    }
                                    this.presenceBits |= 8;
                                    break;
                                }
                                // Field 7. The string is read before bit 16 is set, so a read that
                                // throws leaves the bit as it was, unlike the timestamp branch.
                                case 58: {
                                    String c = input.c();
                                    this.presenceBits |= 16;
                                    this.label = c;
                                    break;
                                }
                                // Field 9 with low part 5. It pairs with the d(9, ...) write and
                                // the fixed 4 that the size method adds.
                                case 77:
                                    this.presenceBits |= 32;
                                    this.sequence = input.g();
                                    break;
                                // Field 10 (80 is 10 times eight).
                                case 80:
                                    this.presenceBits |= 64;
                                    this.foreground = input.b();
                                    break;
                                // Field 12 (96 is 12 times eight). A number NetworkType.forNumber
                                // does not list, such as 50, goes to super.a(12, 50) and leaves
                                // networkType and bit 256 unchanged. An accepted number such as
                                // 111 is stored raw.
                                case 96: {
                                    int value = input.e();
                                    if (NetworkType.forNumber(value) == null) {
                                        super.a(12, value);
                                    } else {
                                        this.presenceBits |= 256;
                                        this.networkType = value;
                                    }
                                    break;
                                }
                                // Field 13 (104 is 13 times eight). Only 0 to 5 are accepted; for
                                // example 6 goes to super.a(13, 6) and bit 512 stays clear.
                                case 104: {
                                    int value = input.e();
                                    if (EventTrigger.forNumber(value) == null) {
                                        super.a(13, value);
                                    } else {
                                        this.presenceBits |= 512;
                                        this.trigger = value;
                                    }
                                    break;
                                }
                                // Field 14 (112 is 14 times eight). Any int is added, because this
                                // list has no enum check.
                                case 112:
                                    if (!this.extraIds.a()) {
                                        this.extraIds = com.google.c.k.a(this.extraIds);
                                    }
                                    this.extraIds.c(input.e());
                                    break;
                                // Field 14 as a block (114 is 14 times eight plus 2). The list is
                                // replaced only when its a() is false and input.i() shows the
                                // block is not empty, so an empty block leaves the list object
                                // alone.
                                case 114: {
                                    int oldLimit = input.b(input.e());
                                    if (!this.extraIds.a() && input.i() > 0) {
                                        this.extraIds = com.google.c.k.a(this.extraIds);
                                    }
                                    while (input.i() > 0) {
                                        this.extraIds.c(input.e());
                                    }
                                    input.j = oldLimit;
                                    com.google.c.f.k(input);
                                    break;
                                }
                                // Field 15 (122 is 15 times eight plus 2). It follows the same
                                // pattern as the client branch, using bit 1024 and ConfigSource.
                                case 122: {
                                    com.google.c.k.a_2 configSourceBuilder;
                                    if ((this.presenceBits & 1024) == 1024) {
                                        configSourceBuilder = this.configSource.f();
                                    } else {
                                        configSourceBuilder = null;
                                    }
                                    this.configSource = input.a(ConfigSource.DEFAULT_INSTANCE.c(), registry);
                                    if (configSourceBuilder != null) {
                                        configSourceBuilder.a_6(this.configSource);
                                        this.configSource = (ConfigSource) configSourceBuilder.c();
                                    }
                                    this.presenceBits |= 1024;
                                    break;
                                }
                                // Field 16 (128 is 16 times eight).
                                case 128:
                                    this.presenceBits |= 2048;
                                    this.attempts = input.e();
                                    break;
                                // Field 30 (240 is 30 times eight). Only 0, 1 and 2 are accepted;
                                // anything else goes to super.a(30, value) and leaves bit 128
                                // clear.
                                case 240: {
                                    int value = input.e();
                                    if (ExtensionType.forNumber(value) == null) {
                                        super.a(30, value);
                                    } else {
                                        this.presenceBits |= 128;
                                        this.extensionType = value;
                                    }
                                    break;
                                }
                                // Tags not listed above go to the inherited a(tag, input). A false
                                // result ends the loop just as tag 0 does, and the fields read so
                                // far are kept.
                                default:
                                    if (!a(tag, input)) {
                                        done = true;
                                    }
                                    break;
                            }
                        } catch (n e) {
                            // The partly filled instance is attached before rethrowing, so a
                            // handler can inspect what was read. The exception is wrapped in
                            // RuntimeException because this method declares no checked exceptions.
                            e.unfinishedMessage = this;
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            // An IOException is turned into an n carrying only its message text.
                            // It then gets the same partial instance and the same wrapping as
                            // above.
                            n wrapped = new n(e.getMessage());
                            wrapped.unfinishedMessage = this;
                            throw new RuntimeException(wrapped);
                        }
                    }
                    // Parsed values stay in this instance. The method itself falls through and
                    // returns DEFAULT_INSTANCE.
                    break;
                }
                // Nothing to do for this index. The method returns DEFAULT_INSTANCE.
                case 7:
                    break;
                // Double-checked creation. The outer test skips locking once the parser exists,
                // and the inner test stops two threads that both saw null from each building one.
                case 8:
                    if (parser == null) {
                        synchronized (Event.class) {
                            if (parser == null) {
                                parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                // Indices outside 1 to 8 are rejected.
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * Writes each present field in ascending field number: 1, 3, 4, 5, 6, 7, 9, 10, 12, 13,
         * 14, 15, 16 and finally 30. That is why bit 128 (field 30) is tested last even though its
         * bit is lower than 256. The inherited unknownFields follow at the end.
         */
        @Override
        public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
            if ((this.presenceBits & 1) == 1) {
                output.a(1, this.timestamp);
            }
            if ((this.presenceBits & 2) == 2) {
                output.a(3, this.sampled);
            }
            // Each element of field 4 gets its own b(4, ...) call, so an empty list adds nothing.
            for (int index = 0; index < this.unknownValues.size(); index++) {
                output.b(4, this.unknownValues.b(index));
            }
            if ((this.presenceBits & 4) == 4) {
                // getClient is used rather than the field, so a null client is written as
                // ClientInfo.DEFAULT_INSTANCE.
                output.a(5, getClient());
            }
            if ((this.presenceBits & 8) == 8) {
                output.a(6, getApp());
            }
            if ((this.presenceBits & 16) == 16) {
                output.a(7, this.label);
            }
            if ((this.presenceBits & 32) == 32) {
                // sequence goes through d rather than the c used for attempts, matching the
                // fixed-size count in the size method.
                output.d(9, this.sequence);
            }
            if ((this.presenceBits & 64) == 64) {
                output.a(10, this.foreground);
            }
            if ((this.presenceBits & 256) == 256) {
                output.b(12, this.networkType);
            }
            if ((this.presenceBits & 512) == 512) {
                output.b(13, this.trigger);
            }
            // Field 14 elements are written one call each, in list order.
            for (int index = 0; index < this.extraIds.size(); index++) {
                output.b(14, this.extraIds.b(index));
            }
            if ((this.presenceBits & 1024) == 1024) {
                output.a(15, getConfigSource());
            }
            if ((this.presenceBits & 2048) == 2048) {
                output.c(16, this.attempts);
            }
            if ((this.presenceBits & 128) == 128) {
                output.b(30, this.extensionType);
            }
            // Written last, after every known field.
            this.unknownFields.a(output);
        }

        /**
         * The null check comes first, so bit 256 is never set without a value. The enum's raw
         * value is stored, so the constant numbered 111 becomes 111.
         */
        static void setNetworkType(Event event, NetworkType networkType) {
            if (networkType == null) {
                throw new NullPointerException();
            }
            event.presenceBits |= 256;
            event.networkType = networkType.value;
        }

        /**
         * Stores the given instance itself and then sets bit 1024, both after the null check.
         */
        static void setConfigSource(Event event, ConfigSource configSource) {
            if (configSource == null) {
                throw new NullPointerException();
            }
            event.configSource = configSource;
            event.presenceBits |= 1024;
        }

        /**
         * An empty string is accepted: it sets bit 16, and the label is then written as an empty
         * field 7.
         */
        static void setLabel(Event event, String label) {
            if (label == null) {
                throw new NullPointerException();
            }
            event.presenceBits |= 16;
            event.label = label;
        }

        /**
         * Returns the encoded size, cached in the inherited field b. Any value other than -1 is
         * returned at once; otherwise the sum is built and stored in b. Neither this method nor
         * the static setters shown reset b.
         */
        @Override
        public final int i() {
            int memoized = this.b;
            if (memoized != -1) {
                return memoized;
            }
            int size;
            if ((this.presenceBits & 1) == 1) {
                // The + 0 just starts the running sum with the field 1 size.
                size = com.google.c.g.d(1, this.timestamp) + 0;
            } else {
                size = 0;
            }
            if ((this.presenceBits & 2) == 2) {
                // Booleans are sized from the field number alone, so the value of sampled does not
                // change the result.
                size += com.google.c.g.f(3);
            }
            int valuesSize = 0;
            for (int index = 0; index < this.unknownValues.size(); index++) {
                valuesSize += com.google.c.g.h(this.unknownValues.b(index));
            }
            // Adds the elements' h sizes plus one per element for each element's tag. For example,
            // with three elements whose h is 1 each, field 4 adds 3 + 3 = 6.
            int total = size + valuesSize + this.unknownValues.size();
            if ((this.presenceBits & 4) == 4) {
                total += com.google.c.g.b(5, getClient());
            }
            if ((this.presenceBits & 8) == 8) {
                total += com.google.c.g.b(6, getApp());
            }
            if ((this.presenceBits & 16) == 16) {
                total += com.google.c.g.b(7, this.label);
            }
            if ((this.presenceBits & 32) == 32) {
                // Field 9 counts its tag through g(9) plus a fixed 4 for the value, whether
                // sequence is 0 or 2000000000.
                total += com.google.c.g.g(9) + 4;
            }
            if ((this.presenceBits & 64) == 64) {
                total += com.google.c.g.f(10);
            }
            if ((this.presenceBits & 256) == 256) {
                total += com.google.c.g.g(12, this.networkType);
            }
            if ((this.presenceBits & 512) == 512) {
                total += com.google.c.g.g(13, this.trigger);
            }
            int idsSize = 0;
            for (int index = 0; index < this.extraIds.size(); index++) {
                idsSize += com.google.c.g.h(this.extraIds.b(index));
            }
            // Same per-element rule as field 4: the h sizes plus one for each element.
            int result = total + idsSize + this.extraIds.size();
            if ((this.presenceBits & 1024) == 1024) {
                result += com.google.c.g.b(15, getConfigSource());
            }
            if ((this.presenceBits & 2048) == 2048) {
                result += com.google.c.g.f(16, this.attempts);
            }
            if ((this.presenceBits & 128) == 128) {
                result += com.google.c.g.g(30, this.extensionType);
            }
            // The unknownFields size is included so that the cached total matches everything the
            // writer emits.
            int d = result + this.unknownFields.d();
            this.b = d;
            return d;
        }

        /**
         * Never returns null, so callers can read nested fields without a check. An unset client
         * reads as the shared default.
         */
        public final ClientInfo getClient() {
            return this.client == null ? ClientInfo.DEFAULT_INSTANCE : this.client;
        }

        public final AppInfo getApp() {
            return this.app == null ? AppInfo.DEFAULT_INSTANCE : this.app;
        }

        /**
         * This and the other has methods below test only their own bit. A field set explicitly to
         * its default value still counts as present and is still written.
         */
        private boolean hasTimestamp() {
            return (this.presenceBits & 1) == 1;
        }

        private boolean hasSampled() {
            return (this.presenceBits & 2) == 2;
        }

        private boolean hasLabel() {
            return (this.presenceBits & 16) == 16;
        }

        private boolean hasSequence() {
            return (this.presenceBits & 32) == 32;
        }

        private boolean hasForeground() {
            return (this.presenceBits & 64) == 64;
        }

        private boolean hasExtensionType() {
            return (this.presenceBits & 128) == 128;
        }

        private boolean hasNetworkType() {
            return (this.presenceBits & 256) == 256;
        }

        private boolean hasTrigger() {
            return (this.presenceBits & 512) == 512;
        }

        /**
         * Private counterpart of getClient for field 15. It is used by the writer and the size
         * method so that neither sees null.
         */
        private ConfigSource getConfigSource() {
            return this.configSource == null ? ConfigSource.DEFAULT_INSTANCE : this.configSource;
        }

        private boolean hasAttempts() {
            return (this.presenceBits & 2048) == 2048;
        }

        /**
         * Builds an Event starting from DEFAULT_INSTANCE. Every setter calls the inherited b()
         * before changing the Event held in a, sets that field's presence bit and returns this for
         * chaining. Fields without a setter here, such as trigger, extensionType or the two lists,
         * are filled only by parsing or merging.
         */
        public static final class EventBuilder extends com.google.c.k.a_2<Event, EventBuilder> implements EventOrBuilder {
            public EventBuilder() {
                super(Event.DEFAULT_INSTANCE);
            }

            /**
             * Any int is accepted, including negatives, and bit 32 is set.
             */
            public final EventBuilder setSequence(int i) {
                b();
                Event event = this.a;
                event.presenceBits |= 32;
                event.sequence = i;
                return this;
            }

            /**
             * Any long is accepted, and bit 1 is set.
             */
            public final EventBuilder setTimestamp(long j) {
                b();
                Event event = this.a;
                event.presenceBits |= 1;
                event.timestamp = j;
                return this;
            }

            /**
             * b() runs before Event.setNetworkType, so a null argument still triggers b() and only
             * then throws NullPointerException.
             */
            public final EventBuilder setNetworkType(NetworkType networkType) {
                b();
                Event.setNetworkType(this.a, networkType);
                return this;
            }

            /**
             * The check and the bit come from Event.setConfigSource. Here too a null argument
             * throws only after b() has run.
             */
            public final EventBuilder setConfigSource(ConfigSource configSource) {
                b();
                Event.setConfigSource(this.a, configSource);
                return this;
            }

            /**
             * Stores the result of the builder's d(), not the builder itself. A null argument
             * throws NullPointerException at the d() call, after b() has already run.
             */
            public final EventBuilder setClient(ClientInfo.ClientInfoBuilder clientInfoBuilder) {
                b();
                Event event = this.a;
                event.client = clientInfoBuilder.d();
                event.presenceBits |= 4;
                return this;
            }

            /**
             * Same as setClient, but for field 6 and bit 8.
             */
            public final EventBuilder setApp(AppInfo.AppInfoBuilder appInfoBuilder) {
                b();
                Event event = this.a;
                event.app = appInfoBuilder.d();
                event.presenceBits |= 8;
                return this;
            }

            /**
             * Delegates to Event.setLabel, which rejects null and accepts the empty string.
             */
            public final EventBuilder setLabel(String str) {
                b();
                Event.setLabel(this.a, str);
                return this;
            }

            /**
             * Both true and false mark field 3 present.
             */
            public final EventBuilder setSampled(boolean z) {
                b();
                Event event = this.a;
                event.presenceBits |= 2;
                event.sampled = z;
                return this;
            }

            /**
             * Sets field 16 and bit 2048.
             */
            public final EventBuilder setAttempts(int i) {
                b();
                Event event = this.a;
                event.presenceBits |= 2048;
                event.attempts = i;
                return this;
            }

            /**
             * Sets field 10 and bit 64.
             */
            public final EventBuilder setForeground(boolean z) {
                b();
                Event event = this.a;
                event.presenceBits |= 64;
                event.foreground = z;
                return this;
            }

            /**
             * Reads through to the held Event, so an unset client returns
             * ClientInfo.DEFAULT_INSTANCE.
             */
            public final ClientInfo getClient() {
                return this.a.getClient();
            }

            public final AppInfo getApp() {
                return this.a.getApp();
            }
        }

        /**
         * Two optional fields: a SourceType number under bit 1 written as field 15, and a boolean
         * under bit 2 written as field 16. There are no field numbers below 15 here, which is why
         * its tags start at 120.
         */
        public static final class ConfigSource extends com.google.c.k<ConfigSource, ConfigSource.ConfigSourceBuilder> implements ConfigSourceOrBuilder {
            /**
             * Lazily created shared parser, following the same pattern as Event's.
             */
            private static volatile com.google.c.b_2 parser;
            public static final ConfigSource DEFAULT_INSTANCE = new ConfigSource();
            /**
             * Bit 1 is source and bit 2 is active.
             */
            public int presenceBits;
            /**
             * Raw SourceType number, always 0 to 4 when bit 1 is set by parsing or by setSource.
             */
            private int source;
            public boolean active;

            static {
                DEFAULT_INSTANCE.d();
            }

            private ConfigSource() {
            }

            /**
             * Same dispatch as Event.a. Case 3 only returns null because this message holds no
             * list.
             */
            @Override
            protected final Object a(int method, Object arg0, Object arg1) {
                int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
                switch (caseIndex) {
                    case 1:
                        return new ConfigSource();
                    case 2:
                        return DEFAULT_INSTANCE;
                    case 3:
                        return null;
                    case 4:
                        return new ConfigSourceBuilder();
                    // Merges both fields through the visitor. The masks are ORed only for the
                    // visitor in com.google.c.k.h.a.
                    case 5: {
                        com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                        ConfigSource other = (ConfigSource) arg1;
                        this.source = visitor.a(hasSource(), this.source, other.hasSource(), other.source);
                        this.active = visitor.a(hasActive(), this.active, other.hasActive(), other.active);
                        if (visitor == com.google.c.k.h.a) {
                            this.presenceBits |= other.presenceBits;
                        }
                        return this;
                    }
                    // Tag 120 is field 15 (15 times eight) and tag 128 is field 16. Anything else
                    // goes to the inherited a(tag, input).
                    case 6: {
                        com.google.c.f input = (com.google.c.f) arg0;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = input.a();
                                if (tag == 0) {
                                    done = true;
                                } else if (tag == 120) {
                                    // A number outside 0 to 4, for example 9, goes to super.a(15,
                                    // 9) and leaves source and bit 1 unchanged.
                                    int value = input.e();
                                    if (SourceType.forNumber(value) == null) {
                                        super.a(15, value);
                                    } else {
                                        this.presenceBits |= 1;
                                        this.source = value;
                                    }
                                } else if (tag == 128) {
                                    // The bit is set before reading, as for Event's timestamp.
                                    this.presenceBits |= 2;
                                    this.active = input.b();
                                } else if (!a(tag, input)) {
                                    done = true;
                                }
                            } catch (n e) {
                                // Attaches the partial instance before wrapping, as in Event.
                                e.unfinishedMessage = this;
                                throw new RuntimeException(e);
                            } catch (IOException e) {
                                n wrapped = new n(e.getMessage());
                                wrapped.unfinishedMessage = this;
                                throw new RuntimeException(wrapped);
                            }
                        }
                        break;
                    }
                    case 7:
                        break;
                    // Double-checked lazy parser creation, locked on ConfigSource.class.
                    case 8:
                        if (parser == null) {
                            synchronized (ConfigSource.class) {
                                if (parser == null) {
                                    parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return parser;
                    default:
                        throw new UnsupportedOperationException();
                }
                return DEFAULT_INSTANCE;
            }

            /**
             * Writes source then active, each only when its bit is set, then unknownFields.
             */
            @Override
            public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
                if ((this.presenceBits & 1) == 1) {
                    output.b(15, this.source);
                }
                if ((this.presenceBits & 2) == 2) {
                    output.a(16, this.active);
                }
                this.unknownFields.a(output);
            }

            /**
             * Stores the constant's number, so the constant numbered 3 becomes 3, after rejecting
             * null.
             */
            static void setSource(ConfigSource configSource, SourceType sourceType) {
                if (sourceType == null) {
                    throw new NullPointerException();
                }
                configSource.presenceBits |= 1;
                configSource.source = sourceType.value;
            }

            /**
             * Cached in b like Event's size. Here source is sized by g(15, value), and active by
             * its field number alone.
             */
            @Override
            public final int i() {
                int memoized = this.b;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.presenceBits & 1) == 1) {
                    size = 0 + com.google.c.g.g(15, this.source);
                }
                if ((this.presenceBits & 2) == 2) {
                    size += com.google.c.g.f(16);
                }
                int d = size + this.unknownFields.d();
                this.b = d;
                return d;
            }

            /**
             * These two has methods are used only by the merge case.
             */
            private boolean hasSource() {
                return (this.presenceBits & 1) == 1;
            }

            private boolean hasActive() {
                return (this.presenceBits & 2) == 2;
            }

            /**
             * Starts from ConfigSource.DEFAULT_INSTANCE. Each setter runs b() before changing the
             * held instance.
             */
            public static final class ConfigSourceBuilder extends com.google.c.k.a_2<ConfigSource, ConfigSourceBuilder> implements ConfigSourceOrBuilder {
                public ConfigSourceBuilder() {
                    super(ConfigSource.DEFAULT_INSTANCE);
                }

                public final ConfigSourceBuilder setSource(SourceType sourceType) {
                    b();
                    ConfigSource.setSource(this.a, sourceType);
                    return this;
                }

                /**
                 * Both true and false set bit 2.
                 */
                public final ConfigSourceBuilder setActive(boolean z) {
                    b();
                    ConfigSource configSource = this.a;
                    configSource.presenceBits |= 2;
                    configSource.active = z;
                    return this;
                }
            }

            /**
             * Numbers 0 to 4, checked when source is parsed. forNumber returns null for anything
             * else, such as 5 or -1.
             */
            public enum SourceType implements m.a_2 {
                SYSTEM(0),
                GOOGLE(1),
                HARDCODED(2),
                OVERRIDE(3),
                FALLBACK(4);

                private static final m.b_2<SourceType> internalValueMap = new m.b_2<SourceType>() {};
                /**
                 * The number stored in source by setSource.
                 */
                final int value;

                SourceType(int value) {
                    this.value = value;
                }

                /**
                 * Returns null instead of throwing for unknown numbers. The parse loop relies on
                 * that null to route the number to super.a(15, value).
                 */
                public static SourceType forNumber(int i) {
                    switch (i) {
                        case 0:
                            return SYSTEM;
                        case 1:
                            return GOOGLE;
                        case 2:
                            return HARDCODED;
                        case 3:
                            return OVERRIDE;
                        case 4:
                            return FALLBACK;
                        default:
                            return null;
                    }
                }
            }
        }

        public interface ConfigSourceOrBuilder extends s {}

        /**
         * Three optional fields: packageName (field 1, bit 1), installer (field 2, bit 2) and
         * nested details (field 3, bit 4).
         */
        public static final class AppInfo extends com.google.c.k<AppInfo, AppInfo.AppInfoBuilder> implements AppInfoOrBuilder {
            private static volatile com.google.c.b_2 parser;
            public static final AppInfo DEFAULT_INSTANCE = new AppInfo();
            public int presenceBits;
            /**
             * Null until set or parsed. Read it through getDetails, which substitutes the default.
             */
            public AppInfoDetails details;
            /**
             * Starts empty, so an unset name is "" rather than null.
             */
            public String packageName = "";
            private String installer = "";

            static {
                DEFAULT_INSTANCE.d();
            }

            private AppInfo() {
            }

            /**
             * Same dispatch as Event.a. Case 3 returns null because there are no lists.
             */
            @Override
            protected final Object a(int method, Object arg0, Object arg1) {
                int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
                switch (caseIndex) {
                    case 1:
                        return new AppInfo();
                    case 2:
                        return DEFAULT_INSTANCE;
                    case 3:
                        return null;
                    case 4:
                        return new AppInfoBuilder();
                    // Strings merge with their presence flags, and details merges as a message.
                    // The masks are ORed only for the com.google.c.k.h.a visitor.
                    case 5: {
                        com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                        AppInfo appInfo = (AppInfo) arg1;
                        this.packageName = visitor.a(hasPackageName(), this.packageName, appInfo.hasPackageName(), appInfo.packageName);
                        this.installer = visitor.a(hasInstaller(), this.installer, appInfo.hasInstaller(), appInfo.installer);
                        this.details = visitor.a(this.details, appInfo.details);
                        if (visitor == com.google.c.k.h.a) {
                            this.presenceBits |= appInfo.presenceBits;
                        }
                        return this;
                    }
                    // Tags 10, 18 and 26 are fields 1, 2 and 3 (field times eight plus 2).
                    // Anything else goes to the inherited a(tag, input).
                    case 6: {
                        com.google.c.f input = (com.google.c.f) arg0;
                        com.google.c.i registry = (com.google.c.i) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = input.a();
                                if (tag == 0) {
                                    done = true;
                                } else if (tag == 10) {
                                    // The string is read before its bit is set, so a failed read
                                    // leaves bit 1 as it was.
                                    String c = input.c();
                                    this.presenceBits |= 1;
                                    this.packageName = c;
                                } else if (tag == 18) {
                                    String c2 = input.c();
                                    this.presenceBits |= 2;
                                    this.installer = c2;
                                } else if (tag == 26) {
                                    // An existing details value, under bit 4, is combined with the
                                    // new one through its f() result, a_6 and c(), as in Event's
                                    // nested fields.
                                    com.google.c.k.a_2 appInfoDetailsBuilder;
                                    if ((this.presenceBits & 4) == 4) {
                                        appInfoDetailsBuilder = this.details.f();
                                    } else {
                                        appInfoDetailsBuilder = null;
                                    }
                                    this.details = input.a(AppInfoDetails.DEFAULT_INSTANCE.c(), registry);
                                    if (appInfoDetailsBuilder != null) {
                                        appInfoDetailsBuilder.a_6(this.details);
                                        this.details = (AppInfoDetails) appInfoDetailsBuilder.c();
                                    }
                                    this.presenceBits |= 4;
                                } else if (!a(tag, input)) {
                                    // A false result from the inherited handler stops the loop,
                                    // and the fields read so far are kept.
                                    done = true;
                                }
                            } catch (n e) {
                                // Attaches the partial AppInfo before the unchecked rethrow.
                                e.unfinishedMessage = this;
                                throw new RuntimeException(e);
                            } catch (IOException e) {
                                n wrapped = new n(e.getMessage());
                                wrapped.unfinishedMessage = this;
                                throw new RuntimeException(wrapped);
                            }
                        }
                        break;
                    }
                    case 7:
                        break;
                    // Double-checked lazy parser creation, locked on AppInfo.class.
                    case 8:
                        if (parser == null) {
                            synchronized (AppInfo.class) {
                                if (parser == null) {
                                    parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return parser;
                    default:
                        throw new UnsupportedOperationException();
                }
                return DEFAULT_INSTANCE;
            }

            /**
             * Writes fields 1 to 3 in order. getDetails keeps a null details from reaching the
             * writer.
             */
            @Override
            public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
                if ((this.presenceBits & 1) == 1) {
                    output.a(1, this.packageName);
                }
                if ((this.presenceBits & 2) == 2) {
                    output.a(2, this.installer);
                }
                if ((this.presenceBits & 4) == 4) {
                    output.a(3, getDetails());
                }
                this.unknownFields.a(output);
            }

            /**
             * Rejects null before setting bit 1; the empty string is allowed.
             */
            static void setPackageName(AppInfo appInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                appInfo.presenceBits |= 1;
                appInfo.packageName = str;
            }

            /**
             * Rejects null before setting bit 2.
             */
            static void setInstaller(AppInfo appInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                appInfo.presenceBits |= 2;
                appInfo.installer = str;
            }

            /**
             * Cached in b. Strings and the nested message are sized through b(field, value), and
             * unknownFields is added last.
             */
            @Override
            public final int i() {
                int memoized = this.b;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.presenceBits & 1) == 1) {
                    size = 0 + com.google.c.g.b(1, this.packageName);
                }
                if ((this.presenceBits & 2) == 2) {
                    size += com.google.c.g.b(2, this.installer);
                }
                if ((this.presenceBits & 4) == 4) {
                    size += com.google.c.g.b(3, getDetails());
                }
                int d = size + this.unknownFields.d();
                this.b = d;
                return d;
            }

            /**
             * Public, unlike hasInstaller, so code outside this class can test whether a name was
             * supplied.
             */
            public final boolean hasPackageName() {
                return (this.presenceBits & 1) == 1;
            }

            /**
             * Returns AppInfoDetails.DEFAULT_INSTANCE while details is null.
             */
            public final AppInfoDetails getDetails() {
                return this.details == null ? AppInfoDetails.DEFAULT_INSTANCE : this.details;
            }

            private boolean hasInstaller() {
                return (this.presenceBits & 2) == 2;
            }

            /**
             * Starts from AppInfo.DEFAULT_INSTANCE. Each setter runs b() first and returns this.
             */
            public static final class AppInfoBuilder extends com.google.c.k.a_2<AppInfo, AppInfoBuilder> implements AppInfoOrBuilder {
                public AppInfoBuilder() {
                    super(AppInfo.DEFAULT_INSTANCE);
                }

                /**
                 * Stores the builder's d() result and sets bit 4. A null builder throws at the d()
                 * call.
                 */
                public final AppInfoBuilder setDetails(AppInfoDetails.AppInfoDetailsBuilder appInfoDetailsBuilder) {
                    b();
                    AppInfo appInfo = this.a;
                    appInfo.details = appInfoDetailsBuilder.d();
                    appInfo.presenceBits |= 4;
                    return this;
                }

                public final AppInfoBuilder setPackageName(String str) {
                    b();
                    AppInfo.setPackageName(this.a, str);
                    return this;
                }

                public final AppInfoBuilder setInstaller(String str) {
                    b();
                    AppInfo.setInstaller(this.a, str);
                    return this;
                }

                /**
                 * Reads through to the held AppInfo, never null.
                 */
                public final AppInfoDetails getDetails() {
                    return this.a.getDetails();
                }
            }

            /**
             * Eleven optional fields: nine booleans under bits 1 to 256 written as fields 1 to 9,
             * buildTag as field 10 under bit 512, and signature as field 11 under bit 1024. For
             * fields 1 to 11, bit = 2 to the power of (field - 1), so field 10 maps to 512.
             */
            public static final class AppInfoDetails extends com.google.c.k<AppInfoDetails, AppInfoDetails.AppInfoDetailsBuilder> implements AppInfoDetailsOrBuilder {
                private static volatile com.google.c.b_2 parser;
                public static final AppInfoDetails DEFAULT_INSTANCE = new AppInfoDetails();
                /**
                 * Bit n holds field n + 1 when counting bits from 0. For example, rooted is field
                 * 4 and bit 8.
                 */
                public int presenceBits;
                private boolean reviewed;
                private boolean debuggable;
                private String buildTag;
                private boolean sideloaded;
                private boolean beta;
                private boolean emulator;
                private boolean trusted;
                public boolean rooted;
                private boolean enabled;
                private boolean preRelease;
                private com.google.c.e signature;

                static {
                    DEFAULT_INSTANCE.d();
                }

                /**
                 * buildTag and signature are given their empty values here, so neither is null
                 * even in DEFAULT_INSTANCE.
                 */
                private AppInfoDetails() {
                    this.buildTag = "";
                    this.signature = com.google.c.e.a;
                }

                /**
                 * Same dispatch as Event.a. Case 3 returns null because there are no lists.
                 */
                @Override
                protected final Object a(int method, Object arg0, Object arg1) {
                    int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
                    switch (caseIndex) {
                        case 1:
                            return new AppInfoDetails();
                        case 2:
                            return DEFAULT_INSTANCE;
                        case 3:
                            return null;
                        case 4:
                            return new AppInfoDetailsBuilder();
                        // Fields are merged in field number order through the visitor, with both
                        // presence flags passed for each. The masks combine only for the
                        // com.google.c.k.h.a visitor.
                        case 5: {
                            com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                            AppInfoDetails appInfoDetails = (AppInfoDetails) arg1;
                            this.debuggable = visitor.a(hasDebuggable(), this.debuggable, appInfoDetails.hasDebuggable(), appInfoDetails.debuggable);
                            this.beta = visitor.a(hasBeta(), this.beta, appInfoDetails.hasBeta(), appInfoDetails.beta);
                            this.emulator = visitor.a(hasEmulator(), this.emulator, appInfoDetails.hasEmulator(), appInfoDetails.emulator);
                            this.rooted = visitor.a(hasRooted(), this.rooted, appInfoDetails.hasRooted(), appInfoDetails.rooted);
                            this.sideloaded = visitor.a(hasSideloaded(), this.sideloaded, appInfoDetails.hasSideloaded(), appInfoDetails.sideloaded);
                            this.preRelease = visitor.a(hasPreRelease(), this.preRelease, appInfoDetails.hasPreRelease(), appInfoDetails.preRelease);
                            this.reviewed = visitor.a(hasReviewed(), this.reviewed, appInfoDetails.hasReviewed(), appInfoDetails.reviewed);
                            this.trusted = visitor.a(hasTrusted(), this.trusted, appInfoDetails.hasTrusted(), appInfoDetails.trusted);
                            this.enabled = visitor.a(hasEnabled(), this.enabled, appInfoDetails.hasEnabled(), appInfoDetails.enabled);
                            this.buildTag = visitor.a(hasBuildTag(), this.buildTag, appInfoDetails.hasBuildTag(), appInfoDetails.buildTag);
                            this.signature = visitor.a(hasSignature(), this.signature, appInfoDetails.hasSignature(), appInfoDetails.signature);
                            if (visitor == com.google.c.k.h.a) {
                                this.presenceBits |= appInfoDetails.presenceBits;
                            }
                            return this;
                        }
                        // Tags 8 to 72, stepping by 8, are boolean fields 1 to 9. 82 is field 10
                        // (80 + 2) and 90 is field 11 (88 + 2).
                        case 6: {
                            com.google.c.f input = (com.google.c.f) arg0;
                            boolean done = false;
                            while (!done) {
                                try {
                                    int tag = input.a();
                                    switch (tag) {
                                        case 0:
                                            done = true;
                                            break;
                                        // For each boolean the bit is set before the value is
                                        // read. A failing read therefore leaves the field marked
                                        // present with its old value in the attached partial
                                        // message.
                                        case 8:
                                            this.presenceBits |= 1;
                                            this.debuggable = input.b();
                                            break;
                                        case 16:
                                            this.presenceBits |= 2;
                                            this.beta = input.b();
                                            break;
                                        case 24:
                                            this.presenceBits |= 4;
                                            this.emulator = input.b();
                                            break;
                                        case 32:
                                            this.presenceBits |= 8;
                                            this.rooted = input.b();
                                            break;
                                        case 40:
                                            this.presenceBits |= 16;
                                            this.sideloaded = input.b();
                                            break;
                                        case 48:
                                            this.presenceBits |= 32;
                                            this.preRelease = input.b();
                                            break;
                                        case 56:
                                            this.presenceBits |= 64;
                                            this.reviewed = input.b();
                                            break;
                                        case 64:
                                            this.presenceBits |= 128;
                                            this.trusted = input.b();
                                            break;
                                        case 72:
                                            this.presenceBits |= 256;
                                            this.enabled = input.b();
                                            break;
                                        // The string is read first and its bit set afterwards, the
                                        // reverse of the boolean branches.
                                        case 82: {
                                            String c = input.c();
                                            this.presenceBits |= 512;
                                            this.buildTag = c;
                                            break;
                                        }
                                        // signature takes input.d() directly and overwrites any
                                        // earlier field 11.
                                        case 90:
                                            this.presenceBits |= 1024;
                                            this.signature = input.d();
                                            break;
                                        // Unlisted tags go to the inherited a(tag, input); a false
                                        // result ends the loop.
                                        default:
                                            if (!a(tag, input)) {
                                                done = true;
                                            }
                                            break;
                                    }
                                } catch (n e) {
                                    // Attaches the partial instance before the unchecked rethrow.
                                    e.unfinishedMessage = this;
                                    throw new RuntimeException(e);
                                } catch (IOException e) {
                                    n wrapped = new n(e.getMessage());
                                    wrapped.unfinishedMessage = this;
                                    throw new RuntimeException(wrapped);
                                }
                            }
                            break;
                        }
                        case 7:
                            break;
                        // Double-checked lazy parser creation, locked on AppInfoDetails.class.
                        case 8:
                            if (parser == null) {
                                synchronized (AppInfoDetails.class) {
                                    if (parser == null) {
                                        parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                                    }
                                }
                            }
                            return parser;
                        default:
                            throw new UnsupportedOperationException();
                    }
                    return DEFAULT_INSTANCE;
                }

                /**
                 * Writes fields 1 to 11 in ascending order, each only under its bit, then
                 * unknownFields.
                 */
                @Override
                public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
                    if ((this.presenceBits & 1) == 1) {
                        output.a(1, this.debuggable);
                    }
                    if ((this.presenceBits & 2) == 2) {
                        output.a(2, this.beta);
                    }
                    if ((this.presenceBits & 4) == 4) {
                        output.a(3, this.emulator);
                    }
                    if ((this.presenceBits & 8) == 8) {
                        output.a(4, this.rooted);
                    }
                    if ((this.presenceBits & 16) == 16) {
                        output.a(5, this.sideloaded);
                    }
                    if ((this.presenceBits & 32) == 32) {
                        output.a(6, this.preRelease);
                    }
                    if ((this.presenceBits & 64) == 64) {
                        output.a(7, this.reviewed);
                    }
                    if ((this.presenceBits & 128) == 128) {
                        output.a(8, this.trusted);
                    }
                    if ((this.presenceBits & 256) == 256) {
                        output.a(9, this.enabled);
                    }
                    if ((this.presenceBits & 512) == 512) {
                        output.a(10, this.buildTag);
                    }
                    if ((this.presenceBits & 1024) == 1024) {
                        output.a(11, this.signature);
                    }
                    this.unknownFields.a(output);
                }

                /**
                 * Rejects null before setting bit 1024 and storing the value.
                 */
                static void setSignature(AppInfoDetails appInfoDetails, com.google.c.e eVar) {
                    if (eVar == null) {
                        throw new NullPointerException();
                    }
                    appInfoDetails.presenceBits |= 1024;
                    appInfoDetails.signature = eVar;
                }

                /**
                 * Cached in b. The nine booleans are sized by field number alone, so their values
                 * never change the total; buildTag and signature use b(field, value).
                 */
                @Override
                public final int i() {
                    int memoized = this.b;
                    if (memoized != -1) {
                        return memoized;
                    }
                    int size = 0;
                    if ((this.presenceBits & 1) == 1) {
                        size = 0 + com.google.c.g.f(1);
                    }
                    if ((this.presenceBits & 2) == 2) {
                        size += com.google.c.g.f(2);
                    }
                    if ((this.presenceBits & 4) == 4) {
                        size += com.google.c.g.f(3);
                    }
                    if ((this.presenceBits & 8) == 8) {
                        size += com.google.c.g.f(4);
                    }
                    if ((this.presenceBits & 16) == 16) {
                        size += com.google.c.g.f(5);
                    }
                    if ((this.presenceBits & 32) == 32) {
                        size += com.google.c.g.f(6);
                    }
                    if ((this.presenceBits & 64) == 64) {
                        size += com.google.c.g.f(7);
                    }
                    if ((this.presenceBits & 128) == 128) {
                        size += com.google.c.g.f(8);
                    }
                    if ((this.presenceBits & 256) == 256) {
                        size += com.google.c.g.f(9);
                    }
                    if ((this.presenceBits & 512) == 512) {
                        size += com.google.c.g.b(10, this.buildTag);
                    }
                    if ((this.presenceBits & 1024) == 1024) {
                        size += com.google.c.g.b(11, this.signature);
                    }
                    int d = size + this.unknownFields.d();
                    this.b = d;
                    return d;
                }

                private boolean hasDebuggable() {
                    return (this.presenceBits & 1) == 1;
                }

                @Deprecated
                private boolean hasBeta() {
                    return (this.presenceBits & 2) == 2;
                }

                @Deprecated
                private boolean hasEmulator() {
                    return (this.presenceBits & 4) == 4;
                }

                @Deprecated
                private boolean hasRooted() {
                    return (this.presenceBits & 8) == 8;
                }

                @Deprecated
                private boolean hasSideloaded() {
                    return (this.presenceBits & 16) == 16;
                }

                @Deprecated
                private boolean hasPreRelease() {
                    return (this.presenceBits & 32) == 32;
                }

                @Deprecated
                private boolean hasReviewed() {
                    return (this.presenceBits & 64) == 64;
                }

                @Deprecated
                private boolean hasTrusted() {
                    return (this.presenceBits & 128) == 128;
                }

                @Deprecated
                private boolean hasEnabled() {
                    return (this.presenceBits & 256) == 256;
                }

                @Deprecated
                private boolean hasBuildTag() {
                    return (this.presenceBits & 512) == 512;
                }

                private boolean hasSignature() {
                    return (this.presenceBits & 1024) == 1024;
                }

                /**
                 * Starts from AppInfoDetails.DEFAULT_INSTANCE and offers only two setters. The
                 * other fields are filled by parsing or merging.
                 */
                public static final class AppInfoDetailsBuilder extends com.google.c.k.a_2<AppInfoDetails, AppInfoDetailsBuilder> implements AppInfoDetailsOrBuilder {
                    public AppInfoDetailsBuilder() {
                        super(AppInfoDetails.DEFAULT_INSTANCE);
                    }

                    /**
                     * Delegates to the static setSignature, which rejects null. b() has already
                     * run at that point.
                     */
                    public final AppInfoDetailsBuilder setSignature(com.google.c.e eVar) {
                        b();
                        AppInfoDetails.setSignature(this.a, eVar);
                        return this;
                    }

                    /**
                     * Always stores true and sets bit 8. Through this builder rooted can become
                     * present and true, but never false.
                     */
                    @Deprecated
                    public final AppInfoDetailsBuilder setRooted() {
                        b();
                        AppInfoDetails appInfoDetails = this.a;
                        appInfoDetails.presenceBits |= 8;
                        appInfoDetails.rooted = true;
                        return this;
                    }
                }
            }

            public interface AppInfoDetailsOrBuilder extends s {}
        }

        public interface AppInfoOrBuilder extends s {}

        /**
         * Twelve optional fields. Field n uses bit 2 to the power of (n - 1): platform is field 1
         * under bit 1, version is field 2 under bit 2, and deviceId is field 12 under bit 2048.
         * Fields 3 to 9, 11 and 12 are strings; 1 and 10 are enum numbers.
         */
        public static final class ClientInfo extends com.google.c.k<ClientInfo, ClientInfo.ClientInfoBuilder> implements ClientInfoOrBuilder {
            private static volatile com.google.c.b_2 parser;
            public static final ClientInfo DEFAULT_INSTANCE = new ClientInfo();
            /**
             * Like the other string fields below, it is assigned "" in the constructor and is
             * never null afterwards.
             */
            private String buildId;
            private String carrier;
            /**
             * Raw ReleaseChannel number for field 10, under bit 512.
             */
            private int channel;
            private String deviceId;
            private String deviceModel;
            private String installerPackage;
            private String locale;
            private String manufacturer;
            private String osVersion;
            /**
             * Raw Platform number for field 1, under bit 1.
             */
            private int platform;
            private String sessionTag;
            /**
             * Follows the bit = 2^(field - 1) rule. For example, channel is field 10, giving bit
             * 512.
             */
            public int presenceBits;
            /**
             * Nested message for field 2, under bit 2. It may be null, so read it through
             * getVersion.
             */
            public AppVersion version;

            static {
                DEFAULT_INSTANCE.d();
            }

            /**
             * All nine string fields start empty here, so DEFAULT_INSTANCE holds empty strings
             * rather than nulls.
             */
            private ClientInfo() {
                this.deviceModel = "";
                this.osVersion = "";
                this.locale = "";
                this.carrier = "";
                this.manufacturer = "";
                this.buildId = "";
                this.installerPackage = "";
                this.sessionTag = "";
                this.deviceId = "";
            }

            /**
             * Same dispatch as Event.a. Case 3 returns null because there are no lists.
             */
            @Override
            protected final Object a(int method, Object arg0, Object arg1) {
                int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
                switch (caseIndex) {
                    case 1:
                        return new ClientInfo();
                    case 2:
                        return DEFAULT_INSTANCE;
                    case 3:
                        return null;
                    case 4:
                        return new ClientInfoBuilder();
                    // Merges all twelve fields through the visitor. version merges as a message,
                    // without presence flags. Masks are ORed only for the com.google.c.k.h.a
                    // visitor.
                    case 5: {
                        com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                        ClientInfo clientInfo = (ClientInfo) arg1;
                        this.platform = visitor.a(hasPlatform(), this.platform, clientInfo.hasPlatform(), clientInfo.platform);
                        this.version = visitor.a(this.version, clientInfo.version);
                        this.deviceModel = visitor.a(hasDeviceModel(), this.deviceModel, clientInfo.hasDeviceModel(), clientInfo.deviceModel);
                        this.osVersion = visitor.a(hasOsVersion(), this.osVersion, clientInfo.hasOsVersion(), clientInfo.osVersion);
                        this.locale = visitor.a(hasLocale(), this.locale, clientInfo.hasLocale(), clientInfo.locale);
                        this.carrier = visitor.a(hasCarrier(), this.carrier, clientInfo.hasCarrier(), clientInfo.carrier);
                        this.manufacturer = visitor.a(hasManufacturer(), this.manufacturer, clientInfo.hasManufacturer(), clientInfo.manufacturer);
                        this.buildId = visitor.a(hasBuildId(), this.buildId, clientInfo.hasBuildId(), clientInfo.buildId);
                        this.installerPackage = visitor.a(hasInstallerPackage(), this.installerPackage, clientInfo.hasInstallerPackage(), clientInfo.installerPackage);
                        this.channel = visitor.a(hasChannel(), this.channel, clientInfo.hasChannel(), clientInfo.channel);
                        this.sessionTag = visitor.a(hasSessionTag(), this.sessionTag, clientInfo.hasSessionTag(), clientInfo.sessionTag);
                        this.deviceId = visitor.a(hasDeviceId(), this.deviceId, clientInfo.hasDeviceId(), clientInfo.deviceId);
                        if (visitor == com.google.c.k.h.a) {
                            this.presenceBits |= clientInfo.presenceBits;
                        }
                        return this;
                    }
                    // Tag 8 is field 1, and tags 18 to 98 in steps of 8 are fields 2 to 12
                    // carrying a length (field times eight plus 2), except tag 80, which is field
                    // 10 with no length.
                    case 6: {
                        com.google.c.f input = (com.google.c.f) arg0;
                        com.google.c.i registry = (com.google.c.i) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = input.a();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    // Platform accepts 0 to 13. For example, 14 goes to super.a(1,
                                    // 14), and platform and bit 1 stay unchanged.
                                    case 8: {
                                        int value = input.e();
                                        if (Platform.forNumber(value) == null) {
                                            super.a(1, value);
                                        } else {
                                            this.presenceBits |= 1;
                                            this.platform = value;
                                        }
                                        break;
                                    }
                                    // A version already present under bit 2 is combined with the
                                    // new one through f(), a_6 and c(); otherwise the new value is
                                    // stored as read.
                                    case 18: {
                                        com.google.c.k.a_2 appVersionBuilder;
                                        if ((this.presenceBits & 2) == 2) {
                                            appVersionBuilder = this.version.f();
                                        } else {
                                            appVersionBuilder = null;
                                        }
                                        this.version = input.a(AppVersion.DEFAULT_INSTANCE.c(), registry);
                                        if (appVersionBuilder != null) {
                                            appVersionBuilder.a_6(this.version);
                                            this.version = (AppVersion) appVersionBuilder.c();
                                        }
                                        this.presenceBits |= 2;
                                        break;
                                    }
                                    // The string branches that follow all read first and set their
                                    // bit afterwards, so a failed read leaves the bit as it was.
                                    case 26: {
                                        String c = input.c();
                                        this.presenceBits |= 4;
                                        this.deviceModel = c;
                                        break;
                                    }
                                    case 34: {
                                        String c2 = input.c();
                                        this.presenceBits |= 8;
                                        this.osVersion = c2;
                                        break;
                                    }
                                    case 42: {
                                        String c3 = input.c();
                                        this.presenceBits |= 16;
                                        this.locale = c3;
                                        break;
                                    }
                                    case 50: {
                                        String c4 = input.c();
                                        this.presenceBits |= 32;
                                        this.carrier = c4;
                                        break;
                                    }
                                    case 58: {
                                        String c5 = input.c();
                                        this.presenceBits |= 64;
                                        this.manufacturer = c5;
                                        break;
                                    }
                                    case 66: {
                                        String c6 = input.c();
                                        this.presenceBits |= 128;
                                        this.buildId = c6;
                                        break;
                                    }
                                    case 74: {
                                        String c7 = input.c();
                                        this.presenceBits |= 256;
                                        this.installerPackage = c7;
                                        break;
                                    }
                                    // ReleaseChannel accepts 0 to 3. A value such as 4 goes to
                                    // super.a(10, 4) and bit 512 stays clear.
                                    case 80: {
                                        int value = input.e();
                                        if (ReleaseChannel.forNumber(value) == null) {
                                            super.a(10, value);
                                        } else {
                                            this.presenceBits |= 512;
                                            this.channel = value;
                                        }
                                        break;
                                    }
                                    case 90: {
                                        String c8 = input.c();
                                        this.presenceBits |= 1024;
                                        this.sessionTag = c8;
                                        break;
                                    }
                                    case 98: {
                                        String c9 = input.c();
                                        this.presenceBits |= 2048;
                                        this.deviceId = c9;
                                        break;
                                    }
                                    // Unlisted tags go to the inherited a(tag, input); a false
                                    // result ends the loop.
                                    default:
                                        if (!a(tag, input)) {
                                            done = true;
                                        }
                                        break;
                                }
                            } catch (n e) {
                                // Attaches the partial ClientInfo before the unchecked rethrow.
                                e.unfinishedMessage = this;
                                throw new RuntimeException(e);
                            } catch (IOException e) {
                                n wrapped = new n(e.getMessage());
                                wrapped.unfinishedMessage = this;
                                throw new RuntimeException(wrapped);
                            }
                        }
                        break;
                    }
                    case 7:
                        break;
                    // Double-checked lazy parser creation, locked on ClientInfo.class.
                    case 8:
                        if (parser == null) {
                            synchronized (ClientInfo.class) {
                                if (parser == null) {
                                    parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return parser;
                    default:
                        throw new UnsupportedOperationException();
                }
                return DEFAULT_INSTANCE;
            }

            /**
             * Writes fields 1 to 12 in order, each only when its bit is set. The two enum fields
             * go through b(field, value), and strings and version through a.
             */
            @Override
            public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
                if ((this.presenceBits & 1) == 1) {
                    output.b(1, this.platform);
                }
                if ((this.presenceBits & 2) == 2) {
                    output.a(2, getVersion());
                }
                if ((this.presenceBits & 4) == 4) {
                    output.a(3, this.deviceModel);
                }
                if ((this.presenceBits & 8) == 8) {
                    output.a(4, this.osVersion);
                }
                if ((this.presenceBits & 16) == 16) {
                    output.a(5, this.locale);
                }
                if ((this.presenceBits & 32) == 32) {
                    output.a(6, this.carrier);
                }
                if ((this.presenceBits & 64) == 64) {
                    output.a(7, this.manufacturer);
                }
                if ((this.presenceBits & 128) == 128) {
                    output.a(8, this.buildId);
                }
                if ((this.presenceBits & 256) == 256) {
                    output.a(9, this.installerPackage);
                }
                if ((this.presenceBits & 512) == 512) {
                    output.b(10, this.channel);
                }
                if ((this.presenceBits & 1024) == 1024) {
                    output.a(11, this.sessionTag);
                }
                if ((this.presenceBits & 2048) == 2048) {
                    output.a(12, this.deviceId);
                }
                this.unknownFields.a(output);
            }

            /**
             * Rejects null, then stores the constant's number; the constant numbered 13 becomes
             * 13.
             */
            static void setPlatform(ClientInfo clientInfo, Platform platform) {
                if (platform == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 1;
                clientInfo.platform = platform.value;
            }

            /**
             * Rejects null, then sets bit 512 and stores the raw number.
             */
            static void setChannel(ClientInfo clientInfo, ReleaseChannel releaseChannel) {
                if (releaseChannel == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 512;
                clientInfo.channel = releaseChannel.value;
            }

            /**
             * This and the string setters up to setSessionTag all follow one rule: reject null,
             * set the field's bit, store the string. An empty string still marks the field
             * present.
             */
            static void setDeviceModel(ClientInfo clientInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 4;
                clientInfo.deviceModel = str;
            }

            static void setOsVersion(ClientInfo clientInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 8;
                clientInfo.osVersion = str;
            }

            static void setLocale(ClientInfo clientInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 16;
                clientInfo.locale = str;
            }

            static void setCarrier(ClientInfo clientInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 32;
                clientInfo.carrier = str;
            }

            static void setManufacturer(ClientInfo clientInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 64;
                clientInfo.manufacturer = str;
            }

            static void setBuildId(ClientInfo clientInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 128;
                clientInfo.buildId = str;
            }

            static void setInstallerPackage(ClientInfo clientInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 256;
                clientInfo.installerPackage = str;
            }

            static void setSessionTag(ClientInfo clientInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 1024;
                clientInfo.sessionTag = str;
            }

            /**
             * Cached in b. The enum fields use g(field, value), while strings and version use
             * b(field, value); unknownFields is added last.
             */
            @Override
            public final int i() {
                int memoized = this.b;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.presenceBits & 1) == 1) {
                    size = 0 + com.google.c.g.g(1, this.platform);
                }
                if ((this.presenceBits & 2) == 2) {
                    size += com.google.c.g.b(2, getVersion());
                }
                if ((this.presenceBits & 4) == 4) {
                    size += com.google.c.g.b(3, this.deviceModel);
                }
                if ((this.presenceBits & 8) == 8) {
                    size += com.google.c.g.b(4, this.osVersion);
                }
                if ((this.presenceBits & 16) == 16) {
                    size += com.google.c.g.b(5, this.locale);
                }
                if ((this.presenceBits & 32) == 32) {
                    size += com.google.c.g.b(6, this.carrier);
                }
                if ((this.presenceBits & 64) == 64) {
                    size += com.google.c.g.b(7, this.manufacturer);
                }
                if ((this.presenceBits & 128) == 128) {
                    size += com.google.c.g.b(8, this.buildId);
                }
                if ((this.presenceBits & 256) == 256) {
                    size += com.google.c.g.b(9, this.installerPackage);
                }
                if ((this.presenceBits & 512) == 512) {
                    size += com.google.c.g.g(10, this.channel);
                }
                if ((this.presenceBits & 1024) == 1024) {
                    size += com.google.c.g.b(11, this.sessionTag);
                }
                if ((this.presenceBits & 2048) == 2048) {
                    size += com.google.c.g.b(12, this.deviceId);
                }
                int d = size + this.unknownFields.d();
                this.b = d;
                return d;
            }

            /**
             * Rejects null, then sets bit 2048 for field 12.
             */
            static void setDeviceId(ClientInfo clientInfo, String str) {
                if (str == null) {
                    throw new NullPointerException();
                }
                clientInfo.presenceBits |= 2048;
                clientInfo.deviceId = str;
            }

            /**
             * Returns AppVersion.DEFAULT_INSTANCE while version is null, so the writer never
             * receives null.
             */
            public final AppVersion getVersion() {
                return this.version == null ? AppVersion.DEFAULT_INSTANCE : this.version;
            }

            /**
             * Each has method here checks one bit, which the merge case passes to the visitor.
             */
            private boolean hasPlatform() {
                return (this.presenceBits & 1) == 1;
            }

            private boolean hasDeviceModel() {
                return (this.presenceBits & 4) == 4;
            }

            private boolean hasOsVersion() {
                return (this.presenceBits & 8) == 8;
            }

            private boolean hasLocale() {
                return (this.presenceBits & 16) == 16;
            }

            private boolean hasCarrier() {
                return (this.presenceBits & 32) == 32;
            }

            private boolean hasManufacturer() {
                return (this.presenceBits & 64) == 64;
            }

            private boolean hasBuildId() {
                return (this.presenceBits & 128) == 128;
            }

            private boolean hasInstallerPackage() {
                return (this.presenceBits & 256) == 256;
            }

            private boolean hasChannel() {
                return (this.presenceBits & 512) == 512;
            }

            private boolean hasSessionTag() {
                return (this.presenceBits & 1024) == 1024;
            }

            private boolean hasDeviceId() {
                return (this.presenceBits & 2048) == 2048;
            }

            /**
             * Starts from ClientInfo.DEFAULT_INSTANCE. Each setter runs b() before delegating to
             * the matching static setter, and the null checks happen after b().
             */
            public static final class ClientInfoBuilder extends com.google.c.k.a_2<ClientInfo, ClientInfoBuilder> implements ClientInfoOrBuilder {
                public ClientInfoBuilder() {
                    super(ClientInfo.DEFAULT_INSTANCE);
                }

                /**
                 * Stores the AppVersionBuilder's d() result and sets bit 2. A null builder throws
                 * at the d() call.
                 */
                public final ClientInfoBuilder setVersion(AppVersion.AppVersionBuilder appVersionBuilder) {
                    b();
                    ClientInfo clientInfo = this.a;
                    clientInfo.version = appVersionBuilder.d();
                    clientInfo.presenceBits |= 2;
                    return this;
                }

                public final ClientInfoBuilder setPlatform(Platform platform) {
                    b();
                    ClientInfo.setPlatform(this.a, platform);
                    return this;
                }

                public final ClientInfoBuilder setChannel(ReleaseChannel releaseChannel) {
                    b();
                    ClientInfo.setChannel(this.a, releaseChannel);
                    return this;
                }

                public final ClientInfoBuilder setDeviceModel(String str) {
                    b();
                    ClientInfo.setDeviceModel(this.a, str);
                    return this;
                }

                public final ClientInfoBuilder setOsVersion(String str) {
                    b();
                    ClientInfo.setOsVersion(this.a, str);
                    return this;
                }

                public final ClientInfoBuilder setLocale(String str) {
                    b();
                    ClientInfo.setLocale(this.a, str);
                    return this;
                }

                public final ClientInfoBuilder setCarrier(String str) {
                    b();
                    ClientInfo.setCarrier(this.a, str);
                    return this;
                }

                public final ClientInfoBuilder setManufacturer(String str) {
                    b();
                    ClientInfo.setManufacturer(this.a, str);
                    return this;
                }

                public final ClientInfoBuilder setBuildId(String str) {
                    b();
                    ClientInfo.setBuildId(this.a, str);
                    return this;
                }

                /**
                 * Reads through to the held ClientInfo and is never null.
                 */
                public final AppVersion getVersion() {
                    return this.a.getVersion();
                }

                public final ClientInfoBuilder setInstallerPackage(String str) {
                    b();
                    ClientInfo.setInstallerPackage(this.a, str);
                    return this;
                }

                public final ClientInfoBuilder setSessionTag(String str) {
                    b();
                    ClientInfo.setSessionTag(this.a, str);
                    return this;
                }

                public final ClientInfoBuilder setDeviceId(String str) {
                    b();
                    ClientInfo.setDeviceId(this.a, str);
                    return this;
                }
            }

            /**
             * Four optional ints: major, minor, patch and build, written as fields 1 to 4 under
             * bits 1, 2, 4 and 8. The builder sets only the first three; build is filled by
             * parsing or merging.
             */
            public static final class AppVersion extends com.google.c.k<AppVersion, AppVersion.AppVersionBuilder> implements AppVersionOrBuilder {
                private static volatile com.google.c.b_2 parser;
                public static final AppVersion DEFAULT_INSTANCE = new AppVersion();
                public int presenceBits;
                public int major;
                public int minor;
                public int patch;
                /**
                 * Field 4, under bit 8.
                 */
                private int build;

                static {
                    DEFAULT_INSTANCE.d();
                }

                private AppVersion() {
                }

                /**
                 * Same dispatch as Event.a. Case 3 returns null because there are no lists.
                 */
                @Override
                protected final Object a(int method, Object arg0, Object arg1) {
                    int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
                    switch (caseIndex) {
                        case 1:
                            return new AppVersion();
                        case 2:
                            return DEFAULT_INSTANCE;
                        case 3:
                            return null;
                        case 4:
                            return new AppVersionBuilder();
                        // Merges all four ints with their presence flags. The masks are ORed only
                        // for the com.google.c.k.h.a visitor.
                        case 5: {
                            com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                            AppVersion appVersion = (AppVersion) arg1;
                            this.major = visitor.a(hasMajor(), this.major, appVersion.hasMajor(), appVersion.major);
                            this.minor = visitor.a(hasMinor(), this.minor, appVersion.hasMinor(), appVersion.minor);
                            this.patch = visitor.a(hasPatch(), this.patch, appVersion.hasPatch(), appVersion.patch);
                            this.build = visitor.a(hasBuild(), this.build, appVersion.hasBuild(), appVersion.build);
                            if (visitor == com.google.c.k.h.a) {
                                this.presenceBits |= appVersion.presenceBits;
                            }
                            return this;
                        }
                        // Tags 8, 16, 24 and 32 are fields 1 to 4. Any int is accepted, negatives
                        // included, with no range check.
                        case 6: {
                            com.google.c.f input = (com.google.c.f) arg0;
                            boolean done = false;
                            while (!done) {
                                try {
                                    int tag = input.a();
                                    if (tag == 0) {
                                        done = true;
                                    } else if (tag == 8) {
                                        this.presenceBits |= 1;
                                        this.major = input.e();
                                    } else if (tag == 16) {
                                        this.presenceBits |= 2;
                                        this.minor = input.e();
                                    } else if (tag == 24) {
                                        this.presenceBits |= 4;
                                        this.patch = input.e();
                                    } else if (tag == 32) {
                                        this.presenceBits |= 8;
                                        this.build = input.e();
                                    } else if (!a(tag, input)) {
                                        done = true;
                                    }
                                } catch (n e) {
                                    // Attaches the partial AppVersion before the unchecked
                                    // rethrow.
                                    e.unfinishedMessage = this;
                                    throw new RuntimeException(e);
                                } catch (IOException e) {
                                    n wrapped = new n(e.getMessage());
                                    wrapped.unfinishedMessage = this;
                                    throw new RuntimeException(wrapped);
                                }
                            }
                            break;
                        }
                        case 7:
                            break;
                        // Double-checked lazy parser creation, locked on AppVersion.class.
                        case 8:
                            if (parser == null) {
                                synchronized (AppVersion.class) {
                                    if (parser == null) {
                                        parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                                    }
                                }
                            }
                            return parser;
                        default:
                            throw new UnsupportedOperationException();
                    }
                    return DEFAULT_INSTANCE;
                }

                /**
                 * Writes the four ints through c(field, value) in field order, then unknownFields.
                 */
                @Override
                public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
                    if ((this.presenceBits & 1) == 1) {
                        output.c(1, this.major);
                    }
                    if ((this.presenceBits & 2) == 2) {
                        output.c(2, this.minor);
                    }
                    if ((this.presenceBits & 4) == 4) {
                        output.c(3, this.patch);
                    }
                    if ((this.presenceBits & 8) == 8) {
                        output.c(4, this.build);
                    }
                    this.unknownFields.a(output);
                }

                /**
                 * Cached in b. Each present int adds f(field, value), so its size depends on the
                 * value, unlike the booleans elsewhere.
                 */
                @Override
                public final int i() {
                    int memoized = this.b;
                    if (memoized != -1) {
                        return memoized;
                    }
                    int size = 0;
                    if ((this.presenceBits & 1) == 1) {
                        size = 0 + com.google.c.g.f(1, this.major);
                    }
                    if ((this.presenceBits & 2) == 2) {
                        size += com.google.c.g.f(2, this.minor);
                    }
                    if ((this.presenceBits & 4) == 4) {
                        size += com.google.c.g.f(3, this.patch);
                    }
                    if ((this.presenceBits & 8) == 8) {
                        size += com.google.c.g.f(4, this.build);
                    }
                    int d = size + this.unknownFields.d();
                    this.b = d;
                    return d;
                }

                private boolean hasMajor() {
                    return (this.presenceBits & 1) == 1;
                }

                private boolean hasMinor() {
                    return (this.presenceBits & 2) == 2;
                }

                private boolean hasPatch() {
                    return (this.presenceBits & 4) == 4;
                }

                private boolean hasBuild() {
                    return (this.presenceBits & 8) == 8;
                }

                /**
                 * Starts from AppVersion.DEFAULT_INSTANCE. Each setter runs b() first, sets its
                 * bit and returns this.
                 */
                public static final class AppVersionBuilder extends com.google.c.k.a_2<AppVersion, AppVersionBuilder> implements AppVersionOrBuilder {
                    public AppVersionBuilder() {
                        super(AppVersion.DEFAULT_INSTANCE);
                    }

                    public final AppVersionBuilder setMajor(int i) {
                        b();
                        AppVersion appVersion = this.a;
                        appVersion.presenceBits |= 1;
                        appVersion.major = i;
                        return this;
                    }

                    public final AppVersionBuilder setMinor(int i) {
                        b();
                        AppVersion appVersion = this.a;
                        appVersion.presenceBits |= 2;
                        appVersion.minor = i;
                        return this;
                    }

                    public final AppVersionBuilder setPatch(int i) {
                        b();
                        AppVersion appVersion = this.a;
                        appVersion.presenceBits |= 4;
                        appVersion.patch = i;
                        return this;
                    }
                }
            }

            public interface AppVersionOrBuilder extends s {}

            /**
             * Numbers 0 to 3, checked when ClientInfo parses field 10.
             */
            public enum ReleaseChannel implements m.a_2 {
                RELEASE(0),
                BETA(1),
                ALPHA(2),
                DEBUG(3);

                private static final m.b_2<ReleaseChannel> internalValueMap = new m.b_2<ReleaseChannel>() {};
                /**
                 * Public, unlike most of the other enums' value fields; ClientInfo.setChannel
                 * stores it.
                 */
                public final int value;

                ReleaseChannel(int i) {
                    this.value = i;
                }

                /**
                 * Returns null for numbers outside 0 to 3, which sends the number to super.a(10,
                 * value) during parsing.
                 */
                public static ReleaseChannel forNumber(int i) {
                    switch (i) {
                        case 0:
                            return RELEASE;
                        case 1:
                            return BETA;
                        case 2:
                            return ALPHA;
                        case 3:
                            return DEBUG;
                        default:
                            return null;
                    }
                }
            }

            /**
             * Contiguous numbers 0 to 13, checked when ClientInfo parses field 1.
             */
            public enum Platform implements m.a_2 {
                ANDROID(0),
                IOS(1),
                WINDOWS_PHONE(2),
                BLACKBERRY(3),
                BLACKBERRYX(4),
                S40(5),
                S60(6),
                PYTHON_CLIENT(7),
                TIZEN(8),
                ENTERPRISE(9),
                SMB_ANDROID(10),
                KAIOS(11),
                SMB_IOS(12),
                WINDOWS(13);

                private static final m.b_2<Platform> internalValueMap = new m.b_2<Platform>() {};
                final int value;

                Platform(int i) {
                    this.value = i;
                }

                /**
                 * Returns null for any number outside 0 to 13.
                 */
                public static Platform forNumber(int i) {
                    switch (i) {
                        case 0:
                            return ANDROID;
                        case 1:
                            return IOS;
                        case 2:
                            return WINDOWS_PHONE;
                        case 3:
                            return BLACKBERRY;
                        case 4:
                            return BLACKBERRYX;
                        case 5:
                            return S40;
                        case 6:
                            return S60;
                        case 7:
                            return PYTHON_CLIENT;
                        case 8:
                            return TIZEN;
                        case 9:
                            return ENTERPRISE;
                        case 10:
                            return SMB_ANDROID;
                        case 11:
                            return KAIOS;
                        case 12:
                            return SMB_IOS;
                        case 13:
                            return WINDOWS;
                        default:
                            return null;
                    }
                }
            }
        }

        public interface ClientInfoOrBuilder extends s {}

        /**
         * Numbers are not contiguous: 0 and 1, then 100 to 112. Anything in between, such as 50,
         * is unknown.
         */
        public enum NetworkType implements m.a_2 {
            CELLULAR_UNKNOWN(0),
            WIFI_UNKNOWN(1),
            CELLULAR_EDGE(100),
            CELLULAR_IDEN(101),
            CELLULAR_UMTS(102),
            CELLULAR_EVDO(103),
            CELLULAR_GPRS(104),
            CELLULAR_HSDPA(105),
            CELLULAR_HSUPA(106),
            CELLULAR_HSPA(107),
            CELLULAR_CDMA(108),
            CELLULAR_1XRTT(109),
            CELLULAR_EHRPD(110),
            CELLULAR_LTE(111),
            CELLULAR_HSPAP(112);

            private static final m.b_2<NetworkType> internalValueMap = new m.b_2<NetworkType>() {};
            final int value;

            NetworkType(int i) {
                this.value = i;
            }

            /**
             * 0 and 1 are tested before the switch, which covers 100 to 112. For example, 2 and 99
             * both reach the default and return null, while 112 returns the last constant.
             */
            public static NetworkType forNumber(int i) {
                if (i == 0) {
                    return CELLULAR_UNKNOWN;
                }
                if (i != 1) {
                    switch (i) {
                        case 100:
                            return CELLULAR_EDGE;
                        case 101:
                            return CELLULAR_IDEN;
                        case 102:
                            return CELLULAR_UMTS;
                        case 103:
                            return CELLULAR_EVDO;
                        case 104:
                            return CELLULAR_GPRS;
                        case 105:
                            return CELLULAR_HSDPA;
                        case 106:
                            return CELLULAR_HSUPA;
                        case 107:
                            return CELLULAR_HSPA;
                        case 108:
                            return CELLULAR_CDMA;
                        case 109:
                            return CELLULAR_1XRTT;
                        case 110:
                            return CELLULAR_EHRPD;
                        case 111:
                            return CELLULAR_LTE;
                        case 112:
                            return CELLULAR_HSPAP;
                        default:
                            return null;
                    }
                } else {
                    return WIFI_UNKNOWN;
                }
            }
        }

        /**
         * Numbers 0 to 5, checked when Event parses field 13.
         */
        public enum EventTrigger implements m.a_2 {
            PUSH(0),
            USER_ACTIVATED(1),
            SCHEDULED(2),
            ERROR_RECONNECT(3),
            NETWORK_SWITCH(4),
            PING_RECONNECT(5);

            private static final m.b_2<EventTrigger> internalValueMap = new m.b_2<EventTrigger>() {};
            private final int value;

            EventTrigger(int i) {
                this.value = i;
            }

            /**
             * Returns null for any number outside 0 to 5.
             */
            public static EventTrigger forNumber(int i) {
                switch (i) {
                    case 0:
                        return PUSH;
                    case 1:
                        return USER_ACTIVATED;
                    case 2:
                        return SCHEDULED;
                    case 3:
                        return ERROR_RECONNECT;
                    case 4:
                        return NETWORK_SWITCH;
                    case 5:
                        return PING_RECONNECT;
                    default:
                        return null;
                }
            }
        }

        /**
         * Numbers 0 to 2, checked when Event parses field 30.
         */
        public enum ExtensionType implements m.a_2 {
            SHARE_EXTENSION(0),
            SERVICE_EXTENSION(1),
            INTENTS_EXTENSION(2);

            private static final m.b_2<ExtensionType> internalValueMap = new m.b_2<ExtensionType>() {};
            private final int value;

            ExtensionType(int i) {
                this.value = i;
            }

            /**
             * 0 and 1 are matched first, then anything other than 2 returns null; 2 itself returns
             * INTENTS_EXTENSION.
             */
            public static ExtensionType forNumber(int i) {
                if (i == 0) {
                    return SHARE_EXTENSION;
                }
                if (i == 1) {
                    return SERVICE_EXTENSION;
                }
                if (i != 2) {
                    return null;
                }
                return INTENTS_EXTENSION;
            }
        }

        /**
         * A single constant numbered 0. It is checked for each element of Event's field 4 and used
         * by the converter.
         */
        public enum NoValue implements m.a_2 {
            NONE;

            private static final m.b_2<NoValue> internalValueMap = new m.b_2<NoValue>() {};
            private final int value;

            NoValue() {
                this.value = 0;
            }

            /**
             * Only 0 maps to NONE; every other number returns null.
             */
            public static NoValue forNumber(int i) {
                if (i != 0) {
                    return null;
                }
                return NONE;
            }
        }
    }

    /**
     * Adds no members of its own. Both Event and EventBuilder implement it.
     */
    public interface EventOrBuilder extends s {}

    /**
     * Two optional byte-string fields: body as field 1 under bit 1 and metadata as field 2 under
     * bit 2, both held in bits. Its builder has no setters of its own, so values come from parsing
     * or merging.
     */
    public static final class Payload extends com.google.c.k<Payload, Payload.PayloadBuilder> implements PayloadOrBuilder {
        private static volatile com.google.c.b_2 parser;
        public static final Payload DEFAULT_INSTANCE = new Payload();
        /**
         * Bit 1 is body and bit 2 is metadata.
         */
        private int bits;
        /**
         * Starts as com.google.c.e.a, like metadata, so neither field is null.
         */
        public com.google.c.e body = com.google.c.e.a;
        public com.google.c.e metadata = com.google.c.e.a;

        static {
            DEFAULT_INSTANCE.d();
        }

        private Payload() {
        }

        /**
         * Same dispatch as Event.a. Case 3 returns null because there are no lists.
         */
        @Override
        protected final Object a(int method, Object arg0, Object arg1) {
            int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
            switch (caseIndex) {
                case 1:
                    return new Payload();
                case 2:
                    return DEFAULT_INSTANCE;
                case 3:
                    return null;
                case 4:
                    return new PayloadBuilder();
                // Both byte strings merge with their presence flags. bits is ORed only for the
                // com.google.c.k.h.a visitor.
                case 5: {
                    com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                    Payload payload = (Payload) arg1;
                    this.body = visitor.a(hasBody(), this.body, payload.hasBody(), payload.body);
                    this.metadata = visitor.a(hasMetadata(), this.metadata, payload.hasMetadata(), payload.metadata);
                    if (visitor == com.google.c.k.h.a) {
                        this.bits |= payload.bits;
                    }
                    return this;
                }
                // Tags 10 and 18 are fields 1 and 2 (field times eight plus 2). Each sets its bit
                // before reading.
                case 6: {
                    com.google.c.f input = (com.google.c.f) arg0;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.a();
                            if (tag == 0) {
                                done = true;
                            } else if (tag == 10) {
                                this.bits |= 1;
                                this.body = input.d();
                            } else if (tag == 18) {
                                this.bits |= 2;
                                this.metadata = input.d();
                            } else if (!a(tag, input)) {
                                done = true;
                            }
                        } catch (n e) {
                            // Attaches the partial Payload before the unchecked rethrow.
                            e.unfinishedMessage = this;
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            n wrapped = new n(e.getMessage());
                            wrapped.unfinishedMessage = this;
                            throw new RuntimeException(wrapped);
                        }
                    }
                    break;
                }
                case 7:
                    break;
                // Double-checked lazy parser creation, locked on Payload.class.
                case 8:
                    if (parser == null) {
                        synchronized (Payload.class) {
                            if (parser == null) {
                                parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * Writes body, then metadata, then unknownFields, each only when present.
         */
        @Override
        public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
            if ((this.bits & 1) == 1) {
                output.a(1, this.body);
            }
            if ((this.bits & 2) == 2) {
                output.a(2, this.metadata);
            }
            this.unknownFields.a(output);
        }

        /**
         * Cached in b. Each present byte string adds b(field, value).
         */
        @Override
        public final int i() {
            int memoized = this.b;
            if (memoized != -1) {
                return memoized;
            }
            int size = 0;
            if ((this.bits & 1) == 1) {
                size = 0 + com.google.c.g.b(1, this.body);
            }
            if ((this.bits & 2) == 2) {
                size += com.google.c.g.b(2, this.metadata);
            }
            int d = size + this.unknownFields.d();
            this.b = d;
            return d;
        }

        private boolean hasBody() {
            return (this.bits & 1) == 1;
        }

        private boolean hasMetadata() {
            return (this.bits & 2) == 2;
        }

        /**
         * Adds no setters of its own; fields reach a Payload only through parsing or merging.
         */
        public static final class PayloadBuilder extends com.google.c.k.a_2<Payload, PayloadBuilder> implements PayloadOrBuilder {
            public PayloadBuilder() {
                super(Payload.DEFAULT_INSTANCE);
            }
        }

        /**
         * Five optional fields: type (int, field 1, bit 1), name (field 2, bit 2), length (long,
         * field 3, bit 4), description (field 4, bit 8) and content (bytes, field 5, bit 16). type
         * is stored without any enum check.
         */
        public static final class Attachment extends com.google.c.k<Attachment, Attachment.AttachmentBuilder> implements AttachmentOrBuilder {
            private static volatile com.google.c.b_2 parser;
            public static final Attachment DEFAULT_INSTANCE = new Attachment();
            /**
             * Field 3, under bit 4. hasLength is the public way to tell an unset length from a
             * real 0.
             */
            public long length;
            /**
             * Bits 1, 2, 4, 8 and 16 cover fields 1 to 5, following the bit = 2^(field - 1) rule.
             */
            private int presenceBits;
            private int type;
            public String name = "";
            private String description = "";
            public com.google.c.e content = com.google.c.e.a;

            static {
                DEFAULT_INSTANCE.d();
            }

            private Attachment() {
            }

            /**
             * Same dispatch as Event.a. Case 3 returns null because there are no lists.
             */
            @Override
            protected final Object a(int method, Object arg0, Object arg1) {
                int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
                switch (caseIndex) {
                    case 1:
                        return new Attachment();
                    case 2:
                        return DEFAULT_INSTANCE;
                    case 3:
                        return null;
                    case 4:
                        return new AttachmentBuilder();
                    // All five fields merge with their presence flags. The mask is ORed only for
                    // the com.google.c.k.h.a visitor.
                    case 5: {
                        com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                        Attachment attachment = (Attachment) arg1;
                        this.type = visitor.a(hasType(), this.type, attachment.hasType(), attachment.type);
                        this.name = visitor.a(hasName(), this.name, attachment.hasName(), attachment.name);
                        this.length = visitor.a(hasLength(), this.length, attachment.hasLength(), attachment.length);
                        this.description = visitor.a(hasDescription(), this.description, attachment.hasDescription(), attachment.description);
                        this.content = visitor.a(hasContent(), this.content, attachment.hasContent(), attachment.content);
                        if (visitor == com.google.c.k.h.a) {
                            this.presenceBits |= attachment.presenceBits;
                        }
                        return this;
                    }
                    // Tags 8, 18, 24, 34 and 42 are fields 1 to 5. Strings are read before their
                    // bit is set; the other branches set the bit first.
                    case 6: {
                        com.google.c.f input = (com.google.c.f) arg0;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = input.a();
                                if (tag == 0) {
                                    done = true;
                                } else if (tag == 8) {
                                    this.presenceBits |= 1;
                                    this.type = input.e();
                                } else if (tag == 18) {
                                    String c = input.c();
                                    this.presenceBits |= 2;
                                    this.name = c;
                                } else if (tag == 24) {
                                    this.presenceBits |= 4;
                                    this.length = input.f();
                                } else if (tag == 34) {
                                    String c2 = input.c();
                                    this.presenceBits |= 8;
                                    this.description = c2;
                                } else if (tag == 42) {
                                    this.presenceBits |= 16;
                                    this.content = input.d();
                                } else if (!a(tag, input)) {
                                    done = true;
                                }
                            } catch (n e) {
                                // Attaches the partial Attachment before the unchecked rethrow.
                                e.unfinishedMessage = this;
                                throw new RuntimeException(e);
                            } catch (IOException e) {
                                n wrapped = new n(e.getMessage());
                                wrapped.unfinishedMessage = this;
                                throw new RuntimeException(wrapped);
                            }
                        }
                        break;
                    }
                    case 7:
                        break;
                    // Double-checked lazy parser creation, locked on Attachment.class.
                    case 8:
                        if (parser == null) {
                            synchronized (Attachment.class) {
                                if (parser == null) {
                                    parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return parser;
                    default:
                        throw new UnsupportedOperationException();
                }
                return DEFAULT_INSTANCE;
            }

            /**
             * Writes fields 1 to 5 in order, with type through c and length through a, then
             * unknownFields.
             */
            @Override
            public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
                if ((this.presenceBits & 1) == 1) {
                    output.c(1, this.type);
                }
                if ((this.presenceBits & 2) == 2) {
                    output.a(2, this.name);
                }
                if ((this.presenceBits & 4) == 4) {
                    output.a(3, this.length);
                }
                if ((this.presenceBits & 8) == 8) {
                    output.a(4, this.description);
                }
                if ((this.presenceBits & 16) == 16) {
                    output.a(5, this.content);
                }
                this.unknownFields.a(output);
            }

            /**
             * Cached in b. type adds f(1, value) and length adds d(3, value), so both depend on
             * the value; the strings and content use b.
             */
            @Override
            public final int i() {
                int memoized = this.b;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.presenceBits & 1) == 1) {
                    size = 0 + com.google.c.g.f(1, this.type);
                }
                if ((this.presenceBits & 2) == 2) {
                    size += com.google.c.g.b(2, this.name);
                }
                if ((this.presenceBits & 4) == 4) {
                    size += com.google.c.g.d(3, this.length);
                }
                if ((this.presenceBits & 8) == 8) {
                    size += com.google.c.g.b(4, this.description);
                }
                if ((this.presenceBits & 16) == 16) {
                    size += com.google.c.g.b(5, this.content);
                }
                int d = size + this.unknownFields.d();
                this.b = d;
                return d;
            }

            /**
             * Public so that callers can tell whether length was supplied, since an unset length
             * reads as 0.
             */
            public final boolean hasLength() {
                return (this.presenceBits & 4) == 4;
            }

            private boolean hasType() {
                return (this.presenceBits & 1) == 1;
            }

            private boolean hasName() {
                return (this.presenceBits & 2) == 2;
            }

            private boolean hasDescription() {
                return (this.presenceBits & 8) == 8;
            }

            private boolean hasContent() {
                return (this.presenceBits & 16) == 16;
            }

            /**
             * Adds no setters of its own; fields come from parsing or merging.
             */
            public static final class AttachmentBuilder extends com.google.c.k.a_2<Attachment, AttachmentBuilder> implements AttachmentOrBuilder {
                public AttachmentBuilder() {
                    super(Attachment.DEFAULT_INSTANCE);
                }
            }
        }

        public interface AttachmentOrBuilder extends s {}
    }

    public interface PayloadOrBuilder extends s {}

    /**
     * Three optional nested messages: data as field 2 under bit 1, meta as field 3 under bit 2,
     * and key as field 4 under bit 4. There is no field 1, so here the bit is 2^(field - 2). The
     * builder can set data and key but not meta.
     */
    public static final class SessionInfo extends com.google.c.k<SessionInfo, SessionInfo.SessionInfoBuilder> implements SessionInfoOrBuilder {
        private static volatile com.google.c.b_2 parser;
        public static final SessionInfo DEFAULT_INSTANCE = new SessionInfo();
        /**
         * Bit 1 is data, bit 2 is meta and bit 4 is key.
         */
        public int bits2;
        /**
         * Null until set or parsed. The writer and size method reach it only through getData.
         */
        private SessionData data;
        private SessionMeta meta;
        private SessionKey key;

        static {
            DEFAULT_INSTANCE.d();
        }

        private SessionInfo() {
        }

        /**
         * Same dispatch as Event.a. Case 3 returns null because there are no lists.
         */
        @Override
        protected final Object a(int method, Object arg0, Object arg1) {
            int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
            switch (caseIndex) {
                case 1:
                    return new SessionInfo();
                case 2:
                    return DEFAULT_INSTANCE;
                case 3:
                    return null;
                case 4:
                    return new SessionInfoBuilder();
                // The three nested messages merge as values, without presence flags. bits2 is ORed
                // only for the com.google.c.k.h.a visitor.
                case 5: {
                    com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                    SessionInfo sessionInfo = (SessionInfo) arg1;
                    this.data = visitor.a(this.data, sessionInfo.data);
                    this.meta = visitor.a(this.meta, sessionInfo.meta);
                    this.key = visitor.a(this.key, sessionInfo.key);
                    if (visitor == com.google.c.k.h.a) {
                        this.bits2 |= sessionInfo.bits2;
                    }
                    return this;
                }
                // Tags 18, 26 and 34 are fields 2, 3 and 4 (field times eight plus 2). A message
                // already present is combined with the new one through f(), a_6 and c() before its
                // bit is set.
                case 6: {
                    com.google.c.f input = (com.google.c.f) arg0;
                    com.google.c.i registry = (com.google.c.i) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.a();
                            if (tag == 0) {
                                done = true;
                            } else if (tag == 18) {
                                com.google.c.k.a_2 dataBuilder;
                                if ((this.bits2 & 1) == 1) {
                                    dataBuilder = this.data.f();
                                } else {
                                    dataBuilder = null;
                                }
                                this.data = input.a(SessionData.DEFAULT_INSTANCE.c(), registry);
                                if (dataBuilder != null) {
                                    dataBuilder.a_6(this.data);
                                    this.data = (SessionData) dataBuilder.c();
                                }
                                this.bits2 |= 1;
                            } else if (tag == 26) {
                                com.google.c.k.a_2 metaBuilder;
                                if ((this.bits2 & 2) == 2) {
                                    metaBuilder = this.meta.f();
                                } else {
                                    metaBuilder = null;
                                }
                                this.meta = input.a(SessionMeta.DEFAULT_INSTANCE.c(), registry);
                                if (metaBuilder != null) {
                                    metaBuilder.a_6(this.meta);
                                    this.meta = (SessionMeta) metaBuilder.c();
                                }
                                this.bits2 |= 2;
                            } else if (tag == 34) {
                                com.google.c.k.a_2 keyBuilder;
                                if ((this.bits2 & 4) == 4) {
                                    keyBuilder = this.key.f();
                                } else {
                                    keyBuilder = null;
                                }
                                this.key = input.a(SessionKey.DEFAULT_INSTANCE.c(), registry);
                                if (keyBuilder != null) {
                                    keyBuilder.a_6(this.key);
                                    this.key = (SessionKey) keyBuilder.c();
                                }
                                this.bits2 |= 4;
                            } else if (!a(tag, input)) {
                                done = true;
                            }
                        } catch (n e) {
                            // Attaches the partial SessionInfo before the unchecked rethrow.
                            e.unfinishedMessage = this;
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            n wrapped = new n(e.getMessage());
                            wrapped.unfinishedMessage = this;
                            throw new RuntimeException(wrapped);
                        }
                    }
                    break;
                }
                case 7:
                    break;
                // Double-checked lazy parser creation, locked on SessionInfo.class.
                case 8:
                    if (parser == null) {
                        synchronized (SessionInfo.class) {
                            if (parser == null) {
                                parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * Writes fields 2, 3 and 4 through the getters, so a present bit with a null field writes
         * that type's default instance.
         */
        @Override
        public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
            if ((this.bits2 & 1) == 1) {
                output.a(2, getData());
            }
            if ((this.bits2 & 2) == 2) {
                output.a(3, getMeta());
            }
            if ((this.bits2 & 4) == 4) {
                output.a(4, getKey());
            }
            this.unknownFields.a(output);
        }

        /**
         * Stores the given SessionKey itself and sets bit 4, after rejecting null.
         */
        static void setKey(SessionInfo sessionInfo, SessionKey sessionKey) {
            if (sessionKey == null) {
                throw new NullPointerException();
            }
            sessionInfo.key = sessionKey;
            sessionInfo.bits2 |= 4;
        }

        /**
         * Stores the given SessionData itself and sets bit 1, after rejecting null.
         */
        static void setData(SessionInfo sessionInfo, SessionData sessionData) {
            if (sessionData == null) {
                throw new NullPointerException();
            }
            sessionInfo.data = sessionData;
            sessionInfo.bits2 |= 1;
        }

        /**
         * Cached in b. Each present nested message adds b(field, value) of its getter result.
         */
        @Override
        public final int i() {
            int memoized = this.b;
            if (memoized != -1) {
                return memoized;
            }
            int size = 0;
            if ((this.bits2 & 1) == 1) {
                size = 0 + com.google.c.g.b(2, getData());
            }
            if ((this.bits2 & 2) == 2) {
                size += com.google.c.g.b(3, getMeta());
            }
            if ((this.bits2 & 4) == 4) {
                size += com.google.c.g.b(4, getKey());
            }
            int d = size + this.unknownFields.d();
            this.b = d;
            return d;
        }

        /**
         * Public, unlike getData and getKey. It returns SessionMeta.DEFAULT_INSTANCE while meta is
         * null.
         */
        public final SessionMeta getMeta() {
            return this.meta == null ? SessionMeta.DEFAULT_INSTANCE : this.meta;
        }

        private SessionData getData() {
            return this.data == null ? SessionData.DEFAULT_INSTANCE : this.data;
        }

        private SessionKey getKey() {
            return this.key == null ? SessionKey.DEFAULT_INSTANCE : this.key;
        }

        /**
         * Starts from SessionInfo.DEFAULT_INSTANCE. Both setters run b() first and delegate to the
         * static setters that reject null.
         */
        public static final class SessionInfoBuilder extends com.google.c.k.a_2<SessionInfo, SessionInfoBuilder> implements SessionInfoOrBuilder {
            public SessionInfoBuilder() {
                super(SessionInfo.DEFAULT_INSTANCE);
            }

            public final SessionInfoBuilder setKey(SessionKey sessionKey) {
                b();
                SessionInfo.setKey(this.a, sessionKey);
                return this;
            }

            public final SessionInfoBuilder setData(SessionData sessionData) {
                b();
                SessionInfo.setData(this.a, sessionData);
                return this;
            }
        }

        /**
         * Two optional byte strings: keyId as field 1 under bit 1 and keySecret as field 2 under
         * bit 2. Both start as com.google.c.e.a in the constructor.
         */
        public static final class SessionKey extends com.google.c.k<SessionKey, SessionKey.SessionKeyBuilder> implements SessionKeyOrBuilder {
            private static volatile com.google.c.b_2 parser;
            public static final SessionKey DEFAULT_INSTANCE = new SessionKey();
            private int presenceBits;
            private com.google.c.e keyId;
            private com.google.c.e keySecret;

            static {
                DEFAULT_INSTANCE.d();
            }

            private SessionKey() {
                this.keyId = com.google.c.e.a;
                this.keySecret = com.google.c.e.a;
            }

            /**
             * Same dispatch as Event.a. Case 3 returns null because there are no lists.
             */
            @Override
            protected final Object a(int method, Object arg0, Object arg1) {
                int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
                switch (caseIndex) {
                    case 1:
                        return new SessionKey();
                    case 2:
                        return DEFAULT_INSTANCE;
                    case 3:
                        return null;
                    case 4:
                        return new SessionKeyBuilder();
                    // Both byte strings merge with their presence flags. The mask is ORed only for
                    // the com.google.c.k.h.a visitor.
                    case 5: {
                        com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                        SessionKey sessionKey = (SessionKey) arg1;
                        this.keyId = visitor.a(hasKeyId(), this.keyId, sessionKey.hasKeyId(), sessionKey.keyId);
                        this.keySecret = visitor.a(hasKeySecret(), this.keySecret, sessionKey.hasKeySecret(), sessionKey.keySecret);
                        if (visitor == com.google.c.k.h.a) {
                            this.presenceBits |= sessionKey.presenceBits;
                        }
                        return this;
                    }
                    // Tags 10 and 18 are fields 1 and 2. Each bit is set before its value is read.
                    case 6: {
                        com.google.c.f input = (com.google.c.f) arg0;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = input.a();
                                if (tag == 0) {
                                    done = true;
                                } else if (tag == 10) {
                                    this.presenceBits |= 1;
                                    this.keyId = input.d();
                                } else if (tag == 18) {
                                    this.presenceBits |= 2;
                                    this.keySecret = input.d();
                                } else if (!a(tag, input)) {
                                    done = true;
                                }
                            } catch (n e) {
                                // Attaches the partial SessionKey before the unchecked rethrow.
                                e.unfinishedMessage = this;
                                throw new RuntimeException(e);
                            } catch (IOException e) {
                                n wrapped = new n(e.getMessage());
                                wrapped.unfinishedMessage = this;
                                throw new RuntimeException(wrapped);
                            }
                        }
                        break;
                    }
                    case 7:
                        break;
                    // Double-checked lazy parser creation, locked on SessionKey.class.
                    case 8:
                        if (parser == null) {
                            synchronized (SessionKey.class) {
                                if (parser == null) {
                                    parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return parser;
                    default:
                        throw new UnsupportedOperationException();
                }
                return DEFAULT_INSTANCE;
            }

            /**
             * Writes keyId then keySecret when present, then unknownFields.
             */
            @Override
            public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
                if ((this.presenceBits & 1) == 1) {
                    output.a(1, this.keyId);
                }
                if ((this.presenceBits & 2) == 2) {
                    output.a(2, this.keySecret);
                }
                this.unknownFields.a(output);
            }

            /**
             * Rejects null before setting bit 1 and storing the value.
             */
            static void setKeyId(SessionKey sessionKey, com.google.c.e eVar) {
                if (eVar == null) {
                    throw new NullPointerException();
                }
                sessionKey.presenceBits |= 1;
                sessionKey.keyId = eVar;
            }

            /**
             * Rejects null before setting bit 2 and storing the value.
             */
            static void setKeySecret(SessionKey sessionKey, com.google.c.e eVar) {
                if (eVar == null) {
                    throw new NullPointerException();
                }
                sessionKey.presenceBits |= 2;
                sessionKey.keySecret = eVar;
            }

            /**
             * Cached in b. Each present byte string adds b(field, value).
             */
            @Override
            public final int i() {
                int memoized = this.b;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.presenceBits & 1) == 1) {
                    size = 0 + com.google.c.g.b(1, this.keyId);
                }
                if ((this.presenceBits & 2) == 2) {
                    size += com.google.c.g.b(2, this.keySecret);
                }
                int d = size + this.unknownFields.d();
                this.b = d;
                return d;
            }

            private boolean hasKeyId() {
                return (this.presenceBits & 1) == 1;
            }

            private boolean hasKeySecret() {
                return (this.presenceBits & 2) == 2;
            }

            /**
             * Starts from SessionKey.DEFAULT_INSTANCE. Both setters run b() before the null check
             * in the static setter.
             */
            public static final class SessionKeyBuilder extends com.google.c.k.a_2<SessionKey, SessionKeyBuilder> implements SessionKeyOrBuilder {
                public SessionKeyBuilder() {
                    super(SessionKey.DEFAULT_INSTANCE);
                }

                public final SessionKeyBuilder setKeyId(com.google.c.e eVar) {
                    b();
                    SessionKey.setKeyId(this.a, eVar);
                    return this;
                }

                public final SessionKeyBuilder setKeySecret(com.google.c.e eVar) {
                    b();
                    SessionKey.setKeySecret(this.a, eVar);
                    return this;
                }
            }
        }

        public interface SessionKeyOrBuilder extends s {}

        /**
         * Three optional byte strings: sessionId, sessionToken and sessionSalt as fields 1 to 3
         * under bits 1, 2 and 4. Its builder has no setters, so values come only from parsing or
         * merging.
         */
        public static final class SessionMeta extends com.google.c.k<SessionMeta, SessionMeta.SessionMetaBuilder> implements SessionMetaOrBuilder {
            private static volatile com.google.c.b_2 parser;
            public static final SessionMeta DEFAULT_INSTANCE = new SessionMeta();
            private int presenceBits;
            public com.google.c.e sessionId = com.google.c.e.a;
            public com.google.c.e sessionToken = com.google.c.e.a;
            public com.google.c.e sessionSalt = com.google.c.e.a;

            static {
                DEFAULT_INSTANCE.d();
            }

            private SessionMeta() {
            }

            /**
             * Same dispatch as Event.a. Case 3 returns null because there are no lists.
             */
            @Override
            protected final Object a(int method, Object arg0, Object arg1) {
                int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
                switch (caseIndex) {
                    case 1:
                        return new SessionMeta();
                    case 2:
                        return DEFAULT_INSTANCE;
                    case 3:
                        return null;
                    case 4:
                        return new SessionMetaBuilder();
                    // All three byte strings merge with their presence flags. The mask is ORed
                    // only for the com.google.c.k.h.a visitor.
                    case 5: {
                        com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                        SessionMeta sessionMeta = (SessionMeta) arg1;
                        this.sessionId = visitor.a(hasSessionId(), this.sessionId, sessionMeta.hasSessionId(), sessionMeta.sessionId);
                        this.sessionToken = visitor.a(hasSessionToken(), this.sessionToken, sessionMeta.hasSessionToken(), sessionMeta.sessionToken);
                        this.sessionSalt = visitor.a(hasSessionSalt(), this.sessionSalt, sessionMeta.hasSessionSalt(), sessionMeta.sessionSalt);
                        if (visitor == com.google.c.k.h.a) {
                            this.presenceBits |= sessionMeta.presenceBits;
                        }
                        return this;
                    }
                    // Tags 10, 18 and 26 are fields 1 to 3. Each bit is set before its value is
                    // read.
                    case 6: {
                        com.google.c.f input = (com.google.c.f) arg0;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = input.a();
                                if (tag == 0) {
                                    done = true;
                                } else if (tag == 10) {
                                    this.presenceBits |= 1;
                                    this.sessionId = input.d();
                                } else if (tag == 18) {
                                    this.presenceBits |= 2;
                                    this.sessionToken = input.d();
                                } else if (tag == 26) {
                                    this.presenceBits |= 4;
                                    this.sessionSalt = input.d();
                                } else if (!a(tag, input)) {
                                    done = true;
                                }
                            } catch (n e) {
                                // Attaches the partial SessionMeta before the unchecked rethrow.
                                e.unfinishedMessage = this;
                                throw new RuntimeException(e);
                            } catch (IOException e) {
                                n wrapped = new n(e.getMessage());
                                wrapped.unfinishedMessage = this;
                                throw new RuntimeException(wrapped);
                            }
                        }
                        break;
                    }
                    case 7:
                        break;
                    // Double-checked lazy parser creation, locked on SessionMeta.class.
                    case 8:
                        if (parser == null) {
                            synchronized (SessionMeta.class) {
                                if (parser == null) {
                                    parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return parser;
                    default:
                        throw new UnsupportedOperationException();
                }
                return DEFAULT_INSTANCE;
            }

            /**
             * Writes the three byte strings in field order when present, then unknownFields.
             */
            @Override
            public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
                if ((this.presenceBits & 1) == 1) {
                    output.a(1, this.sessionId);
                }
                if ((this.presenceBits & 2) == 2) {
                    output.a(2, this.sessionToken);
                }
                if ((this.presenceBits & 4) == 4) {
                    output.a(3, this.sessionSalt);
                }
                this.unknownFields.a(output);
            }

            /**
             * Cached in b. Each present byte string adds b(field, value).
             */
            @Override
            public final int i() {
                int memoized = this.b;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.presenceBits & 1) == 1) {
                    size = 0 + com.google.c.g.b(1, this.sessionId);
                }
                if ((this.presenceBits & 2) == 2) {
                    size += com.google.c.g.b(2, this.sessionToken);
                }
                if ((this.presenceBits & 4) == 4) {
                    size += com.google.c.g.b(3, this.sessionSalt);
                }
                int d = size + this.unknownFields.d();
                this.b = d;
                return d;
            }

            /**
             * Public, so callers can tell an unset token from one that was parsed as empty.
             */
            public final boolean hasSessionToken() {
                return (this.presenceBits & 2) == 2;
            }

            private boolean hasSessionId() {
                return (this.presenceBits & 1) == 1;
            }

            private boolean hasSessionSalt() {
                return (this.presenceBits & 4) == 4;
            }

            /**
             * Adds no setters of its own.
             */
            public static final class SessionMetaBuilder extends com.google.c.k.a_2<SessionMeta, SessionMetaBuilder> implements SessionMetaOrBuilder {
                public SessionMetaBuilder() {
                    super(SessionMeta.DEFAULT_INSTANCE);
                }
            }
        }

        public interface SessionMetaOrBuilder extends s {}

        /**
         * Three optional byte strings: payload, hash and signature as fields 1 to 3 under bits 1,
         * 2 and 4. All three start as com.google.c.e.a in the constructor.
         */
        public static final class SessionData extends com.google.c.k<SessionData, SessionData.SessionDataBuilder> implements SessionDataOrBuilder {
            private static volatile com.google.c.b_2 parser;
            public static final SessionData DEFAULT_INSTANCE = new SessionData();
            private int presenceBits;
            private com.google.c.e payload;
            private com.google.c.e hash;
            private com.google.c.e signature;

            static {
                DEFAULT_INSTANCE.d();
            }

            private SessionData() {
                this.payload = com.google.c.e.a;
                this.hash = com.google.c.e.a;
                this.signature = com.google.c.e.a;
            }

            /**
             * Same dispatch as Event.a. Case 3 returns null because there are no lists.
             */
            @Override
            protected final Object a(int method, Object arg0, Object arg1) {
                int caseIndex = TelemetryMethodIndex.INDEX[method - 1];
                switch (caseIndex) {
                    case 1:
                        return new SessionData();
                    case 2:
                        return DEFAULT_INSTANCE;
                    case 3:
                        return null;
                    case 4:
                        return new SessionDataBuilder();
                    // All three byte strings merge with their presence flags. The mask is ORed
                    // only for the com.google.c.k.h.a visitor.
                    case 5: {
                        com.google.c.k.j visitor = (com.google.c.k.j) arg0;
                        SessionData sessionData = (SessionData) arg1;
                        this.payload = visitor.a(hasPayload(), this.payload, sessionData.hasPayload(), sessionData.payload);
                        this.hash = visitor.a(hasHash(), this.hash, sessionData.hasHash(), sessionData.hash);
                        this.signature = visitor.a(hasSignature(), this.signature, sessionData.hasSignature(), sessionData.signature);
                        if (visitor == com.google.c.k.h.a) {
                            this.presenceBits |= sessionData.presenceBits;
                        }
                        return this;
                    }
                    // Tags 10, 18 and 26 are fields 1 to 3. Each bit is set before its value is
                    // read.
                    case 6: {
                        com.google.c.f input = (com.google.c.f) arg0;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = input.a();
                                if (tag == 0) {
                                    done = true;
                                } else if (tag == 10) {
                                    this.presenceBits |= 1;
                                    this.payload = input.d();
                                } else if (tag == 18) {
                                    this.presenceBits |= 2;
                                    this.hash = input.d();
                                } else if (tag == 26) {
                                    this.presenceBits |= 4;
                                    this.signature = input.d();
                                } else if (!a(tag, input)) {
                                    done = true;
                                }
                            } catch (n e) {
                                // Attaches the partial SessionData before the unchecked rethrow.
                                e.unfinishedMessage = this;
                                throw new RuntimeException(e);
                            } catch (IOException e) {
                                n wrapped = new n(e.getMessage());
                                wrapped.unfinishedMessage = this;
                                throw new RuntimeException(wrapped);
                            }
                        }
                        break;
                    }
                    case 7:
                        break;
                    // Double-checked lazy parser creation, locked on SessionData.class.
                    case 8:
                        if (parser == null) {
                            synchronized (SessionData.class) {
                                if (parser == null) {
                                    parser = new com.google.c.k.b_2<>(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return parser;
                    default:
                        throw new UnsupportedOperationException();
                }
                return DEFAULT_INSTANCE;
            }

            /**
             * Writes payload, hash and signature in field order when present, then unknownFields.
             */
            @Override
            public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
                if ((this.presenceBits & 1) == 1) {
                    output.a(1, this.payload);
                }
                if ((this.presenceBits & 2) == 2) {
                    output.a(2, this.hash);
                }
                if ((this.presenceBits & 4) == 4) {
                    output.a(3, this.signature);
                }
                this.unknownFields.a(output);
            }

            /**
             * Rejects null before setting bit 1; the three static setters here differ only in bit
             * and field.
             */
            static void setPayload(SessionData sessionData, com.google.c.e eVar) {
                if (eVar == null) {
                    throw new NullPointerException();
                }
                sessionData.presenceBits |= 1;
                sessionData.payload = eVar;
            }

            static void setHash(SessionData sessionData, com.google.c.e eVar) {
                if (eVar == null) {
                    throw new NullPointerException();
                }
                sessionData.presenceBits |= 2;
                sessionData.hash = eVar;
            }

            static void setSignature(SessionData sessionData, com.google.c.e eVar) {
                if (eVar == null) {
                    throw new NullPointerException();
                }
                sessionData.presenceBits |= 4;
                sessionData.signature = eVar;
            }

            /**
             * Cached in b. Each present byte string adds b(field, value), and unknownFields is
             * added last.
             */
            @Override
            public final int i() {
                int memoized = this.b;
                if (memoized != -1) {
                    return memoized;
                }
                int size = 0;
                if ((this.presenceBits & 1) == 1) {
                    size = 0 + com.google.c.g.b(1, this.payload);
                }
                if ((this.presenceBits & 2) == 2) {
                    size += com.google.c.g.b(2, this.hash);
                }
                if ((this.presenceBits & 4) == 4) {
                    size += com.google.c.g.b(3, this.signature);
                }
                int d = size + this.unknownFields.d();
                this.b = d;
                return d;
            }

            private boolean hasPayload() {
                return (this.presenceBits & 1) == 1;
            }

            private boolean hasHash() {
                return (this.presenceBits & 2) == 2;
            }

            private boolean hasSignature() {
                return (this.presenceBits & 4) == 4;
            }

            /**
             * Starts from SessionData.DEFAULT_INSTANCE. Each setter runs b() and then the matching
             * static setter, which throws on null.
             */
            public static final class SessionDataBuilder extends com.google.c.k.a_2<SessionData, SessionDataBuilder> implements SessionDataOrBuilder {
                public SessionDataBuilder() {
                    super(SessionData.DEFAULT_INSTANCE);
                }

                public final SessionDataBuilder setPayload(com.google.c.e eVar) {
                    b();
                    SessionData.setPayload(this.a, eVar);
                    return this;
                }

                public final SessionDataBuilder setHash(com.google.c.e eVar) {
                    b();
                    SessionData.setHash(this.a, eVar);
                    return this;
                }

                public final SessionDataBuilder setSignature(com.google.c.e eVar) {
                    b();
                    SessionData.setSignature(this.a, eVar);
                    return this;
                }
            }
        }

        public interface SessionDataOrBuilder extends s {}
    }

    public interface SessionInfoOrBuilder extends s {}
}
