// Stand-in for the devmil colour picker's de.devmil.common.ui.color.AlphaPatternDrawable (in no registry):
// a grey and white checkerboard of squares of the given size, shown behind translucent colours.
package de.devmil.common.ui.color;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AlphaPatternDrawable extends Drawable {
    private final int size;
    private final Paint white = new Paint();
    private final Paint grey = new Paint();

    public AlphaPatternDrawable(int rectangleSize) {
        size = Math.max(1, rectangleSize);
        white.setColor(0xffffffff);
        grey.setColor(0xffcbcbcb);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        for (int y = b.top, row = 0; y < b.bottom; y += size, row++) {
            for (int x = b.left, c = row; x < b.right; x += size, c++) {
                canvas.drawRect(x, y, Math.min(x + size, b.right), Math.min(y + size, b.bottom), c % 2 == 0 ? white : grey);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
