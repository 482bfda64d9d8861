/*
 * Builds a table, once when the class loads, that turns the method code passed to a(int, Object,
 * Object) of Conversation2, Info and Item into the case their switches run. Slot method-1 holds
 * the case, so code 1 reads slot 0 and gets case 2.
 */
package com.NorviLin.localizedtext;

import com.google.c.k;

// Maps the library's method codes to the cases handled by the messages in ConversationProto.
final class ConversationMethodIndex {
    /**
     * Sized by k.i.a().length; any slot not written below stays 0, which reaches each switch's
     * default and throws UnsupportedOperationException.
     */
    static final int[] INDEX = new int[k.i.a().length];

    static {
        try {
            INDEX[5 - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX[1 - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX[4 - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX[6 - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX[2 - 1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX[3 - 1] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX[7 - 1] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            INDEX[8 - 1] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
