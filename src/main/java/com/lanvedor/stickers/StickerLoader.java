/*
 * Decodes sticker files into views and keeps the list of recent stickers. The recents cache is
 * created on first use, backed by a RecentStickerCodec over a recent_stickers file in the app's
 * files folder. The synchronized getter ensures only one cache is created when threads race for
 * it.
 */
package com.lanvedor.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.NorviLin.core.AppComponent;
import com.NorviLin.picker.recent.ItemCache;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Puts sticker images into their views. */
public class StickerLoader {
    /** Recent-sticker bookkeeping runs here, off the main thread. */
    public final Executor executor = Executors.newSingleThreadExecutor();
    private ItemCache<Sticker, RecentStickerCodec.Entry> recents;

    private synchronized ItemCache<Sticker, RecentStickerCodec.Entry> recents() {
        if (recents == null) {
            recents = new ItemCache<>(new RecentStickerCodec(new File(AppComponent.instance.appContext.getFilesDir(), "recent_stickers")), 30);
        }
        return recents;
    }

    public void addRecentSticker(Sticker sticker) {
        recents().add(sticker);
    }

    /** Recently sent stickers, most used first. */
    public List<Sticker> getRecentStickers() {
        return recents().getItems();
    }

    /**
     * Decodes the sticker's file at about width x height into the view; a sticker whose file is
     * missing or unreadable leaves the view's image as it was.
     */
    public void loadSticker(Sticker sticker, StickerView view, int width, int height) {
        if (sticker.filePath == null) {
            Log.w("stickerloader/load/no-file");
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, so no full bitmap is allocated just to measure
        // it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sticker.filePath, options);
        options.inSampleSize = 1;
        // inSampleSize keeps doubling while another halving would still stay at or above both
        // target sizes. For example, a 512x512 file in a 100x100 cell stops at 4, giving a 128x128
        // bitmap.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(sticker.filePath, options);
        if (bitmap == null) {
            Log.w("stickerloader/load/undecodable " + sticker.filePath);
            return;
        }
        view.setImageBitmap(bitmap);
    }
}
