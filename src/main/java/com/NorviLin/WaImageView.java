/*
 * An ImageView subclass with the three standard constructors, each passing straight to ImageView.
 * It can therefore be made in code or from layouts, with or without a default style attribute.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The app's ImageView, base of its image widgets. */
public class WaImageView extends ImageView {
    public WaImageView(Context context) {
        super(context);
    }

    public WaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
