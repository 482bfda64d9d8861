/*
 * Draws a stroked square over the camera preview at rect, coloured from focusResult: null while
 * focusing, then true or false once focus ends. The view starts GONE, and rect and focusResult are
 * package fields written from outside before a redraw.
 */
package com.NorviLin.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** Focus square at the tap point: white while focusing, green on success, red on failure. */
public final class FocusView extends View {
    private final Paint paint = new Paint(1);
    final float size;
    final Runnable hideRunnable = new HideFocusRunnable(this);
    RectF rect;
    Boolean focusResult;

    public FocusView(Context context) {
        super(context);
        // The side is 72 dp in pixels and the stroke a 24th of it: at density 2, a 144 px square
        // with a 6 px stroke.
        size = 72 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 24);
        setVisibility(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a tap point has been set.
        if (rect == null) {
            return;
        }
        paint.setColor(focusResult == null ? -1 : focusResult ? -16711936 : -65536);
        canvas.drawRect(rect, paint);
    }
}
