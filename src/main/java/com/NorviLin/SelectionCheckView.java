/*
 * setChecked stores the state and scales the view to full size or to nothing, either animated over
 * 160 ms or at once. onDraw paints the filled circle and a two-segment tick only while the view is
 * checked.
 */
package com.NorviLin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A round mark over a row's picture: filled with a tick when the row is selected, hidden otherwise; it can grow in or shrink out. */
public class SelectionCheckView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tick = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public SelectionCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fill.setColor(0xff09af00);
        this.tick.setColor(Color.WHITE);
        this.tick.setStyle(Paint.Style.STROKE);
        this.tick.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        float scale = checked ? 1.0f : 0.0f;
        if (animate) {
            animate().scaleX(scale).scaleY(scale).setDuration(160L);
        } else {
            // Cancelling first stops an earlier scale animation from overriding the scale set
            // here.
            animate().cancel();
            setScaleX(scale);
            setScaleY(scale);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.checked) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, this.fill);
        // The tick points are fractions of the view's size, so the tick scales with the view; in a
        // 100 px view it runs from (28,52) to (44,68) to (74,36).
        canvas.drawLine(w * 0.28f, h * 0.52f, w * 0.44f, h * 0.68f, this.tick);
        canvas.drawLine(w * 0.44f, h * 0.68f, w * 0.74f, h * 0.36f, this.tick);
    }
}
