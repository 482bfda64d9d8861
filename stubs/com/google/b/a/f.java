// Stand-in for libphonenumber's PhoneNumberUtil under its shrunk name com.google.b.a.f; hands on to the real library.
package com.google.b.a;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public final class f {
    private f() {
    }

    /** PhoneNumberUtil.getInstance(): loads the number metadata once. */
    public static PhoneNumberUtil a() {
        return PhoneNumberUtil.getInstance();
    }
}
