package com.NorviLin.camera;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends each touch event to both the gesture and scale detectors so taps and pinches work
 * together.
 */
final class GestureTouchListener
  implements View.OnTouchListener
{
  private final CameraGestureListener gestureListener;
  
  GestureTouchListener(CameraGestureListener paramCameraGestureListener)
  {
    this.gestureListener = paramCameraGestureListener;
  }
  
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    CameraGestureListener localGestureListener = this.gestureListener;
    localGestureListener.gestureDetector.onTouchEvent(paramMotionEvent);
    // Both detectors must see every event; if one only got some events, its gesture state would
    // break.
    localGestureListener.scaleDetector.onTouchEvent(paramMotionEvent);
    // Always consumes the event so the rest of the gesture keeps arriving here.
    return true;
  }
}
