/*
 * Animates a view appearing or disappearing as a circle centred on the view, optionally fading it
 * at the same time. Start and end values record only the view's width and height, and the animator
 * is built from the end values alone.
 */
package com.NorviLin.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

/**
 * Reveals the target in a circle growing from its centre (entering), or hides it in one shrinking
 * to it; with fade the target's alpha follows the circle.
 */
public final class CircularRevealTransition extends Transition {
    /**
     * Key under which capture stores the {width, height} pair.
     */
    private static final String BOUNDS = "circularreveal:bounds";
    private final boolean entering;
    private final boolean fade;

    public CircularRevealTransition(boolean entering, boolean fade) {
        this.entering = entering;
        this.fade = fade;
    }

    private static void capture(TransitionValues values) {
        View view = values.view;
        values.values.put(BOUNDS, new int[]{view.getWidth(), view.getHeight()});
    }

    @Override
    public void captureStartValues(TransitionValues values) {
        capture(values);
    }

    @Override
    public void captureEndValues(TransitionValues values) {
        capture(values);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // No end values means the view is absent from the end scene, so no animation is made.
        if (endValues == null) {
            return null;
        }
        View view = endValues.view;
        int[] size = (int[]) endValues.values.get(BOUNDS);
        // Half the diagonal, the distance from the centre to a corner, so the full circle covers
        // the view: a 300 by 400 view gives a 500 diagonal and a radius of 250.
        float radius = (float) Math.hypot(size[0], size[1]) / 2;
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, size[0] / 2, size[1] / 2,
                entering ? 0 : radius, entering ? radius : 0);
        if (!fade) {
            return reveal;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(reveal, ObjectAnimator.ofFloat(view, View.ALPHA, entering ? 0f : 1f, entering ? 1f : 0f));
        return set;
    }
}
