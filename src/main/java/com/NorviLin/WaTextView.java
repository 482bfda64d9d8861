/*
 * A TextView that adds no behavior; its constructors pass straight through, so it can be built in
 * code or inflated from layout XML, with or without a style attribute.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's TextView, base of its text widgets. */
public class WaTextView extends TextView {
    public WaTextView(Context context) {
        super(context);
    }

    public WaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
