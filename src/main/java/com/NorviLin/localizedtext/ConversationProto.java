/*
 * Defines three messages: Conversation2 with three optional fields of type com.google.c.e, Info
 * nested in it with longs, strings and a list of Item, and Item with three strings. Each one maps
 * the code given to a(int, Object, Object) through ConversationMethodIndex, then creates an
 * instance, merges another message in, parses wire tags or hands out a lazily built parser.
 * a(output) writes set fields in field-number order, and i() caches the encoded size. Presence is
 * kept as bits in each message's bitField, and Info parses each list entry as an embedded Item
 * using the registry passed as the second argument.
 */
package com.NorviLin.localizedtext;

import com.google.c.k;
import com.google.c.m;
import com.google.c.n;
import com.google.c.s;
import com.google.c.v;

import java.io.IOException;

public final class ConversationProto {

    public static final class Conversation2 extends k<Conversation2, Conversation2.Builder> implements ConversationOrBuilder {

        /**
         * Built lazily in case 8 and read there first without a lock; volatile lets that unlocked
         * read see a fully built parser.
         */
        private static volatile com.google.c.b_2 parser;
        public static final Conversation2 DEFAULT_INSTANCE = new Conversation2();
        /**
         * Presence bits: 1 sessionId, 2 payload, 4 signature, matching field numbers 1 to 3.
         */
        private int bitField;
        /**
         * Starts as com.google.c.e.a. Assigning sessionId or payload directly leaves the bit
         * clear, so the value is neither written nor counted in i().
         */
        public com.google.c.e sessionId = com.google.c.e.a;
        public com.google.c.e payload = com.google.c.e.a;
        private com.google.c.e signature = com.google.c.e.a;

        static {
            DEFAULT_INSTANCE.d();
        }

        private Conversation2() {
        }

        @Override
        protected final Object a(int method, Object first, Object second) {
            // For example, code 4 reads INDEX[3] = 3, the case that returns null; a code past the
            // table's length throws ArrayIndexOutOfBoundsException.
            int action = ConversationMethodIndex.INDEX[method - 1];
            boolean done = false;
            switch (action) {
                case 1:
                    return new Conversation2();
                case 2:
                    return DEFAULT_INSTANCE;
                case 3:
                    return null;
                case 4:
                    return new Conversation2.Builder();
                case 5:
                    {
                        k.j visitor = (k.j) first;
                        Conversation2 other = (Conversation2) second;
                        sessionId = visitor.a(hasSessionId(), sessionId, other.hasSessionId(), other.sessionId);
                        payload = visitor.a(hasPayload(), payload, other.hasPayload(), other.payload);
                        signature = visitor.a(hasSignature(), signature, other.hasSignature(), other.signature);
                        // Only the k.h.a visitor ORs in other's presence bits; any other visitor
                        // leaves bitField as it was.
                        if (visitor == k.h.a) {
                            bitField |= other.bitField;
                        }
                        return this;
                    }
                case 6:
                    {
                        com.google.c.f input = (com.google.c.f) first;
                        while (!done) {
                            try {
                                try {
                                    if (false) {
                                        throw (n) null;
                                    }
                                    // All three tags have wire type 2: 10, 18 and 26 are fields 1,
                                    // 2 and 3, each read with input.d(). A tag of 0 ends the loop.
                                    int tag = input.a();
                                    if (tag != 0) {
                                        if (tag == 10) {
                                            bitField |= 1;
                                            sessionId = input.d();
                                            continue;
                                        }
                                        if (tag == 18) {
                                            bitField |= 2;
                                            payload = input.d();
                                            continue;
                                        }
                                        if (tag == 26) {
                                            bitField |= 4;
                                            signature = input.d();
                                            continue;
                                        }
                                        // Any other tag goes to a(tag, input); a false result
                                        // stops the loop as if the input had ended.
                                        if (a(tag, input)) {
                                            continue;
                                        }
                                    }
                                    done = true;
                                } catch (n exception) {
                                    // A parse error carries this partly filled message in
                                    // unfinishedMessage and leaves wrapped in a RuntimeException;
                                    // an IOException is first turned into an n with its message.
                                    exception.unfinishedMessage = this;
                                    throw new RuntimeException(exception);
                                } catch (IOException e) {
                                    String message = e.getMessage();
                                    n exception = new n(message);
                                    exception.unfinishedMessage = this;
                                    throw new RuntimeException(exception);
                                }
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        // The fields were filled on this instance; after the switch the method
                        // returns DEFAULT_INSTANCE.
                        break;
                    }
                case 7:
                    break;
                case 8:
                    // Double-checked locking builds the parser at most once for the class, from
                    // DEFAULT_INSTANCE.
                    if (parser == null) {
                        synchronized (Conversation2.class) {
                            if (parser == null) {
                                parser = new k.b_2<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        @Override
        public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
            // Writes each field only when its bit is set, in field-number order, then
            // unknownFields; i() counts the same fields.
            if ((bitField & 1) == 1) {
                output.a(1, sessionId);
            }
            if ((bitField & 2) == 2) {
                output.a(2, payload);
            }
            if ((bitField & 4) == 4) {
                output.a(3, signature);
            }
            unknownFields.a(output);
        }

        @Override
        public final int i() {
            // A value other than -1 in b is a size computed earlier and is returned as is;
            // otherwise the sum is stored back into b.
            int cached = b;
            if (cached != -1) {
                return cached;
            }
            int size = 0;
            if ((bitField & 1) == 1) {
                size = 0 + com.google.c.g.b(1, sessionId);
            }
            if ((bitField & 2) == 2) {
                size += com.google.c.g.b(2, payload);
            }
            // With only bit 4 set, the result is g.b(3, signature) plus unknownFields.d().
            return b = ((bitField & 4) == 4 ? size + com.google.c.g.b(3, signature) : size) + unknownFields.d();
        }

        public final boolean hasSessionId() {
            return (bitField & 1) == 1;
        }

        public final boolean hasPayload() {
            return (bitField & 2) == 2;
        }

        private boolean hasSignature() {
            return (bitField & 4) == 4;
        }

        public static final class Builder extends k.a_2<Conversation2, Conversation2.Builder> implements ConversationOrBuilder {
            public Builder() {
                super(Conversation2.DEFAULT_INSTANCE);
            }
        }

        /**
         * Holds ids, times and text fields plus a list of Item. The nine scalar fields have
         * presence bits; the list has none and is written whenever it has elements.
         */
        public static final class Info extends k<Info, Info.Builder> implements InfoOrBuilder {
            private static volatile com.google.c.b_2 parser;
            public static final Info DEFAULT_INSTANCE = new Info();
            public long id;
            public long time;
            /**
             * Bits 1 to 0x40 cover fields 1 to 7, id to extra. Field 8 is items, which has no bit,
             * so startTime at field 9 takes 0x80 and endTime at field 10 takes 0x100.
             */
            private int bitField;
            private long startTime;
            private long endTime;
            public String name = "";
            public String title = "";
            public String subtitle = "";
            public String text = "";
            public String extra = "";
            /**
             * Starts as v.b cast to the list type. The parse case replaces it through k.a(items)
             * before adding when items.a() is false.
             */
            public m.e<Item> items = (m.e<Item>) (m.e) v.b;

            static {
                DEFAULT_INSTANCE.d();
            }

            private Info() {
            }

            @Override
            protected final Object a(int method, Object first, Object second) {
                // Uses the same table as Conversation2 and Item, so a code lands on the same case
                // number in all three messages.
                int action = ConversationMethodIndex.INDEX[method - 1];
                boolean done = false;
                switch (action) {
                    case 1:
                        return new Info();
                    case 2:
                        return DEFAULT_INSTANCE;
                    case 3:
                        // The only case 3 in this file that does work before returning null: it
                        // calls b() on items.
                        items.b();
                        return null;
                    case 4:
                        return new Info.Builder();
                    case 5:
                        {
                            k.j visitor = (k.j) first;
                            Info other = (Info) second;
                            id = visitor.a(hasId(), id, other.hasId(), other.id);
                            name = visitor.a(hasName(), name, other.hasName(), other.name);
                            time = visitor.a(hasTime(), time, other.hasTime(), other.time);
                            title = visitor.a(hasTitle(), title, other.hasTitle(), other.title);
                            subtitle = visitor.a(hasSubtitle(), subtitle, other.hasSubtitle(), other.subtitle);
                            text = visitor.a(hasText(), text, other.hasText(), other.text);
                            extra = visitor.a(hasExtra(), extra, other.hasExtra(), other.extra);
                            // The list is merged with a two-argument visitor call that takes no
                            // presence flags, because items has no bit.
                            items = visitor.a(items, other.items);
                            startTime = visitor.a(hasStartTime(), startTime, other.hasStartTime(), other.startTime);
                            endTime = visitor.a(hasEndTime(), endTime, other.hasEndTime(), other.endTime);
                            if (visitor == k.h.a) {
                                bitField |= other.bitField;
                            }
                            return this;
                        }
                    case 6:
                        {
                            com.google.c.f input = (com.google.c.f) first;
                            // Only Info uses the second argument here; it is passed along with
                            // every embedded Item read below.
                            com.google.c.i registry = (com.google.c.i) second;
                            while (!done) {
                                try {
                                    try {
                                        if (false) {
                                            throw (n) null;
                                        }
                                        int tag = input.a();
                                        // Tags 8, 24, 72 and 80 are varint fields 1, 3, 9 and 10,
                                        // read with input.f(). Tags 18, 34, 42, 50 and 58 are
                                        // string fields 2, 4, 5, 6 and 7, and 66 is field 8, an
                                        // embedded Item.
                                        switch (tag) {
                                            case 0:
                                                // Tag 0 breaks out of the switch to done = true,
                                                // which ends the loop.
                                                break;
                                            case 8:
                                                bitField |= 1;
                                                id = input.f();
                                                continue;
                                            case 18:
                                                {
                                                    String value = input.c();
                                                    bitField |= 2;
                                                    name = value;
                                                    continue;
                                                }
                                            case 24:
                                                bitField |= 4;
                                                time = input.f();
                                                continue;
                                            case 34:
                                                {
                                                    String value = input.c();
                                                    bitField |= 8;
                                                    title = value;
                                                    continue;
                                                }
                                            case 42:
                                                {
                                                    String value = input.c();
                                                    bitField |= 0x10;
                                                    subtitle = value;
                                                    continue;
                                                }
                                            case 50:
                                                {
                                                    String value = input.c();
                                                    bitField |= 0x20;
                                                    text = value;
                                                    continue;
                                                }
                                            case 58:
                                                {
                                                    String value = input.c();
                                                    bitField |= 0x40;
                                                    extra = value;
                                                    continue;
                                                }
                                            case 66:
                                                {
                                                    // Each tag-66 entry adds one Item to the end of the
                                                    // list, so repeated entries build up in input order.
                                                    // When items.a() is false, the list is first
                                                    // replaced by k.a(items).
                                                    if (!items.a()) {
                                                        items = k.a(items);
                                                    }
                                                    ((m.e) items).add((Object) input.a(Item.DEFAULT_INSTANCE.c(), registry));
                                                    continue;
                                                }
                                            case 72:
                                                bitField |= 0x80;
                                                startTime = input.f();
                                                continue;
                                            case 80:
                                                bitField |= 0x100;
                                                endTime = input.f();
                                                continue;
                                            default:
                                                // Unknown tags go to a(tag, input); a false result
                                                // breaks out of the switch and ends parsing.
                                                if (!a(tag, input)) {
                                                    break;
                                                }
                                                continue;
                                        }
                                        done = true;
                                    } catch (n exception) {
                                        // Errors carry this partly filled message in
                                        // unfinishedMessage and leave wrapped in a
                                        // RuntimeException; an IOException is first turned into an
                                        // n.
                                        exception.unfinishedMessage = this;
                                        throw new RuntimeException(exception);
                                    } catch (IOException e) {
                                        String message = e.getMessage();
                                        n exception = new n(message);
                                        exception.unfinishedMessage = this;
                                        throw new RuntimeException(exception);
                                    }
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            // After the switch the method returns DEFAULT_INSTANCE, not the
                            // instance that was filled.
                            break;
                        }
                    case 7:
                        break;
                    case 8:
                        // Double-checked locking builds Info's parser at most once, from its own
                        // DEFAULT_INSTANCE.
                        if (Info.parser == null) {
                            synchronized (Info.class) {
                                if (Info.parser == null) {
                                    Info.parser = new k.b_2<>(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return Info.parser;
                    default:
                        throw new UnsupportedOperationException();
                }
                return DEFAULT_INSTANCE;
            }

            @Override
            public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
                // Writes fields in field-number order, each only when its bit is set. i() must
                // count exactly these fields or the cached size will not match.
                if ((bitField & 1) == 1) {
                    output.a(1, id);
                }
                if ((bitField & 2) == 2) {
                    output.a(2, name);
                }
                if ((bitField & 4) == 4) {
                    output.a(3, time);
                }
                if ((bitField & 8) == 8) {
                    output.a(4, title);
                }
                if ((bitField & 0x10) == 16) {
                    output.a(5, subtitle);
                }
                if ((bitField & 0x20) == 32) {
                    output.a(6, text);
                }
                if ((bitField & 0x40) == 64) {
                    output.a(7, extra);
                }
                // Items fall between fields 7 and 9 in the output, and each element is written as
                // its own field-8 entry; an empty list writes nothing.
                for (int index = 0; index < items.size(); index++) {
                    output.a(8, items.get(index));
                }
                if ((bitField & 0x80) == 128) {
                    output.a(9, startTime);
                }
                if ((bitField & 0x100) == 256) {
                    output.a(10, endTime);
                }
                unknownFields.a(output);
            }

            @Override
            public final int i() {
                // A value other than -1 in b is returned as is; otherwise the sum below is stored
                // back into b.
                int cached = b;
                if (cached != -1) {
                    return cached;
                }
                // index is used only by the items loop further down.
                int index = 0;
                int size;
                if ((bitField & 1) == 1) {
                    // g.d sizes the long fields 1, 3, 9 and 10, and g.b sizes the string fields
                    // and the Items.
                    size = com.google.c.g.d(1, id) + 0;
                } else {
                    size = 0;
                }
                if ((bitField & 2) == 2) {
                    size += com.google.c.g.b(2, name);
                }
                if ((bitField & 4) == 4) {
                    size += com.google.c.g.d(3, time);
                }
                if ((bitField & 8) == 8) {
                    size += com.google.c.g.b(4, title);
                }
                if ((bitField & 0x10) == 16) {
                    size += com.google.c.g.b(5, subtitle);
                }
                if ((bitField & 0x20) == 32) {
                    size += com.google.c.g.b(6, text);
                }
                if ((bitField & 0x40) == 64) {
                    size += com.google.c.g.b(7, extra);
                }
                // Each element adds its own field-8 term, so a list of three Items adds three
                // terms.
                for (; index < items.size(); index++) {
                    size += com.google.c.g.b(8, items.get(index));
                }
                if ((bitField & 0x80) == 128) {
                    size += com.google.c.g.d(9, startTime);
                }
                // With only id and endTime set and an empty list, the result is g.d(1, id) +
                // g.d(10, endTime) + unknownFields.d().
                return b = ((bitField & 0x100) == 256 ? size + com.google.c.g.d(10, endTime) : size) + unknownFields.d();
            }

            /**
             * These private presence checks are used only by the merge case; a(output) and i()
             * test bitField directly.
             */
            private boolean hasId() {
                return (bitField & 1) == 1;
            }

            private boolean hasName() {
                return (bitField & 2) == 2;
            }

            private boolean hasTime() {
                return (bitField & 4) == 4;
            }

            private boolean hasTitle() {
                return (bitField & 8) == 8;
            }

            private boolean hasSubtitle() {
                return (bitField & 0x10) == 16;
            }

            private boolean hasText() {
                return (bitField & 0x20) == 32;
            }

            private boolean hasExtra() {
                return (bitField & 0x40) == 64;
            }

            private boolean hasStartTime() {
                return (bitField & 0x80) == 128;
            }

            private boolean hasEndTime() {
                return (bitField & 0x100) == 256;
            }

            public static final class Builder extends k.a_2<Info, Info.Builder> implements InfoOrBuilder {
                public Builder() {
                    super(Info.DEFAULT_INSTANCE);
                }
            }
        }

        public interface InfoOrBuilder extends s {
        }
    }

    public interface ConversationOrBuilder extends s {
    }

    /**
     * Three optional strings, key, name and value, kept in bits 1, 2 and 4 as fields 1 to 3. Info
     * parses its field-8 entries as this message.
     */
    public static final class Item extends k<Item, Item.Builder> implements ItemOrBuilder {
        /**
         * Read once without a lock in case 8 and then under the class lock; volatile lets the
         * unlocked read see a fully built parser.
         */
        private static volatile com.google.c.b_2 parser;
        public static final Item DEFAULT_INSTANCE = new Item();
        /**
         * Presence bits: 1 key, 2 name, 4 value.
         */
        private int bitField;
        public String key = "";
        public String name = "";
        public String value = "";

        static {
            DEFAULT_INSTANCE.d();
        }

        private Item() {
        }

        @Override
        protected final Object a(int method, Object first, Object second) {
            // For example, code 2 reads INDEX[1] = 5, the merge case below.
            int action = ConversationMethodIndex.INDEX[method - 1];
            boolean done = false;
            switch (action) {
                case 1:
                    return new Item();
                case 2:
                    return DEFAULT_INSTANCE;
                case 3:
                    return null;
                case 4:
                    return new Item.Builder();
                case 5:
                    {
                        k.j visitor = (k.j) first;
                        Item other = (Item) second;
                        key = visitor.a(hasKey(), key, other.hasKey(), other.key);
                        name = visitor.a(hasName(), name, other.hasName(), other.name);
                        value = visitor.a(hasValue(), value, other.hasValue(), other.value);
                        // Only the k.h.a visitor ORs in other's presence bits; with any other
                        // visitor the bits stay unchanged.
                        if (visitor == k.h.a) {
                            bitField |= other.bitField;
                        }
                        return this;
                    }
                case 6:
                    {
                        com.google.c.f input = (com.google.c.f) first;
                        while (!done) {
                            try {
                                try {
                                    if (false) {
                                        throw (n) null;
                                    }
                                    // Tags 10, 18 and 26 are fields 1, 2 and 3, all
                                    // length-delimited strings. A tag of 0 ends the loop.
                                    int tag = input.a();
                                    if (tag != 0) {
                                        if (tag == 10) {
                                            String text = input.c();
                                            bitField |= 1;
                                            key = text;
                                            continue;
                                        }
                                        if (tag == 18) {
                                            String text = input.c();
                                            bitField |= 2;
                                            name = text;
                                            continue;
                                        }
                                        if (tag == 26) {
                                            String text = input.c();
                                            bitField |= 4;
                                            value = text;
                                            continue;
                                        }
                                        // Any other tag goes to a(tag, input); a false result ends
                                        // the loop.
                                        if (a(tag, input)) {
                                            continue;
                                        }
                                    }
                                    done = true;
                                } catch (n exception) {
                                    // A parse error carries this partly filled Item in
                                    // unfinishedMessage and leaves wrapped in a RuntimeException;
                                    // an IOException is first turned into an n.
                                    exception.unfinishedMessage = this;
                                    throw new RuntimeException(exception);
                                } catch (IOException e) {
                                    String message = e.getMessage();
                                    n exception = new n(message);
                                    exception.unfinishedMessage = this;
                                    throw new RuntimeException(exception);
                                }
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        // The parsed fields stay on this instance, and the method then returns
                        // DEFAULT_INSTANCE.
                        break;
                    }
                case 7:
                    break;
                case 8:
                    // Double-checked locking builds Item's parser at most once, from
                    // DEFAULT_INSTANCE.
                    if (parser == null) {
                        synchronized (Item.class) {
                            if (parser == null) {
                                parser = new k.b_2<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        @Override
        public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
            // Writes key, name and value in that order, each only when its bit is set, then
            // unknownFields.
            if ((bitField & 1) == 1) {
                output.a(1, key);
            }
            if ((bitField & 2) == 2) {
                output.a(2, name);
            }
            if ((bitField & 4) == 4) {
                output.a(3, value);
            }
            unknownFields.a(output);
        }

        @Override
        public final int i() {
            // A value other than -1 in b is returned as is; otherwise the sum is stored back into
            // b.
            int cached = b;
            if (cached != -1) {
                return cached;
            }
            int size = 0;
            if ((bitField & 1) == 1) {
                size = 0 + com.google.c.g.b(1, key);
            }
            if ((bitField & 2) == 2) {
                size += com.google.c.g.b(2, name);
            }
            // With only bits 1 and 4 set, the result is g.b(1, key) + g.b(3, value) +
            // unknownFields.d().
            return b = ((bitField & 4) == 4 ? size + com.google.c.g.b(3, value) : size) + unknownFields.d();
        }

        /**
         * Used only by the merge case; serialization and sizing test bitField directly.
         */
        private boolean hasKey() {
            return (bitField & 1) == 1;
        }

        private boolean hasName() {
            return (bitField & 2) == 2;
        }

        private boolean hasValue() {
            return (bitField & 4) == 4;
        }

        public static final class Builder extends k.a_2<Item, Item.Builder> implements ItemOrBuilder {
            public Builder() {
                super(Item.DEFAULT_INSTANCE);
            }
        }
    }

    public interface ItemOrBuilder extends s {
    }
}
