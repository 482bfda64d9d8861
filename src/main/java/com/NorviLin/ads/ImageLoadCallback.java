/*
 * A single-method callback that receives the decoded ad bitmap.
 */
package com.NorviLin.ads;

import android.graphics.Bitmap;

/** Told on the main thread when a requested ad bitmap is decoded and still wanted by its view. */
public interface ImageLoadCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
