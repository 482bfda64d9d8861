package com.NorviLin.camera;

/**
 * While the camera is busy, sets the long-press flag once more than 1000 ms have passed since the
 * last touch.
 */
final class LongPressRunnable
  implements Runnable
{
  private final CameraTouchListener touchListener;
  
  LongPressRunnable(CameraTouchListener paramCameraTouchListener)
  {
    this.touchListener = paramCameraTouchListener;
  }
  
  @Override
  public final void run()
  {
    CameraTouchListener localCameraTouchListener = this.touchListener;
    if (localCameraTouchListener.owner.cameraController.isBusy()) {
      localCameraTouchListener.owner.setLongPressActive(System.currentTimeMillis() - localCameraTouchListener.owner.lastTouchTime > 1000L);
    }
  }
}
