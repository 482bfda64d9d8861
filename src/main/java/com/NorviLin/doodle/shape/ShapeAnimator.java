/*
 * Plays a 250 ms pop: a ValueAnimator runs from 0 to 1 with an overshoot and writes each value
 * into an AnimationState. getScale turns that value into a draw scale, and the state is reset when
 * the animation ends.
 */
package com.NorviLin.doodle.shape;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public final class ShapeAnimator {

    abstract static class AnimationState {
        boolean animating = false;
        float scale = 1.0f;
        long elapsed = 0L;

        /**
         * False while scale holds the -1 set at start; true once an update writes a value of 0 or
         * more.
         */
        public final boolean isActive() {
            return animating && scale >= 0.0f;
        }

        public final float getScale() {
            if (animating) {
                // Maps the raw value to 0.75 + |scale| / 4: the starting -1 and the final 1 both
                // give 1.0, 0 gives 0.75, and overshoot past 1 gives slightly more than 1.
                return Math.abs(scale) / 4.0f + 0.75f;
            }
            return 1.0f;
        }

        void reset(View view) {
            animating = false;
            scale = 1.0f;
            view.invalidate();
        }
    }

    final void animatePop(AnimationState state, View view) {
        ValueAnimator valueanimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueanimator.setDuration(250L);
        valueanimator.setInterpolator(new OvershootInterpolator(1.2f));
        valueanimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                state.reset(view);
            }

            @Override
            public final void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                state.animating = true;
                state.scale = -1.0f;
            }

        });
        valueanimator.addUpdateListener(new AnimationUpdateListener(state, view));
        valueanimator.start();
    }
}
