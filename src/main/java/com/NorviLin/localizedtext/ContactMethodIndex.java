/*
 * Builds a table, once when the class loads, that turns the method code passed to Contact's a(int,
 * Object, Object) into the case its switch runs. Slot method-1 holds the case, so code 5 reads
 * slot 4 and gets case 1.
 */
package com.NorviLin.localizedtext;

import com.google.c.k;

// Maps the library's method codes to the cases handled in Contact.a(int, Object, Object).
final class ContactMethodIndex {
    /**
     * Sized by k.i.a().length; any slot not written below stays 0, which falls to the switch's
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
