/*
 * Feeds each frame of a float ValueAnimator into a shared ShapeAnimator.AnimationState. It stores
 * the animated value and play time, marks the state as animating, then invalidates the view so the
 * next draw reads them.
 */
package com.NorviLin.doodle.shape;

import android.animation.ValueAnimator;
import android.view.View;

final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final ShapeAnimator.AnimationState state;
    private final View view;

    AnimationUpdateListener(ShapeAnimator.AnimationState state, View view) {
        this.state = state;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ShapeAnimator.AnimationState state = this.state;
        View view = this.view;
        // The cast requires a float animator, such as the ofFloat one that animatePop builds.
        float floatValue = (Float) animator.getAnimatedValue();
        long currentPlayTime = animator.getCurrentPlayTime();
        state.animating = true;
        state.scale = floatValue;
        state.elapsed = currentPlayTime;
        view.invalidate();
    }
}
