/*
 * A WaEditText with the three standard view constructors, so it can be created in code or inflated
 * from a layout, plus a public hideKeyboard.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;

/** Text field of the payment screens, able to drop its soft keyboard. */
public class InterceptingEditText extends WaEditText {
    public InterceptingEditText(Context context) {
        super(context);
    }

    public InterceptingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hideKeyboard() {
        b();
    }
}
