/*
 * Forwards every touch event to both the tap gesture detector and the scale detector. It always
 * returns true, so the view keeps receiving the rest of each touch sequence.
 */
package com.NorviLin.camera;

import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener
  implements View.OnTouchListener
{
  private final CameraGestureListener gestureListener;
  
  GestureTouchListener(CameraGestureListener gestureListener)
  {
    this.gestureListener = gestureListener;
  }
  
  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    CameraGestureListener listener = this.gestureListener;
    listener.gestureDetector.onTouchEvent(event);
    listener.scaleDetector.onTouchEvent(event);
    return true;
  }
}
