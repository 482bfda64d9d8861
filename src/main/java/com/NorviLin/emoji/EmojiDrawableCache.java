/*
 * Turns an emoji descriptor into a Drawable by loading its bitmap from the downloadable emoji
 * store or from a bundled PNG asset, and keeps each bitmap in a per-descriptor cache of soft
 * references. One lazily built shared instance owns the cache, and getDrawable is synchronized on
 * it, so lookups and inserts never interleave. The garbage collector may clear a cached bitmap
 * under memory pressure; the next request then loads and caches it again. Each call returns a new
 * BitmapDrawable, but every drawable for one descriptor wraps the same cached Bitmap.
 */
package com.NorviLin.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.NorviLin.AppConfig;
import com.NorviLin.storage.EmojiStorageLayer;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Locale;

public class EmojiDrawableCache {
    /**
     * Volatile, so a thread that sees a non-null value in the double-checked getInstance also sees
     * the fully constructed object.
     */
    private static volatile EmojiDrawableCache instance;
    private final SparseArray<SoftReference<Bitmap>> bitmapCache = new SparseArray<>();
    private final EmojiStorageLayer storage;

    private EmojiDrawableCache(EmojiStorageLayer emojiStorageLayer) {
        this.storage = emojiStorageLayer;
    }

    /**
     * A descriptor rejected by isValidDescriptor is recomputed from the cursor, and if that is
     * also invalid the result is null. The downloadable path reads the cursor again to get the
     * emoji text, so the cursor must be non-null whenever that path can run.
     */
    public final synchronized Drawable getDrawable(Context context, int descriptor, EmojiDescriptor.EmojiTextCursor emojiTextCursor) {
        if (!EmojiDescriptor.isValidDescriptor(descriptor)) {
            descriptor = EmojiDescriptor.getDescriptor(emojiTextCursor);
            if (!EmojiDescriptor.isValidDescriptor(descriptor)) {
                return null;
            }
        }
        SoftReference<Bitmap> softReference = this.bitmapCache.get(descriptor);
        if (softReference != null) {
            Bitmap cached = softReference.get();
            if (cached != null) {
                return new BitmapDrawable(context.getResources(), cached);
            }
        }
        // the lower 24 bits of the descriptor select the bundled asset
        int assetIndex = descriptor & 0xffffff;
        Bitmap drawable;
        if (AppConfig.useDownloadableEmoji > 0) {
            EmojiStorageLayer emojiStorageLayer = this.storage;
            String emojiString = emojiTextCursor.getEmojiString(descriptor);
            drawable = null;
            if (AppConfig.useDownloadableEmoji <= 0) {
                Log.e("EmojiManager/getBitmap/ServerProps is turned off, skipping emoji use. Callsite should not have called this! Fix ASAP!");
            } else {
                Preconditions.checkNotNull(emojiStorageLayer.emojiStore);
                byte[] bytes = emojiStorageLayer.emojiStore.getEmojiBytes(emojiString);
                if (bytes != null) {
                    BitmapFactory.Options options;
                    // Screens with density below 1.0 decode at half width and height through
                    // inSampleSize 2; otherwise null options decode at full size.
                    if (context.getResources().getDisplayMetrics().density < 1.0F) {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                    } else {
                        options = null;
                    }
                    drawable = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                } else {
                    Log.e("EmojiManager/getBitmap/could not retrieve emoji from storage layer.");
                }
            }
        } else {
            // Asset names are one-based and zero-padded, so a lower part of 42 opens
            // emoji/e0043.png; a missing asset throws IOException and yields null.
            try (InputStream open = context.getAssets().open(String.format(Locale.US, "emoji/e%04d.png", Integer.valueOf(assetIndex + 1)))) {
                if (context.getResources().getDisplayMetrics().density < 1.0F) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    drawable = BitmapFactory.decodeStream(open, null, options);
                } else {
                    drawable = BitmapFactory.decodeStream(open);
                }
            } catch (IOException e) {
                return null;
            }
        }
        // A failed decode returns null without caching anything, so a later call tries again.
        if (drawable == null) {
            return null;
        }
        // SparseArray.append falls back to put when the key is not above the largest key, so
        // reloading a cleared entry overwrites it instead of adding a second one.
        this.bitmapCache.append(descriptor, new SoftReference<>(drawable));
        return new BitmapDrawable(context.getResources(), drawable);
    }

    public static EmojiDrawableCache getInstance() {
        if (instance == null) {
            synchronized (EmojiDrawableCache.class) {
                if (instance == null) {
                    instance = new EmojiDrawableCache(EmojiStorageLayer.getInstance());
                }
            }
        }
        return instance;
    }
}
