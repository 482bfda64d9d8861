/*
 * ImageView subclass for a single sticker; the two constructors cover creation from code and
 * inflation from layout XML.
 */
package com.lanvedor.stickers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows one sticker image. */
public class StickerView extends ImageView {
    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
