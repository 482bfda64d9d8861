/*
 * Rotates from 360 to 0 degrees about the view's center; after startSpinning it re-anchors the
 * start time on each frame so the elapsed time stays at its first measured value.
 */
package com.lanvedor.util;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public final class SpinningRotateAnimation extends RotateAnimation
{
    private long timeOffset;
    public boolean spinning;

    public SpinningRotateAnimation()
    {
        super(360.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    }

    public final void startSpinning()
    {
        timeOffset = 0L;
        spinning = true;
    }

    @Override
    public final boolean getTransformation(long currentTime, Transformation outTransformation)
    {
        if (spinning)
        {
            if (timeOffset == 0L)
            {
                // Example: started at 1000 and first drawn at 1300 gives an offset of 300; at 1500
                // the start becomes 1200, so elapsed time stays 300. An offset of 0 is recomputed
                // on the next frame.
                timeOffset = currentTime - getStartTime();
            }

            setStartTime(currentTime - timeOffset);
        }

        return super.getTransformation(currentTime, outTransformation);
    }
}
