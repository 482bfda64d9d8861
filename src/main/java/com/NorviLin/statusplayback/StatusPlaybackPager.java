/*
 * Shows status pages in a ViewPager where neighbouring pages tilt around their bottom centre while
 * being swiped. Older platforms get a plain page margin instead. The pager never intercepts moves
 * made with more than one pointer and treats an IllegalArgumentException from the superclass as
 * not intercepting. After a real size change it clears any leftover tilt.
 */
package com.NorviLin.statusplayback;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.NorviLin.R;

public class StatusPlaybackPager
        extends ViewPager
{

    public StatusPlaybackPager(final Context context)
    {
        super(context);
        this.configurePageTransformer(context);
    }

    public StatusPlaybackPager(final Context context,
                               final AttributeSet attrs)
    {
        super(context, attrs);
        this.configurePageTransformer(context);
    }

    private void configurePageTransformer(final Context context)
    {
        // setPageTransformer is only used from Jelly Bean on. Before that, pages are spaced with a
        // fixed margin instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            this.setPageTransformer(true, (view, position) ->
            {

                if(position >= -1.0f && position <= 1.0f)
                {
                    view.setPivotX(view.getWidth() * 0.5F);
                    view.setPivotY(view.getHeight());
                    // The tilt grows linearly with the page offset. For example, offset 0.5 gives
                    // 9.375° and offset −1 gives −18.75°. Pages outside [−1, 1] are not touched.
                    view.setRotation(18.75F * position);
                }
            });
        }
        else
        {
            this.setPageMargin(context.getResources()
                    .getDimensionPixelSize(R.dimen.pager_margin));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (event.getPointerCount() > 1 && event.getActionMasked() == 2) {
            // Multi-pointer moves are never intercepted by the pager.
            return false;
        }
        // If the superclass throws IllegalArgumentException while deciding, the event is not
        // intercepted.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Only a real change counts, and the first layout from 0×0 is skipped.
            if ((w != oldw || h != oldh) && (oldw != 0 || oldh != 0)) {
                int count = this.getChildCount();
                for (int idx = 0; idx < count; idx++) {
                    // Reset any rotation left by the page transformer
                    this.getChildAt(idx).setRotation(0.0F);
                }
            }
        }
    }
}
