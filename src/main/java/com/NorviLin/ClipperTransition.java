/*
 * Transition that clips a PhotoView to the vertical band between two marker views, found by the
 * transition names transition_clipper_top and transition_clipper_bottom. Forward runs measure the
 * markers' screen edges in the end scene; runs with reverse set measure them in the start scene.
 * createAnimator then returns a 0 to 1 animation whose ClipperAnimatorListener reads clipTop,
 * clipBottom, clipRect and location from this object on every frame.
 */
package com.NorviLin;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.ViewGroup;

import com.NorviLin.core.locale.StringResources;

@TargetApi(19)
public final class ClipperTransition extends Transition {
   /**
    * Screen y of the top marker's top edge; 0 means not captured, and the listener then leaves
    * that edge unclipped, as it does for clipBottom.
    */
   int clipTop;
   int clipBottom;
   /**
    * Scratch buffer for getLocationOnScreen, reused by both captures and the listener's per-frame
    * updates.
    */
   final int[] location;
   final Rect clipRect;
   final StringResources strings;
   final boolean reverse;
   final Context context;

   public ClipperTransition(boolean reverse, Context context) {
      this.location = new int[2];
      this.clipRect = new Rect();
      this.strings = StringResources.getInstance();
      this.reverse = reverse;
      this.context = context;
   }

   @Override
   public final void captureEndValues(TransitionValues values) {
      // Only the scene that holds the final layout is measured here; captureStartValues does the
      // same measurement for reverse runs.
      if(!this.reverse) {
         if(this.strings.getString(R.string.transition_clipper_top).equals(ViewCompat.getTransitionName(values.view))) {
            values.view.getLocationOnScreen(this.location);
            this.clipTop = this.location[1];
         }

         if(this.strings.getString(R.string.transition_clipper_bottom).equals(ViewCompat.getTransitionName(values.view))) {
            values.view.getLocationOnScreen(this.location);
            this.clipBottom = this.location[1] + values.view.getHeight();
            return;
         }
      }

   }

   @Override
   public final void captureStartValues(TransitionValues values) {
      if(this.reverse) {
         if(this.strings.getString(R.string.transition_clipper_top).equals(ViewCompat.getTransitionName(values.view))) {
            values.view.getLocationOnScreen(this.location);
            this.clipTop = this.location[1];
         }

         if(this.strings.getString(R.string.transition_clipper_bottom).equals(ViewCompat.getTransitionName(values.view))) {
            values.view.getLocationOnScreen(this.location);
            this.clipBottom = this.location[1] + values.view.getHeight();
            return;
         }
      }

   }

   @Override
   public final Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
      // Views missing from either scene get no animator, so no clipping happens for them.
      if(startValues != null && endValues != null) {
         // FloatEvaluator yields Float values from 0 to 1, which the listener casts back to Float.
         ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
         animator.addUpdateListener(new ClipperAnimatorListener(this, endValues));
         return animator;
      }
      return null;
   }
}
