/*
 * Per-frame update for ClipperTransition that clips the animated PhotoView toward the band stored
 * in clipTop and clipBottom. Progress follows the animated value, inverted for reverse runs, so a
 * forward run goes from no clip to the full band and a reverse run goes back. The view's screen
 * position is read again on every frame into the transition's shared location array, and the clip
 * bounds are removed entirely when nothing needs cutting.
 */
package com.NorviLin;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.transition.TransitionValues;
import android.view.View;

final class ClipperAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final ClipperTransition transition;
    private final TransitionValues endValues;

    ClipperAnimatorListener(ClipperTransition transition, TransitionValues endValues) {
        this.transition = transition;
        this.endValues = endValues;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ClipperTransition transition = this.transition;
        TransitionValues endValues = this.endValues;
        if(endValues.view instanceof PhotoView) {
            View view = endValues.view;
            float animatedValue = ((Float)animator.getAnimatedValue()).floatValue();
            float progress;
            if(transition.reverse) {
                progress = 1.0F - animatedValue;
            } else {
                progress = animatedValue;
            }

            // Example: view top at 100 on screen, height 1000, band 200 to 900, progress 0.5 gives
            // a clip bottom of 1000 - 200*0.5 = 900 and a clip top of 0.5*100 = 50; at progress 1
            // these become 800 and 100, matching the band exactly.
            view.getLocationOnScreen(transition.location);
            int top = transition.location[1];
            int bottom = transition.location[1] + view.getHeight();
            transition.clipRect.left = 0;
            transition.clipRect.right = view.getWidth();
            // An edge is cut only if the view extends past it, that edge was captured (above 0)
            // and progress is above 0.
            if(bottom > transition.clipBottom && transition.clipBottom > 0 && progress > 0.0F) {
                transition.clipRect.bottom = view.getHeight() - (int)((float)(bottom - transition.clipBottom) * progress);
            } else {
                transition.clipRect.bottom = view.getHeight();
            }

            if(top < transition.clipTop && transition.clipTop > 0 && progress > 0.0F) {
                transition.clipRect.top = (int)(progress * (float)(transition.clipTop - top));
            } else {
                transition.clipRect.top = 0;
            }

            Rect clipRect = transition.clipRect;
            boolean unclipped = false;
            // Bounds are removed only when the rect spans the full height from 0; any other rect
            // is applied as computed.
            if(clipRect.top == 0) {
               if(clipRect.bottom != view.getHeight()) {
                  unclipped = false;
               } else {
                  unclipped = true;
               }
            }

            if(!unclipped) {
                ViewCompat.setClipBounds(view, transition.clipRect);
            } else {
                ViewCompat.setClipBounds(view, (Rect)null);
            }
        }

    }
}
