/*
 * Keeps one shared EmojiDrawer whose paint text size is the pixel size of the dialog_emoji_size
 * dimension. It builds a new drawer whenever that pixel size no longer matches the size the
 * current instance was made with.
 */
package com.NorviLin.emoji;

import android.content.Context;
import android.graphics.Paint;

import com.NorviLin.R;

public final class DialogEmojiPainter extends EmojiDrawer {
    
   
    
    static private DialogEmojiPainter instance;
    /**
     * Pixel size this instance was built with, compared on each getInstance call.
     */
    private int cachedSize;
    private DialogEmojiPainter(Paint p) {
        super(p);
    }
    public static EmojiDrawer getInstance(Context context) {
        int paintTextSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_emoji_size);
        // A new instance is made when none exists yet or when the resource now resolves to a
        // different size. Callers still holding the old instance keep its old paint.
        if(instance == null ||
           context.getResources().getDimensionPixelSize(R.dimen.dialog_emoji_size) != instance.cachedSize) {
            Paint dialogPaint = new Paint();
            dialogPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.dialog_emoji_size));
            instance = new DialogEmojiPainter(dialogPaint);
            instance.cachedSize = paintTextSize;
        }
        return instance;
    }

}
