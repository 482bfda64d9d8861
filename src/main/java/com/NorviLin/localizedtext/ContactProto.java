/*
 * Defines one message with three optional strings and a boolean, each tracked by its own bit in
 * bitField. Contact.a(int, Object, Object) maps its code through ContactMethodIndex and then
 * creates an instance, merges another message in, parses wire tags from an input or hands out one
 * shared parser. a(output) writes the set fields in field-number order, and i() sums their encoded
 * size and caches it. Builder setters go through private setters that reject null and set the
 * presence bit, so only values set that way or parsed are written out.
 */
package com.NorviLin.localizedtext;

import com.google.c.k;
import com.google.c.n;
import com.google.c.s;

import java.io.IOException;

public final class ContactProto {

    public static final class Contact extends k<Contact, Contact.Builder> implements ContactOrBuilder {

        /**
         * Built lazily in case 8 and first read there without a lock; volatile lets that unlocked
         * read see a fully built parser.
         */
        private static volatile com.google.c.b_2 parser;
        public static final Contact DEFAULT_INSTANCE = new Contact();
        /**
         * Public and writable, but assigning flag, title or subtitle directly leaves its bit
         * clear, so a(output) and i() skip it.
         */
        public boolean flag;
        /**
         * Presence bits: 1 title, 2 flag, 4 subtitle, 8 description, matching field numbers 1 to
         * 4.
         */
        private int bitField;
        public String title = "";
        public String subtitle = "";
        private String description = "";

        static {
            DEFAULT_INSTANCE.d();
        }

        private Contact() {
        }

        @Override
        protected final Object a(int method, Object first, Object second) {
            // For example, code 6 reads INDEX[5] = 4 and returns a new Builder. A code larger than
            // the table's length throws ArrayIndexOutOfBoundsException.
            int action = ContactMethodIndex.INDEX[method - 1];
            boolean done = false;
            switch (action) {
                case 1:
                    return new Contact();
                case 2:
                    return DEFAULT_INSTANCE;
                case 3:
                    return null;
                case 4:
                    return new Contact.Builder();
                case 5:
                    {
                        k.j visitor = (k.j) first;
                        Contact other = (Contact) second;
                        title = visitor.a(hasTitle(), title, other.hasTitle(), other.title);
                        flag = visitor.a(hasFlag(), flag, other.hasFlag(), other.flag);
                        this.subtitle = visitor.a(hasSubtitle(), this.subtitle, other.hasSubtitle(), other.subtitle);
                        description = visitor.a(hasDescription(), description, other.hasDescription(), other.description);
                        // Presence bits from other are ORed in only for the k.h.a visitor; with
                        // any other visitor bitField keeps its old value.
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
                                    // A tag is the field number times 8 plus the wire type: 10 is
                                    // field 1 length-delimited, 16 is field 2 varint, 26 is field
                                    // 3 and 34 is field 4. A tag of 0 ends the loop.
                                    int tag = input.a();
                                    if (tag != 0) {
                                        if (tag == 10) {
                                            String value = input.c();
                                            bitField |= 1;
                                            title = value;
                                            continue;
                                        }
                                        if (tag == 16) {
                                            bitField |= 2;
                                            flag = input.b();
                                            continue;
                                        }
                                        if (tag == 26) {
                                            String value = input.c();
                                            bitField |= 4;
                                            this.subtitle = value;
                                            continue;
                                        }
                                        if (tag == 34) {
                                            String value = input.c();
                                            bitField |= 8;
                                            description = value;
                                            continue;
                                        }
                                        // Any other tag goes to a(tag, input); when that returns
                                        // false the loop stops, as it does at the end of input.
                                        if (a(tag, input)) {
                                            continue;
                                        }
                                    }
                                    done = true;
                                } catch (n exception) {
                                    // A parse error carries this partly filled message in
                                    // unfinishedMessage and leaves wrapped in a RuntimeException.
                                    // An IOException is first turned into an n with the same
                                    // message.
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
                        // Parsing fills this instance in place; after the switch the method
                        // returns DEFAULT_INSTANCE, not this.
                        break;
                    }
                case 7:
                    break;
                case 8:
                    // Double-checked locking builds the parser at most once for the class, from
                    // DEFAULT_INSTANCE.
                    if (Contact.parser == null) {
                        synchronized (Contact.class) {
                            if (Contact.parser == null) {
                                Contact.parser = new k.b_2<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return Contact.parser;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        @Override
        public final void a(com.google.c.g output) throws com.google.c.g.b_2, n {
            // Writes each field only when its bit is set, in field-number order, then appends
            // unknownFields. i() must count exactly these same fields.
            if ((bitField & 1) == 1) {
                output.a(1, title);
            }
            if ((bitField & 2) == 2) {
                output.a(2, flag);
            }
            if ((bitField & 4) == 4) {
                output.a(3, subtitle);
            }
            if ((bitField & 8) == 8) {
                output.a(4, description);
            }
            unknownFields.a(output);
        }

        /**
         * Throws NullPointerException before touching the bit, so a rejected value leaves both the
         * bit and the field unchanged.
         */
        private void setTitle(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField |= 1;
            title = value;
        }

        private void setSubtitle(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField |= 4;
            subtitle = value;
        }

        private void setDescription(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField |= 8;
            description = value;
        }

        @Override
        public final int i() {
            // A value other than -1 in b is a size computed earlier and is returned as is;
            // otherwise the sum below is stored back into b.
            int cached = b;
            if (cached != -1) {
                return cached;
            }
            int size = 0;
            if ((bitField & 1) == 1) {
                size = 0 + com.google.c.g.b(1, title);
            }
            if ((bitField & 2) == 2) {
                // g.f(2) takes only the field number, so the flag adds the same size whether it is
                // true or false.
                size += com.google.c.g.f(2);
            }
            if ((bitField & 4) == 4) {
                size += com.google.c.g.b(3, subtitle);
            }
            // The last field is folded into the return. With only bits 1 and 8 set, the result is
            // g.b(1, title) + g.b(4, description) + unknownFields.d().
            return b = ((bitField & 8) == 8 ? size + com.google.c.g.b(4, description) : size) + unknownFields.d();
        }

        public final boolean hasTitle() {
            return (bitField & 1) == 1;
        }

        public final boolean hasFlag() {
            return (bitField & 2) == 2;
        }

        public final boolean hasSubtitle() {
            return (bitField & 4) == 4;
        }

        private boolean hasDescription() {
            return (bitField & 8) == 8;
        }

        /**
         * Both newBuilder and getParser go through DEFAULT_INSTANCE rather than a fresh message.
         */
        public static Contact.Builder newBuilder() {
            return DEFAULT_INSTANCE.f();
        }

        public static com.google.c.b_2 getParser() {
            return DEFAULT_INSTANCE.c();
        }

        public static final class Builder extends k.a_2<Contact, Contact.Builder> implements ContactOrBuilder {
            public Builder() {
                super(Contact.DEFAULT_INSTANCE);
            }

            public final Contact.Builder setTitle(String value) {
                // Each Builder setter calls b() before writing to a, and returns this so calls can
                // be chained.
                b();
                a.setTitle(value);
                return this;
            }

            public final Contact.Builder setFlag(boolean value) {
                b();
                // The flag is set here directly on a: bit 2 first, then the value.
                Contact contact = a;
                contact.bitField |= 2;
                contact.flag = value;
                return this;
            }

            public final Contact.Builder setSubtitle(String value) {
                b();
                a.setSubtitle(value);
                return this;
            }

            public final Contact.Builder setDescription(String value) {
                b();
                a.setDescription(value);
                return this;
            }
        }
    }

    public interface ContactOrBuilder extends s {
    }
}
