/*
 * Turns touch gestures on the camera preview into camera actions: a double tap switches camera, a
 * confirmed single tap focuses at the tap point, and pinch scaling drives zoom.
 * GestureTouchListener feeds every touch event into both detectors held here. The zoom field keeps
 * the accumulated zoom factor across pinches, is never below 1, and is reset to 1 by
 * CameraReadyRunnable when a preview becomes ready.
 */
package com.NorviLin.camera;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public final class CameraGestureListener
  implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener
{
  final android.support.v4.view.GestureDetectorCompat gestureDetector;
  final ScaleGestureDetector scaleDetector;
  float zoom = 1.0F;
  private final ZoomListener zoomListener;
  
  CameraGestureListener(Context context, ZoomListener zoomListener)
  {
    this.gestureDetector = new android.support.v4.view.GestureDetectorCompat(context, this);
    this.scaleDetector = new ScaleGestureDetector(context, this);
    this.zoomListener = zoomListener;
  }
  
  @Override
  public final boolean onDoubleTap(MotionEvent event)
  {
    ZoomListener listener = this.zoomListener;
    event.getX();
    event.getY();
    listener.owner.cameraController.switchCamera();
    return true;
  }
  
  @Override
  public final boolean onDoubleTapEvent(MotionEvent event)
  {
    return false;
  }
  
  @Override
  public final boolean onDown(MotionEvent event)
  {
    return false;
  }
  
  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    return false;
  }
  
  @Override
  public final void onLongPress(MotionEvent event) {}
  
  @Override
  public final boolean onScale(ScaleGestureDetector detector)
  {
    float f = detector.getScaleFactor();
    // The scale factor is squared so zoom moves faster than the finger spread: a step with factor
    // 1.1 multiplies zoom by 1.21, taking 2.0 to 2.42.
    this.zoom = this.zoom * f * f;
    // Pinching in stops at 1x; no upper bound is applied here.
    if (this.zoom < 1.0F) {
      this.zoom = 1.0F;
    }
    this.zoomListener.zoom(this.zoom);
    return true;
  }
  
  @Override
  public final boolean onScaleBegin(ScaleGestureDetector detector)
  {
    // Passes the current zoom so a new pinch continues from where the last one ended.
    this.zoomListener.startZoom(this.zoom);
    return true;
  }
  
  @Override
  public final void onScaleEnd(ScaleGestureDetector detector)
  {
    this.zoomListener.endZoom();
  }
  
  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    return false;
  }
  
  @Override
  public final void onShowPress(MotionEvent event) {}
  
  /**
   * With the confirmed callback, the first tap of a double tap does not also trigger focus.
   */
  @Override
  public final boolean onSingleTapConfirmed(MotionEvent event)
  {
    ZoomListener listener = this.zoomListener;
    float f1 = event.getX();
    float f2 = event.getY();
    listener.owner.cameraController.focus(f1, f2);
    // Controls are hidden after a focus tap only when the owner's focusPoints list is empty.
    if (listener.owner.focusPoints.isEmpty()) {
      listener.owner.setControlsVisible(false);
    }
    return true;
  }
  
  @Override
  public final boolean onSingleTapUp(MotionEvent event)
  {
    return false;
  }
}
