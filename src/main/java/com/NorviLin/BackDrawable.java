/*
 * Wraps a drawable with zero inset, so it keeps its size, and marks it auto-mirrored so the
 * platform flips it in right-to-left layouts.
 */
package com.NorviLin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/** The back arrow of the status screens, mirrored in right-to-left layouts. */
public class BackDrawable extends InsetDrawable {
    public BackDrawable(Drawable drawable) {
        super(drawable, 0);
        setAutoMirrored(true);
    }
}
