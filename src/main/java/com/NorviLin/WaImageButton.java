/*
 * An ImageButton subclass with only the constructor that layout inflation uses. It adds no
 * behaviour of its own.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** The app's image button, used for the contact picker's action buttons. */
public class WaImageButton extends ImageButton {
    public WaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
