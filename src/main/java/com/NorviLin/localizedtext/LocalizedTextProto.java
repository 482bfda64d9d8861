/*
 * Defines a localized text template as nested message classes: a template holds title, subtitle
 * and footer strings, an integer priority and a repeated list of elements, each element holds an
 * optional unit, a label, a position and a repeated list of parameters, and each parameter holds a
 * name and a plural category. Every message class routes runtime requests through one dispatch
 * method a(int, Object, Object) keyed by an operation number. That method returns the shared
 * default instance, merges another message, parses a stream field by field, creates a new instance
 * or builder, or lazily creates a single parser. Each class records which scalar fields are set in
 * an int of presence bits, which parsing, merging and the setter fill in. The writer and the size
 * method emit or count only fields whose bit is set, then append unknownFields, and the size
 * method caches its total in b.
 */
package com.NorviLin.localizedtext;

import com.google.c.k;
import com.google.c.m;
import com.google.c.n;
import com.google.c.s;
import com.google.c.v;

import java.io.IOException;

/**
 * Has no fields or methods of its own and serves only as the enclosing scope for the template
 * message and its nested types.
 */
public final class LocalizedTextProto {
    public interface TextTemplateOrBuilder extends s {
    }

    /**
     * Top-level template message: presenceBits bit 1 marks title, 2 subtitle, 4 footer and 8
     * priority, while elements has no bit and is written entry by entry whenever the list is
     * non-empty.
     */
    public static final class TextTemplate extends k<TextTemplate, TextTemplate.TextTemplateBuilder> implements TextTemplateOrBuilder {
        /**
         * Built once in the static block below; dispatch operations 1 and 7 return it, parsing
         * returns it, and every new builder is constructed from it.
         */
        public static final TextTemplate DEFAULT_INSTANCE;
        /**
         * Created lazily by dispatch operation 8; being volatile lets the double-checked lock in
         * the dispatch method publish the constructed object to other threads.
         */
        private static volatile com.google.c.b_2 PARSER;
        /**
         * One bit per scalar field; for example, a value of 5 (binary 101) means title and footer
         * are present and subtitle and priority are not, so the writer emits fields 1 and 3 before
         * the elements.
         */
        private int presenceBits;
        private int priority;
        public String title = "";
        public String subtitle = "";
        public String footer = "";
        /**
         * Starts as the shared v.b value; before each add, the parser checks a() on the list and,
         * when that is false, swaps in the list returned by k.a, so additions target the returned
         * list rather than the initial v.b value.
         */
        public m.e<TextElement> elements = (m.e<TextElement>) (m.e) v.b;

        public interface TextElementOrBuilder extends s {
        }

        /**
         * Builder constructed from DEFAULT_INSTANCE that writes fields through this.a; only the
         * title setter is defined here.
         */
        public static final class TextTemplateBuilder extends k.a_2<TextTemplate, TextTemplateBuilder> implements TextTemplateOrBuilder {
            public TextTemplateBuilder() {
                super(TextTemplate.DEFAULT_INSTANCE);
            }

            /**
             * Calls b() before checking the argument, then rejects null with NullPointerException.
             * Any non-null value, including one equal to the default, sets presence bit 1, so
             * hasTitle() becomes true and the writer emits field 1.
             */
            public final TextTemplateBuilder setTitle(String value) {
                b();
                if (value == null) {
                    throw new NullPointerException();
                }
                this.a.presenceBits |= 1;
                this.a.title = value;
                return this;
            }
        }

        /**
         * Element message whose presence bits live in the field named count: 1 marks unit, 2 label
         * and 4 position, while parameters has no bit and is written entry by entry.
         */
        public static final class TextElement extends k<TextElement, TextElement.TextElementBuilder> implements TextElementOrBuilder {
            public static final TextElement DEFAULT_INSTANCE;
            private static volatile com.google.c.b_2 PARSER;
            /**
             * Every use of this field in this file is bitwise: parsing ORs in 1, 2 or 4, merging
             * ORs in the other element's value, and the writer, size and has methods test single
             * bits.
             */
            public int count;
            public String label = "";
            public int position;
            public m.e<TextParameter> parameters = (m.e<TextParameter>) (m.e) v.b;
            /**
             * Stays null until a unit is parsed or merged; getUnit() substitutes
             * TextUnit.DEFAULT_INSTANCE, so code that goes through getUnit() always gets a
             * non-null value.
             */
            private TextUnit unit;

            public interface TextParameterOrBuilder extends s {
            }

            public interface TextUnitOrBuilder extends s {
            }

            public static final class TextElementBuilder extends k.a_2<TextElement, TextElementBuilder> implements TextElementOrBuilder {
                public TextElementBuilder() {
                    super(TextElement.DEFAULT_INSTANCE);
                }
            }

            /**
             * Leaf message with code (bit 1, field 1), text (bit 2, field 2) and precision (bit 4,
             * field 3); it has no repeated fields, so its dispatch operation 4 does nothing but
             * return null.
             */
            public static final class TextUnit extends k<TextUnit, TextUnit.TextUnitBuilder> implements TextUnitOrBuilder {
                public static final TextUnit DEFAULT_INSTANCE;
                private static volatile com.google.c.b_2 PARSER;
                private String code = "";
                private int presenceBits;
                private int precision;
                public String text = "";

                public static final class TextUnitBuilder extends k.a_2<TextUnit, TextUnitBuilder> implements TextUnitOrBuilder {
                    public TextUnitBuilder() {
                        super(TextUnit.DEFAULT_INSTANCE);
                    }
                }

                /**
                 * Private, so in this file instances come only from the static block and dispatch
                 * operation 5.
                 */
                private TextUnit() {
                }

                static {
                    // DEFAULT_INSTANCE is assigned before d() is called on it, so the field is
                    // already set by the time the builder constructor or the dispatch method reads
                    // it.
                    TextUnit textUnit = new TextUnit();
                    DEFAULT_INSTANCE = textUnit;
                    textUnit.d();
                }

                /**
                 * Operations 1 and 7 return the default instance, 2 merges arg2 into this using
                 * arg1, 3 parses from the stream in arg1 into this, 4 returns null, 5 and 6 create
                 * an instance and a builder, and 8 falls through to parser creation; any other
                 * number throws UnsupportedOperationException.
                 */
                @Override
                protected final Object a(int method, Object arg1, Object arg2) {
                    // Dispatch on the message runtime's operation code
                    switch (method) {
                        case 1:
                            return DEFAULT_INSTANCE;
                        case 2:
                            j arg1_ = (j) arg1;
                            TextUnit arg2_ = (TextUnit) arg2;
                            // Each scalar goes through arg1_.a with both has-flags and both
                            // values, so arg1_ decides which value is kept; the flags are read
                            // from the presence bits before any of them change.
                            this.code = arg1_.a(hasCode(), this.code, arg2_.hasCode(), arg2_.code);
                            this.text = arg1_.a(hasText(), this.text, arg2_.hasText(), arg2_.text);
                            this.precision = arg1_.a(hasPrecision(), this.precision, arg2_.hasPrecision(), arg2_.precision);
                            // Presence bits are combined only when arg1_ is the very instance h.a;
                            // with any other arg1_, the bits of this message are left as they
                            // were.
                            if (arg1_ == h.a) {
                                this.presenceBits |= arg2_.presenceBits;
                            }
                            return this;
                        case 3:
                            com.google.c.f codedInputStream = (com.google.c.f) arg1;
                            boolean done = false;
                            // Loops until tag 0 or until a() rejects an unrecognized tag. Tags 10,
                            // 18 and 24 set the same bits 1, 2 and 4 that gate the writer's fields
                            // 1, 2 and 3, so each tag reads back the field the writer emits.
                            while (!done) {
                                try {
                                    int tag = codedInputStream.a();
                                    if (tag != 0) {
                                        if (tag == 10) {
                                            String tt = codedInputStream.c();
                                            this.presenceBits |= 1;
                                            this.code = tt;
                                        } else if (tag == 18) {
                                            String tt2 = codedInputStream.c();
                                            this.presenceBits |= 2;
                                            this.text = tt2;
                                        } else if (tag != 24) {
                                            // A false result from a(tag, stream) ends the loop in
                                            // the same way as tag 0, leaving the fields read so
                                            // far in place.
                                            if (!a(tag, codedInputStream)) {
                                                done = true;
                                            }
                                        } else {
                                            this.presenceBits |= 4;
                                            this.precision = codedInputStream.e();
                                        }
                                    } else {
                                        done = true;
                                    }
                                } catch (n e) {
                                    e.unfinishedMessage = this;
                                    throw new RuntimeException(e);
                                } catch (IOException e2) {
                                    // Other I/O failures are rewrapped as n with the same message
                                    // and the same unfinishedMessage, so callers see a single
                                    // wrapped exception type.
                                    n newEx = new n(e2.getMessage());
                                    newEx.unfinishedMessage = this;
                                    throw new RuntimeException(newEx);
                                }
                            }
                            // The parsed values live on this, but the method returns
                            // DEFAULT_INSTANCE, so callers must read the message they dispatched
                            // on rather than the return value.
                            return DEFAULT_INSTANCE;
                        case 4:
                            return null;
                        case 5:
                            return new TextUnit();
                        case 6:
                            return new TextUnitBuilder();
                        case 7:
                            return DEFAULT_INSTANCE;
                        case 8:
                            break;
                        default:
                            throw new UnsupportedOperationException();
                    }
                    // Only operation 8 reaches this point: the check outside the lock skips
                    // locking once PARSER exists, and the second check inside stops two threads
                    // from each creating a parser.
                    if (PARSER == null) {
                        synchronized (TextUnit.class) {
                            if (PARSER == null) {
                                PARSER = new b_2(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }

                /**
                 * Writes code, text and precision as fields 1, 2 and 3 in that order, each only
                 * when its bit is set, then appends unknownFields; with presenceBits 6, only text
                 * and precision are written.
                 */
                @Override
                public final void a(com.google.c.g to) throws com.google.c.g.b_2, n {
                    if ((this.presenceBits & 1) == 1) {
                        to.a(1, this.code);
                    }
                    if ((this.presenceBits & 2) == 2) {
                        to.a(2, this.text);
                    }
                    if ((this.presenceBits & 4) == 4) {
                        to.c(3, this.precision);
                    }
                    this.unknownFields.a(to);
                }

                /**
                 * Returns the value cached in b unless it is -1. Otherwise it sums the size of
                 * each present field plus unknownFields.d(), stores the total in b and returns it,
                 * so later calls return the stored total without summing again.
                 */
                @Override
                public final int i() {
                    int size = this.b;
                    if (size != -1) {
                        return size;
                    }
                    size = 0;
                    if ((this.presenceBits & 1) == 1) {
                        size = 0 + com.google.c.g.b(1, this.code);
                    }
                    if ((this.presenceBits & 2) == 2) {
                        size += com.google.c.g.b(2, this.text);
                    }
                    if ((this.presenceBits & 4) == 4) {
                        size += com.google.c.g.f(3, this.precision);
                    }
                    size += this.unknownFields.d();
                    this.b = size;
                    return size;
                }

                /**
                 * Tests bit 1; the merge operation uses it to decide which code value is kept.
                 */
                @Deprecated
                private boolean hasCode() {
                    if ((this.presenceBits & 1) == 1) {
                        return true;
                    }
                    return false;
                }

                /**
                 * True once bit 2 is set by parsing or merging, even if the text it marks equals
                 * the default.
                 */
                public final boolean hasText() {
                    if ((this.presenceBits & 2) == 2) {
                        return true;
                    }
                    return false;
                }

                private boolean hasPrecision() {
                    if ((this.presenceBits & 4) == 4) {
                        return true;
                    }
                    return false;
                }
            }

            /**
             * Parameter message with category (bit 1, written as field 1 through to.b) and name
             * (bit 2, field 2).
             */
            public static final class TextParameter extends k<TextParameter, TextParameter.TextParameterBuilder> implements TextParameterOrBuilder {
                public static final TextParameter DEFAULT_INSTANCE;
                private static volatile com.google.c.b_2 PARSER;
                /**
                 * Holds the raw category number; parsing stores only numbers that forNumber maps,
                 * and getCategory() converts the number back to a constant.
                 */
                private int category;
                public String name = "";
                private int presenceBits;

                /**
                 * Plural categories numbered 0 to 5 in declaration order; forNumber is the lookup
                 * used both while parsing and by getCategory().
                 */
                public enum PluralCategory implements m.a_2 {
                    ZERO(0),
                    ONE(1),
                    TWO(2),
                    FEW(3),
                    MANY(4),
                    OTHER(5);

                    private static final m.b_2<PluralCategory> internalValueMap = new m.b_2<PluralCategory>() {
                    };
                    private final int value;

                    private PluralCategory(int value) {
                        this.value = value;
                    }

                    /**
                     * Maps 0 to 5 onto the constants in declaration order and returns null for any
                     * other number, such as -1 or 6, which parsing treats as unrecognized.
                     */
                    public static PluralCategory forNumber(int value) {
                        switch (value) {
                            case 0:
                                return ZERO;
                            case 1:
                                return ONE;
                            case 2:
                                return TWO;
                            case 3:
                                return FEW;
                            case 4:
                                return MANY;
                            case 5:
                                return OTHER;
                            default:
                                return null;
                        }
                    }
                }

                public static final class TextParameterBuilder extends k.a_2<TextParameter, TextParameterBuilder> implements TextParameterOrBuilder {
                    public TextParameterBuilder() {
                        super(TextParameter.DEFAULT_INSTANCE);
                    }
                }

                private TextParameter() {
                }

                static {
                    // Same setup as the other messages: the default instance is assigned before
                    // d() is called on it.
                    TextParameter textParameter = new TextParameter();
                    DEFAULT_INSTANCE = textParameter;
                    textParameter.d();
                }

                /**
                 * Same operation layout as the TextUnit dispatch; merging covers category and
                 * name, and parsing checks each category number against the enum before storing
                 * it.
                 */
                @Override
                protected final Object a(int method, Object arg1, Object arg2) {
                    // Dispatch on the message runtime's operation code
                    switch (method) {
                        case 1:
                            return DEFAULT_INSTANCE;
                        case 2:
                            j arg1_ = (j) arg1;
                            TextParameter arg2_ = (TextParameter) arg2;
                            this.category = arg1_.a(hasCategory(), this.category, arg2_.hasCategory(), arg2_.category);
                            this.name = arg1_.a(hasName(), this.name, arg2_.hasName(), arg2_.name);
                            if (arg1_ == h.a) {
                                this.presenceBits |= arg2_.presenceBits;
                            }
                            return this;
                        case 3:
                            com.google.c.f codedInputStream = (com.google.c.f) arg1;
                            boolean done = false;
                            while (!done) {
                                try {
                                    int tag = codedInputStream.a();
                                    if (tag != 0) {
                                        // Tag 8 reads the category number. For a value of 7,
                                        // forNumber returns null, so 7 goes to super.a(1, 7), bit
                                        // 1 stays clear and category keeps its earlier value.
                                        if (tag == 8) {
                                            int value = codedInputStream.e();
                                            if (PluralCategory.forNumber(value) == null) {
                                                // Unrecognized enum values are kept as unknown fields
                                                super.a(1, value);
                                            } else {
                                                this.presenceBits |= 1;
                                                this.category = value;
                                            }
                                        } else if (tag == 18) {
                                            String tt = codedInputStream.c();
                                            this.presenceBits |= 2;
                                            this.name = tt;
                                        } else if (!a(tag, codedInputStream)) {
                                            done = true;
                                        }
                                    } else {
                                        done = true;
                                    }
                                } catch (n e) {
                                    e.unfinishedMessage = this;
                                    throw new RuntimeException(e);
                                } catch (IOException e2) {
                                    n newEx = new n(e2.getMessage());
                                    newEx.unfinishedMessage = this;
                                    throw new RuntimeException(newEx);
                                }
                            }
                            return DEFAULT_INSTANCE;
                        case 4:
                            return null;
                        case 5:
                            return new TextParameter();
                        case 6:
                            return new TextParameterBuilder();
                        case 7:
                            return DEFAULT_INSTANCE;
                        case 8:
                            break;
                        default:
                            throw new UnsupportedOperationException();
                    }
                    if (PARSER == null) {
                        synchronized (TextParameter.class) {
                            if (PARSER == null) {
                                PARSER = new b_2(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }

                /**
                 * Writes category with to.b, not the to.c used for int fields in the other
                 * messages, and name with to.a, each only when its bit is set.
                 */
                @Override
                public final void a(com.google.c.g to) throws com.google.c.g.b_2, n {
                    if ((this.presenceBits & 1) == 1) {
                        to.b(1, this.category);
                    }
                    if ((this.presenceBits & 2) == 2) {
                        to.a(2, this.name);
                    }
                    this.unknownFields.a(to);
                }

                /**
                 * Sizes category with g.g, paired with the to.b write, and name with g.b, then
                 * caches the total in b in the same way as the other size methods.
                 */
                @Override
                public final int i() {
                    int size = this.b;
                    if (size != -1) {
                        return size;
                    }
                    size = 0;
                    if ((this.presenceBits & 1) == 1) {
                        size = 0 + com.google.c.g.g(1, this.category);
                    }
                    if ((this.presenceBits & 2) == 2) {
                        size += com.google.c.g.b(2, this.name);
                    }
                    size += this.unknownFields.d();
                    this.b = size;
                    return size;
                }

                /**
                 * Returns ZERO both for an unset category, whose stored number is 0, and for any
                 * stored number outside 0 to 5, so the result is never null.
                 */
                public final PluralCategory getCategory() {
                    PluralCategory result = PluralCategory.forNumber(this.category);
                    return result == null ? PluralCategory.ZERO : result;
                }

                private boolean hasCategory() {
                    if ((this.presenceBits & 1) == 1) {
                        return true;
                    }
                    return false;
                }

                private boolean hasName() {
                    if ((this.presenceBits & 2) == 2) {
                        return true;
                    }
                    return false;
                }
            }

            private TextElement() {
            }

            static {
                TextElement textElement = new TextElement();
                DEFAULT_INSTANCE = textElement;
                textElement.d();
            }

            /**
             * Same operation layout as the leaf messages, plus handling of the nested unit and the
             * parameters list; operation 4 also calls b() on parameters before returning null.
             */
            @Override
            protected final Object a(int method, Object arg1, Object arg2) {
                // Dispatch on the message runtime's operation code
                switch (method) {
                    case 1:
                        return DEFAULT_INSTANCE;
                    case 2:
                        j arg1_ = (j) arg1;
                        TextElement arg2_ = (TextElement) arg2;
                        // The unit and the parameters list go through two-argument arg1_.a
                        // overloads with no presence flags, while label and position pass their
                        // has-flags as the scalar fields do.
                        this.unit = arg1_.a(this.unit, arg2_.unit);
                        this.label = arg1_.a(hasLabel(), this.label, arg2_.hasLabel(), arg2_.label);
                        this.position = arg1_.a(hasPosition(), this.position, arg2_.hasPosition(), arg2_.position);
                        this.parameters = arg1_.a(this.parameters, arg2_.parameters);
                        // count is combined here as the presence word, under the same h.a
                        // condition the other messages use.
                        if (arg1_ == h.a) {
                            this.count |= arg2_.count;
                        }
                        return this;
                    case 3:
                        com.google.c.f codedInputStream = (com.google.c.f) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                int tag = codedInputStream.a();
                                if (tag != 0) {
                                    if (tag == 10) {
                                        // Merge into an already present unit instead of replacing it
                                        k.a_2 subBuilder = null;
                                        // With bit 1 already set, f() on the current unit gives a
                                        // builder holding its values. The newly parsed unit is fed
                                        // to that builder through a_6, and the result of c() then
                                        // replaces unit.
                                        if ((this.count & 1) == 1) {
                                            subBuilder = this.unit.f();
                                        }
                                        // The nested unit is read with the object from
                                        // TextUnit.DEFAULT_INSTANCE.c(), and arg2 is passed
                                        // through unchanged.
                                        this.unit = codedInputStream.a(TextUnit.DEFAULT_INSTANCE.c(), (com.google.c.i) arg2);
                                        if (subBuilder != null) {
                                            subBuilder.a_6(this.unit);
                                            this.unit = (TextUnit) subBuilder.c();
                                        }
                                        // Set after the optional merge, so the first unit field in
                                        // a stream also marks the unit as present.
                                        this.count |= 1;
                                    } else if (tag == 18) {
                                        String tt = codedInputStream.c();
                                        this.count |= 2;
                                        this.label = tt;
                                    } else if (tag == 24) {
                                        this.count |= 4;
                                        this.position = codedInputStream.e();
                                    } else if (tag == 34) {
                                        if (!this.parameters.a()) {
                                            this.parameters = k.a(this.parameters);
                                        }
                                        ((m.e) this.parameters).add((Object) codedInputStream.a(TextParameter.DEFAULT_INSTANCE.c(), (com.google.c.i) arg2));
                                    } else if (!a(tag, codedInputStream)) {
                                        done = true;
                                    }
                                } else {
                                    done = true;
                                }
                            } catch (n e) {
                                e.unfinishedMessage = this;
                                throw new RuntimeException(e);
                            } catch (IOException e2) {
                                n newEx = new n(e2.getMessage());
                                newEx.unfinishedMessage = this;
                                throw new RuntimeException(newEx);
                            }
                        }
                        return DEFAULT_INSTANCE;
                    // Only the two classes with repeated fields do extra work in operation 4,
                    // calling b() on their list before returning null.
                    case 4:
                        this.parameters.b();
                        return null;
                    case 5:
                        return new TextElement();
                    case 6:
                        return new TextElementBuilder();
                    case 7:
                        return DEFAULT_INSTANCE;
                    case 8:
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                if (PARSER == null) {
                    synchronized (TextElement.class) {
                        if (PARSER == null) {
                            PARSER = new b_2(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }

            /**
             * Writes unit, label and position by bit, then every parameter as field 4 in list
             * order, then unknownFields; an element with no bits set and three parameters writes
             * only three field-4 entries.
             */
            @Override
            public final void a(com.google.c.g to) throws com.google.c.g.b_2, n {
                if ((this.count & 1) == 1) {
                    to.a(1, getUnit());
                }
                if ((this.count & 2) == 2) {
                    to.a(2, this.label);
                }
                if ((this.count & 4) == 4) {
                    to.c(3, this.position);
                }
                for (int i = 0; i < this.parameters.size(); i++) {
                    to.a(4, this.parameters.get(i));
                }
                this.unknownFields.a(to);
            }

            /**
             * Adds sizes in the same order the writer emits fields; the loop adds each parameter's
             * field-4 size, so an empty list adds nothing and only unknownFields remains.
             */
            @Override
            public final int i() {
                int size = this.b;
                if (size != -1) {
                    return size;
                }
                size = 0;
                if ((this.count & 1) == 1) {
                    size = 0 + com.google.c.g.b(1, getUnit());
                }
                if ((this.count & 2) == 2) {
                    size += com.google.c.g.b(2, this.label);
                }
                if ((this.count & 4) == 4) {
                    size += com.google.c.g.f(3, this.position);
                }
                for (int i = 0; i < this.parameters.size(); i++) {
                    size = com.google.c.g.b(4, this.parameters.get(i)) + size;
                }
                size += this.unknownFields.d();
                this.b = size;
                return size;
            }

            /**
             * Never returns null: a null unit yields TextUnit.DEFAULT_INSTANCE, which the writer
             * and size code rely on when bit 1 is set.
             */
            public final TextUnit getUnit() {
                if (this.unit == null) {
                    return TextUnit.DEFAULT_INSTANCE;
                }
                return this.unit;
            }

            private boolean hasLabel() {
                if ((this.count & 2) == 2) {
                    return true;
                }
                return false;
            }

            /**
             * Tests bit 4, which is set by parsing tag 24 or by merging an element whose bit 4 is
             * set under h.a.
             */
            public final boolean hasPosition() {
                if ((this.count & 4) == 4) {
                    return true;
                }
                return false;
            }
        }

        private TextTemplate() {
        }

        static {
            // The default instance is assigned before d() is called, as in the nested classes.
            TextTemplate textTemplate = new TextTemplate();
            DEFAULT_INSTANCE = textTemplate;
            textTemplate.d();
        }

        /**
         * Same operation layout; merging covers the four scalars and the elements list, parsing
         * handles tags 10, 18, 26, 32 and 42, and operation 4 calls b() on elements.
         */
        @Override
        protected final Object a(int method, Object arg1, Object arg2) {
            // Dispatch on the message runtime's operation code
            switch (method) {
                case 1:
                    return DEFAULT_INSTANCE;
                case 2:
                    j arg1_ = (j) arg1;
                    TextTemplate arg2_ = (TextTemplate) arg2;
                    this.title = arg1_.a(hasTitle(), this.title, arg2_.hasTitle(), arg2_.title);
                    this.subtitle = arg1_.a(hasSubtitle(), this.subtitle, arg2_.hasSubtitle(), arg2_.subtitle);
                    this.footer = arg1_.a(hasFooter(), this.footer, arg2_.hasFooter(), arg2_.footer);
                    this.priority = arg1_.a(hasPriority(), this.priority, arg2_.hasPriority(), arg2_.priority);
                    this.elements = arg1_.a(this.elements, arg2_.elements);
                    if (arg1_ == h.a) {
                        this.presenceBits |= arg2_.presenceBits;
                    }
                    return this;
                case 3:
                    com.google.c.f codedInputStream = (com.google.c.f) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = codedInputStream.a();
                            if (tag != 0) {
                                if (tag == 10) {
                                    String tt = codedInputStream.c();
                                    this.presenceBits |= 1;
                                    this.title = tt;
                                } else if (tag == 18) {
                                    String tt2 = codedInputStream.c();
                                    this.presenceBits |= 2;
                                    this.subtitle = tt2;
                                } else if (tag == 26) {
                                    String tt3 = codedInputStream.c();
                                    this.presenceBits |= 4;
                                    this.footer = tt3;
                                } else if (tag == 32) {
                                    this.presenceBits |= 8;
                                    this.priority = codedInputStream.e();
                                } else if (tag == 42) {
                                    if (!this.elements.a()) {
                                        this.elements = k.a(this.elements);
                                    }
                                    ((m.e) this.elements).add((Object) codedInputStream.a(TextElement.DEFAULT_INSTANCE.c(), (com.google.c.i) arg2));
                                } else if (!a(tag, codedInputStream)) {
                                    done = true;
                                }
                            } else {
                                done = true;
                            }
                        } catch (n e) {
                            e.unfinishedMessage = this;
                            throw new RuntimeException(e);
                        } catch (IOException e2) {
                            n newEx = new n(e2.getMessage());
                            newEx.unfinishedMessage = this;
                            throw new RuntimeException(newEx);
                        }
                    }
                    return DEFAULT_INSTANCE;
                case 4:
                    this.elements.b();
                    return null;
                case 5:
                    return new TextTemplate();
                case 6:
                    return new TextTemplateBuilder();
                case 7:
                    return DEFAULT_INSTANCE;
                case 8:
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            if (PARSER == null) {
                synchronized (TextTemplate.class) {
                    if (PARSER == null) {
                        PARSER = new b_2(DEFAULT_INSTANCE);
                    }
                }
            }
            return PARSER;
        }

        /**
         * Writes fields 1 to 4 by presence bit, then each element as field 5, then unknownFields;
         * with presenceBits 9, only title and priority come before the elements.
         */
        @Override
        public final void a(com.google.c.g to) throws com.google.c.g.b_2, n {
            if ((this.presenceBits & 1) == 1) {
                to.a(1, this.title);
            }
            if ((this.presenceBits & 2) == 2) {
                to.a(2, this.subtitle);
            }
            if ((this.presenceBits & 4) == 4) {
                to.a(3, this.footer);
            }
            if ((this.presenceBits & 8) == 8) {
                to.c(4, this.priority);
            }
            for (int i = 0; i < this.elements.size(); i++) {
                to.a(5, this.elements.get(i));
            }
            this.unknownFields.a(to);
        }

        /**
         * Mirrors the writer field by field, adding each element's field-5 size in the loop;
         * because b is returned whenever it is not -1, the first computed total is reused on later
         * calls.
         */
        @Override
        public final int i() {
            int size = this.b;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.presenceBits & 1) == 1) {
                size = 0 + com.google.c.g.b(1, this.title);
            }
            if ((this.presenceBits & 2) == 2) {
                size += com.google.c.g.b(2, this.subtitle);
            }
            if ((this.presenceBits & 4) == 4) {
                size += com.google.c.g.b(3, this.footer);
            }
            if ((this.presenceBits & 8) == 8) {
                size += com.google.c.g.f(4, this.priority);
            }
            for (int i = 0; i < this.elements.size(); i++) {
                size = com.google.c.g.b(5, this.elements.get(i)) + size;
            }
            size += this.unknownFields.d();
            this.b = size;
            return size;
        }

        private boolean hasSubtitle() {
            if ((this.presenceBits & 2) == 2) {
                return true;
            }
            return false;
        }

        private boolean hasFooter() {
            if ((this.presenceBits & 4) == 4) {
                return true;
            }
            return false;
        }

        @Deprecated
        private boolean hasPriority() {
            if ((this.presenceBits & 8) == 8) {
                return true;
            }
            return false;
        }

        /**
         * Tests bit 1, which setTitle, parsing of tag 10 and merging under h.a can set.
         */
        public final boolean hasTitle() {
            if ((this.presenceBits & 1) == 1) {
                return true;
            }
            return false;
        }

        /**
         * Returns the number of elements currently in the list, counting every parsed or merged
         * entry, duplicates included.
         */
        public final int getElementsCount() {
            return this.elements.size();
        }
    }
}
