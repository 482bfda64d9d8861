package com.NorviLin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A live-location map marker's avatar: a glow ring in the freshness colour (0 for none), a grey veil over a
 * generated avatar, and the participant count when it stands for a stack.
 */
public class ContactLiveLocationThumbnail extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int glowColor;
    private boolean greyOverlay;
    private int stackSize = 1;

    public ContactLiveLocationThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGlowColor(int color) {
        glowColor = color;
        invalidate();
    }

    public void setGreyOverlay(boolean grey) {
        greyOverlay = grey;
        invalidate();
    }

    public void setStackSize(int size) {
        stackSize = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (glowColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(glowColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        super.onDraw(canvas);
        if (greyOverlay) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x66888888);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        if (stackSize > 1) {
            paint.setColor(0xffffffff);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius * 0.8f);
            canvas.drawText(String.valueOf(stackSize), cx, cy + radius * 0.3f, paint);
        }
    }
}
