package com.NorviLin.phoneid;

import com.facebook.f.d;

/**
 *  PhoneIdRequestReceiver returns the phone id from {@link PhoneIdManager},
 *  creating one if none is stored yet.
 */
public class PhoneIdRequestReceiver extends com.facebook.f.a_2 {
    @Override
    protected final d a() {
        // Returns the stored phone id, or creates and saves a new one when none is stored yet.
        return PhoneIdManager.getInstance().getPhoneId();
    }
}
