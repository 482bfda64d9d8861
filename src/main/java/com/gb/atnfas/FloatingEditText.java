/*
 * Adds no behaviour to EditText; its three constructors pass straight through, so the view can be
 * created in code, inflated from XML, or inflated with a default style.
 */
package com.gb.atnfas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The scheduler form's text field.
 */
public class FloatingEditText extends EditText {
    public FloatingEditText(Context context) {
        super(context);
    }

    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
