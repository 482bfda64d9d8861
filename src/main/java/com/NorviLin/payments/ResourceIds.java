/*
 * Re-exposes R.styleable.DebitCardInputText inside this package for the payment widgets that read
 * its attributes.
 */
package com.NorviLin.payments;

import com.NorviLin.R;

/** Styleable arrays of the payment widgets. */
public final class ResourceIds {
    public static final class Styleable {
        public static final int[] DebitCardInputText = R.styleable.DebitCardInputText;
    }
}
