// Stand-in for libphonenumber's AsYouTypeFormatter under its shrunk name com.google.b.a.a_2; hands on to the real library.
package com.google.b.a;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;

public final class a_2 {
    private final AsYouTypeFormatter formatter;
    /** The current output. */
    public String a = "";
    /** The digits typed so far, unformatted (the library keeps them private: stays empty). */
    public String b = "";
    /** Whether the remembered position must be mapped through a and b; false here, as d already holds the mapped position. */
    public boolean c;
    /** The remembered cursor position in a (getRememberedPosition()). */
    public int d;
    /** The remembered position among the typed digits (private in the library: stays 0). */
    public int e;

    public a_2(String regionCode) {
        formatter = f.a().getAsYouTypeFormatter(regionCode);
    }

    /** clear() */
    public void a() {
        formatter.clear();
        a = "";
        d = 0;
    }

    /** inputDigit, or inputDigitAndRememberPosition when remember. */
    public String a(char digit, boolean remember) {
        a = remember ? formatter.inputDigitAndRememberPosition(digit) : formatter.inputDigit(digit);
        d = formatter.getRememberedPosition();
        return a;
    }
}
