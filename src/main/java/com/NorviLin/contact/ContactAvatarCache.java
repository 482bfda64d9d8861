/*
 * Renders each default avatar drawable into a bitmap once and keeps it for the life of the process
 * under its drawable id. One lazily created instance serves everyone. Cached bitmaps are never
 * evicted.
 */
package com.NorviLin.contact;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.NorviLin.core.AppComponent;

/** The default avatars, drawn once per drawable id and shared. */
public final class ContactAvatarCache {
    private static volatile ContactAvatarCache instance;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    public static ContactAvatarCache getInstance() {
        // Double-checked locking, which relies on instance being volatile so a half-built object
        // is never seen.
        if (instance == null) {
            synchronized (ContactAvatarCache.class) {
                if (instance == null) {
                    instance = new ContactAvatarCache();
                }
            }
        }
        return instance;
    }

    public synchronized Bitmap getBitmap(int drawableId) {
        Bitmap bitmap = bitmaps.get(drawableId);
        if (bitmap == null) {
            Drawable drawable = ContextCompat.getDrawable(AppComponent.instance.context, drawableId);
            // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no intrinsic
            // size, such as a plain colour; the floor of 1 gives such a drawable a 1×1 bitmap.
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            bitmaps.put(drawableId, bitmap);
        }
        return bitmap;
    }
}
