/*
 * Draws a row of rounded progress segments inside its padding: one per status, with the current
 * one filled part-way. Callers set the segment count, the current position and an optional
 * ProgressProvider. While a provider is set, the view redraws itself every frame and reads the
 * latest percentage. markCompleted() only changes the colour used for those indices, not whether
 * they are drawn full.
 */
package com.NorviLin.statusplayback;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class StatusPlaybackProgressView extends View
{

    public StatusPlaybackProgressView(Context context)
    {
        super(context);
    }

    public StatusPlaybackProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StatusPlaybackProgressView(Context context,
                                      AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatusPlaybackProgressView(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Segments drawn in the highlight color
    private final Set<Integer> completedSegments = new HashSet<>();
    /**
     * Reused on every draw so that onDraw() doesn't allocate.
     */
    private final RectF segmentRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int segmentCount, currentPosition;

    /**
     * Marked segments use one hue and the others use white. The background variant of each has the
     * same hue with lower alpha.
     */
    private int segmentColor(int index, boolean foreground)
    {
        if(this.completedSegments.contains(index))
        {
            if(foreground)
            {
                return 0xFFFA4141;
            }
            return 0x66FA4141;
        }
        if(foreground)
        {
            return 0xFFFFFFFF;
        }
        return 0x66FFFFFF;
    }

    private ProgressProvider progressProvider;
    /**
     * A percentage from 0 to 100. It keeps the last provider value and is reset to 0 by
     * setPosition().
     */
    private float progressFraction;
    
    public final void reset()
    {
        // Only clears the markings. The count and position stay the same.
        this.completedSegments.clear();
    }

    public final void markCompleted(final int index)
    {
        this.completedSegments.add(index);
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        // With no segments nothing is drawn, which also avoids dividing by zero below.
        if(this.segmentCount == 0)
        {
            return;
        }

        int contentWidth = this.getWidth() - this.getPaddingLeft()
                - this.getPaddingRight();
        int contentHeight = this.getHeight() - this.getPaddingTop()
                - this.getPaddingBottom();


        float separationWidth = 1.0F * contentWidth;
        // The gap is the smaller of twice the height and half of one segment's share. For example,
        // width 300, height 4 and 3 segments give min(8, 50) = 8.
        separationWidth = Math.min(contentHeight * 2,
                separationWidth / segmentCount / 2);

        // Continuing: (300 − 2·8) / 3 ≈ 94.67 pixels per segment.
        float segmentWidth = (contentWidth - (segmentCount - 1) *
                separationWidth) * 1.0F / segmentCount;


        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.FILL);

        // Drawing starts at the padding corner, so every rect below is in content coordinates.
        canvas.translate(this.getPaddingLeft(), this.getPaddingTop());

        float offset = 0;
        for(int index = 0; index < segmentCount; index++)
        {
            if(index == currentPosition)
            {
                //mark segment in progress differently
                if(progressProvider != null)
                {
                    progressFraction = progressProvider.getProgress();
                }

                //color in progress bit
                float lead = progressFraction * segmentWidth /
                        100.0F;

                //whole segment in background color
                this.paint.setColor(segmentColor(index, false));
                this.segmentRect.set(offset, 0, offset + segmentWidth, contentHeight);
                canvas.drawRoundRect(this.segmentRect, contentHeight / 2.0F, contentHeight / 2.0F,
                        this.paint);

                //fill in according to progress
                this.paint.setColor(segmentColor(index, true));
                this.segmentRect.set(offset, 0, offset + lead, contentHeight);
                canvas.drawRoundRect(this.segmentRect, contentHeight / 2.0F, contentHeight / 2.0F,
                        this.paint);
            }
            else if(index < currentPosition)
            {
                // already seen segment marked as completed
                this.paint.setColor(this.segmentColor(index, true));
                this.segmentRect.set(offset, 0, offset + segmentWidth, contentHeight);
                canvas.drawRoundRect(this.segmentRect, contentHeight / 2.0F, contentHeight / 2.0F,
                        this.paint);
            }
            else
            {
                //not seen yet, color in background
                this.paint.setColor(this.segmentColor(index, false));

                this.segmentRect.set(offset, 0, offset + segmentWidth, contentHeight);
                canvas.drawRoundRect(this.segmentRect, contentHeight / 2.0F, contentHeight / 2.0F,
                        this.paint);
            }
            // Moves to the next segment's start: one segment width plus one gap.
            offset += segmentWidth + separationWidth;
        }

        // While a provider is set, each draw schedules the next one, so the fill follows the
        // provider.
        if(progressProvider != null)
        {
            invalidate();
        }
    }

    /** Redraws the bar after the state it shows changed. */
    public void update()
    {
        invalidate();
    }

    public void setCount(int count)
    {
        this.segmentCount = count;
        this.invalidate();
    }

    public void setPosition(int position)
    {
        // Only a real change resets the progress and redraws, so setting the same position again
        // keeps the current fill.
        if(currentPosition != position)
        {
            currentPosition = position;
            //assume no progress on segment change
            progressFraction = 0;
            this.invalidate();
        }
    }

    /**
     * Passing null stops the self-driven redraws. The last fraction is kept.
     */
    public void setProgressProvider(final ProgressProvider provider)
    {
        progressProvider = provider;
        this.invalidate();
    }

    public interface ProgressProvider
    {
        float getProgress();
    }
}
