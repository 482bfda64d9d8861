/*
 * Rotates a view about its vertical axis around a fixed pivot from 0 degrees to endAngle, pushing
 * it into depth and back along the way. initialize creates the camera that applyTransformation
 * uses on every frame, so it must run first.
 */
package com.lanvedor.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
   private Camera camera;
   protected final float endAngle;
   private final float depth;
   private final float centerX;
   protected final float startAngle;
   private final float centerY;
   private final boolean reverse;

   public FlipAnimation(float endAngle, float centerX, float centerY, float depth) {
      this.startAngle = 0.0F;
      this.endAngle = endAngle;
      this.centerX = centerX;
      this.centerY = centerY;
      this.depth = depth;
      this.reverse = false;
   }

   @Override
   protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
      float end = this.endAngle;
      float start = this.startAngle;
      // The angle runs linearly from startAngle to endAngle; with endAngle 180 and
      // interpolatedTime 0.5 the angle is 90.
      float angle = (end - start) * interpolatedTime + start;
      float centerX = this.centerX;
      float centerY = this.centerY;
      Camera camera = this.camera;
      Matrix matrix = transformation.getMatrix();
      // save and restore undo this frame's translate and rotate, so each frame starts from the
      // same camera state instead of adding up.
      camera.save();
      // Moves away from the viewer halfway through and back at the end.
      camera.translate(0.0F, 0.0F, (float)((double)this.depth * Math.sin((double)interpolatedTime * 3.141592653589793D)));
      camera.rotateY(angle);
      camera.getMatrix(matrix);
      camera.restore();
      // Shifting to the origin before the camera transform and back after it turns the view about
      // (centerX, centerY), not its top-left corner.
      matrix.preTranslate(-centerX, -centerY);
      matrix.postTranslate(centerX, centerY);
   }

   @Override
   public final void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
      this.camera = new Camera();
   }
}
