package com.lanvedor.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvedor.util.Log;

/** Puts sticker images into their views. */
public class StickerLoader {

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
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sticker.filePath, options);
        options.inSampleSize = 1;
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
