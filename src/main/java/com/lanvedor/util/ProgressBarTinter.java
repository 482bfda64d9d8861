/*
 * Tints a progress bar's indeterminate and progress drawables by multiplying the color into them,
 * only on API levels below Lollipop; on newer levels, and for a null bar, it does nothing.
 */
package com.lanvedor.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ProgressBar;

public final class ProgressBarTinter
{
    public static void tintProgressBar(ProgressBar progressBar, int tintColor)
    {
        if (progressBar == null)
        {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            // Each drawable is null-checked on its own, so a bar that lacks one still gets the
            // other tinted.
            if (indeterminateDrawable != null)
            {
                indeterminateDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                progressBar.setIndeterminateDrawable(indeterminateDrawable);
            }

            Drawable progressDrawable = progressBar.getProgressDrawable();
            if (progressDrawable != null)
            {
                progressDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                progressBar.setProgressDrawable(progressDrawable);
            }
        }
    }
}
