/*
 * An ImageView made clickable in its constructor and set to center-crop, so the picture fills the
 * button and any overflow is cut off.
 */
package com.NorviLin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A clickable round-cornered picture: a contact photo or a bank logo. */
public class ThumbnailButton extends ImageView {
    public ThumbnailButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
