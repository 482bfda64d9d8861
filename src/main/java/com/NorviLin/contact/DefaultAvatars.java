/*
 * Draws placeholder avatars from drawable resources. getAvatar renders each resource once at the
 * small_avatar_size dimension, square, and caches it under the resource id. createAvatar is the
 * uncached renderer, used for any size or corner radius. The shared instance is created lazily
 * with double-checked locking, and the cache is guarded by synchronized getAvatar.
 */
package com.NorviLin.contact;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.NorviLin.R;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatEntry2;

/** Placeholder avatar bitmaps drawn from drawable resources at small_avatar_size, one per resource, cached. */
public final class DefaultAvatars {
    private static volatile DefaultAvatars instance;
    private final SparseArray<Bitmap> cache = new SparseArray<>();

    public static DefaultAvatars getInstance() {
        if (instance == null) {
            synchronized (DefaultAvatars.class) {
                if (instance == null) {
                    instance = new DefaultAvatars();
                }
            }
        }
        return instance;
    }

    public synchronized Bitmap getAvatar(int resId) {
        Bitmap bitmap = cache.get(resId);
        if (bitmap == null) {
            // The size is read only on the first request for a resource; later calls return that
            // bitmap even if the dimension would now differ.
            int size = AppComponent.instance.context.getResources().getDimensionPixelSize(R.dimen.small_avatar_size);
            bitmap = createAvatar(resId, size, 0f);
            cache.put(resId, bitmap);
        }
        return bitmap;
    }

    /** The drawable resource drawn at size, its corners rounded by radius (square at 0). */
    public Bitmap createAvatar(int resId, int size, float radius) {
        Drawable drawable = AppComponent.instance.context.getResources().getDrawable(resId);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The clip is set before drawing so the drawable's corners are cut off. A radius of 0
        // skips it and leaves a square.
        if (radius > 0f) {
            Path clip = new Path();
            clip.addRoundRect(new RectF(0, 0, size, size), radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        // Bounds are set to the full square, so the drawable is stretched to size whatever its own
        // proportions.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The placeholder avatar shown for a contact without a photo. */
    public Bitmap createAvatarFor(ChatEntry2 contact) {
        // The contact is not consulted; every contact gets the same cached avatar_contact bitmap.
        return getAvatar(R.drawable.avatar_contact);
    }

    public Bitmap getBitmap(int resId) {
        return getAvatar(resId);
    }
}
