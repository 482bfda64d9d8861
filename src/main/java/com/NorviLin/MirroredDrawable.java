package com.NorviLin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/** A drawable that is drawn mirrored in right-to-left layouts. */
public final class MirroredDrawable extends InsetDrawable {
    public MirroredDrawable(Drawable drawable) {
        super(drawable, 0);
        setAutoMirrored(true);
    }
}
