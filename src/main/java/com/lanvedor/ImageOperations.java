/*
 * Asks native code whether a bitmap shows a document, given the image's original size. Any
 * exception from the native call is logged and treated as false.
 */
package com.lanvedor;

import android.graphics.Bitmap;

import com.lanvedor.util.Log;

public class ImageOperations {
    public final boolean isDocument(final Bitmap bitmap, final int originalWidth, final int originalHeight) {
        try {
            return this.isImageDocument(bitmap, originalWidth, originalHeight);
        }
        catch (Exception exc) {
            Log.e("ImageOperations/isDocument", exc);
            return false;
        }
    }
    
    private native boolean isImageDocument(final Bitmap p0, final int p1, final int p2);
}
