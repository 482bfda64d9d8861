package com.facebook.tiles;

import android.graphics.Bitmap;

/** Stand-in for the vendor maps SDK's marker icon (not rebuilt): the bitmap a marker draws. */
public final class Icon {
    public final Bitmap bitmap;

    public Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
