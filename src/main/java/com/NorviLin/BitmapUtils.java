/*
 * Decodes an image file into a Bitmap with BitmapFactory, passing the file's path and the caller's
 * decode options unchanged.
 */
package com.NorviLin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Bitmaps read from files. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap decodeFile(File file, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
