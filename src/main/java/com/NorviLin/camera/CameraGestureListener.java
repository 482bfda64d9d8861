package com.NorviLin.camera;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch gestures into camera actions: double tap switches camera, single tap focuses, pinch
 * zooms.
 */
public final class CameraGestureListener
  implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener
{
  final android.support.v4.view.GestureDetectorCompat gestureDetector;
  final ScaleGestureDetector scaleDetector;
  /**
   * Cumulative zoom factor; never below 1 after onScale, and reset to 1 when the camera becomes
   * ready.
   */
  float zoom = 1.0F;
  private final ZoomListener zoomListener;
  
  CameraGestureListener(Context paramContext, ZoomListener paramZoomListener)
  {
    this.gestureDetector = new android.support.v4.view.GestureDetectorCompat(paramContext, this);
    this.scaleDetector = new ScaleGestureDetector(paramContext, this);
    this.zoomListener = paramZoomListener;
  }
  
  @Override
  public final boolean onDoubleTap(MotionEvent paramMotionEvent)
  {
    ZoomListener localZoomListener = this.zoomListener;
    // Tap coordinates are read but unused; the switch does not depend on where the tap landed.
    paramMotionEvent.getX();
    paramMotionEvent.getY();
    localZoomListener.owner.cameraController.switchCamera();
    return true;
  }
  
  @Override
  public final boolean onDoubleTapEvent(MotionEvent paramMotionEvent)
  {
    return false;
  }
  
  @Override
  public final boolean onDown(MotionEvent paramMotionEvent)
  {
    return false;
  }
  
  @Override
  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    return false;
  }
  
  @Override
  public final void onLongPress(MotionEvent paramMotionEvent) {}
  
  @Override
  public final boolean onScale(ScaleGestureDetector paramScaleGestureDetector)
  {
    float f = paramScaleGestureDetector.getScaleFactor();
    // The factor is squared so pinches zoom faster; e.g. factor 1.1 raises zoom from 1.0 to 1.21.
    this.zoom = this.zoom * f * f;
    // Pinching in cannot zoom below 1, the unzoomed preview.
    if (this.zoom < 1.0F) {
      this.zoom = 1.0F;
    }
    this.zoomListener.zoom(this.zoom);
    return true;
  }
  
  @Override
  public final boolean onScaleBegin(ScaleGestureDetector paramScaleGestureDetector)
  {
    this.zoomListener.startZoom(this.zoom);
    // Returning true tells the detector to keep delivering onScale for this gesture.
    return true;
  }
  
  @Override
  public final void onScaleEnd(ScaleGestureDetector paramScaleGestureDetector)
  {
    this.zoomListener.endZoom();
  }
  
  @Override
  public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    return false;
  }
  
  @Override
  public final void onShowPress(MotionEvent paramMotionEvent) {}
  
  /**
   * Confirmed single taps only, so a tap that starts a double tap does not also focus.
   */
  @Override
  public final boolean onSingleTapConfirmed(MotionEvent paramMotionEvent)
  {
    ZoomListener localZoomListener = this.zoomListener;
    float f1 = paramMotionEvent.getX();
    float f2 = paramMotionEvent.getY();
    localZoomListener.owner.cameraController.focus(f1, f2);
    // Controls are hidden only when no focus points are recorded.
    if (localZoomListener.owner.focusPoints.isEmpty()) {
      localZoomListener.owner.setControlsVisible(false);
    }
    return true;
  }
  
  @Override
  public final boolean onSingleTapUp(MotionEvent paramMotionEvent)
  {
    return false;
  }
}
