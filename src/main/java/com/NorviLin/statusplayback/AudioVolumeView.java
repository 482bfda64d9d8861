/*
 * Draws a white speaker outline followed by a row of arc segments whose opacity shows a volume
 * level. setVolume stores the level and invalidates, so onDraw repaints the segments. onMeasure
 * keeps the measured height and widens the view to fit the icon and every segment.
 */
package com.NorviLin.statusplayback;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.NorviLin.R;

public class AudioVolumeView extends View {
    private final int dimAlpha;
    private final int fullAlpha;
    private final int segmentCount;
    private final Paint paint;
    private final RectF bounds;
    private final Path path;
    /**
     * Read as a fraction: segment i compares it against i/segmentCount and (i+1)/segmentCount, so
     * 0 leaves all segments dim and 1 makes all opaque; values below 0 or above 1 give those same
     * two ends.
     */
    private float volume;

    public AudioVolumeView(Context context) {
        super(context);
        // The round-capped strokes draw with smooth edges.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bounds = new RectF();
        this.path = new Path();
        this.segmentCount = 8;
        // 51 plus the 204 added for a partial segment gives exactly fullAlpha, 255, so a segment
        // fades smoothly from dim to opaque.
        this.dimAlpha = 51;
        this.fullAlpha = 255;
        initPaint(context);
    }

    public AudioVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, the same flag the first constructor uses.
        this.paint = new Paint(1);
        this.bounds = new RectF();
        this.path = new Path();
        this.segmentCount = 8;
        this.dimAlpha = 51;
        this.fullAlpha = 255;
        initPaint(context);
    }

    public AudioVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint(1);
        this.bounds = new RectF();
        this.path = new Path();
        this.segmentCount = 8;
        this.dimAlpha = 51;
        this.fullAlpha = 255;
        initPaint(context);
    }

    @TargetApi(21)
    public AudioVolumeView(Context context, AttributeSet attrs, int i, int i2) {
        super(context, attrs, i, i2);
        this.paint = new Paint(1);
        this.bounds = new RectF();
        this.path = new Path();
        this.segmentCount = 8;
        this.dimAlpha = 51;
        this.fullAlpha = 255;
        initPaint(context);
    }

    private void initPaint(Context context) {
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(-1);
        this.paint.setStrokeWidth(context.getResources().getDimension(R.dimen.audio_volume_segment));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = (float) ((getHeight() - getPaddingTop()) - getPaddingBottom());
        float segmentWidth = h * 1.5f;
        float start = (h - segmentWidth) / 2.0f;
        // A square of side 1.5h centred on the content's vertical middle; for h = 40 it spans y
        // -10 to 50, and each arc is the 66-degree slice of its right edge.
        this.bounds.set(0.0f, start, segmentWidth, (h + segmentWidth) / 2.0f);
        canvas.translate((float) getPaddingLeft(), (float) getPaddingTop());
        float strokeWidth = this.paint.getStrokeWidth();
        this.path.reset();
        // The far left, top and bottom points are inset by the stroke width so the round caps stay
        // inside the content box.
        this.path.moveTo(strokeWidth, h / 3.0f);
        this.path.lineTo(h / 3.0f, h / 3.0f);
        this.path.lineTo((h * 2.0f) / 3.0f, 0.0f + strokeWidth);
        this.path.lineTo((h * 2.0f) / 3.0f, h - strokeWidth);
        this.path.lineTo(h / 3.0f, (h * 2.0f) / 3.0f);
        this.path.lineTo(strokeWidth, (h * 2.0f) / 3.0f);
        this.path.lineTo(strokeWidth, h / 3.0f);
        this.paint.setColor(-1);
        canvas.drawPath(this.path, this.paint);
        // Moves the origin left by half the height, less one stroke width, which places the first
        // arc just right of the speaker.
        canvas.translate(strokeWidth + ((-h) / 2.0f), 0.0f);
        for (int i = 0; i < this.segmentCount; i++) {
            int alpha;
            // Segments below the volume are dim, above are opaque, the partial one fades in between.
            if (this.volume < (((float) i) * 1.0f) / ((float) this.segmentCount)) {
                alpha = this.dimAlpha;
            } else if (this.volume > (((float) (i + 1)) * 1.0f) / ((float) this.segmentCount)) {
                alpha = this.fullAlpha;
            } else {
                // Example with 8 segments and volume 0.3: for i = 2 the band is 0.25 to 0.375, so
                // alpha = 51 + (int) (204 * 0.05 * 8) = 51 + 81 = 132.
                alpha = this.dimAlpha + ((int) (204.0f * ((this.volume - ((1.0f * ((float) i)) / ((float) this.segmentCount))) * ((float) this.segmentCount))));
            }
            // 16777215 is 0xFFFFFF, so each segment is white with its alpha in the top byte.
            this.paint.setColor((alpha << 24) | 16777215);
            canvas.drawArc(this.bounds, -33.0f, 66.0f, false, this.paint);
            // Each segment advances three stroke widths, the same spacing onMeasure's width
            // formula uses.
            canvas.translate(this.paint.getStrokeWidth() * 3.0f, 0.0f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is content height + 3 × stroke width × segmentCount + horizontal padding,
        // truncated to int and then plus 1.
        setMeasuredDimension(1 + ((int) ((((((float) (getMeasuredHeight() - getPaddingTop())) - ((float) getPaddingBottom())) + ((3.0f * this.paint.getStrokeWidth()) * ((float) this.segmentCount))) + ((float) getPaddingLeft())) + ((float) getPaddingRight()))), getMeasuredHeight());
    }

    public void setVolume(float volume) {
        this.volume = volume;
        invalidate();
    }
}
