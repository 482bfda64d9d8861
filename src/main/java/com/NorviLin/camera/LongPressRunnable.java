/*
 * While the camera is busy, sets the long-press flag to whether more than one second has passed
 * since the owner's lastTouchTime. When the camera is idle, it does nothing.
 */
package com.NorviLin.camera;

final class LongPressRunnable
  implements Runnable
{
  private final CameraTouchListener touchListener;
  
  LongPressRunnable(CameraTouchListener touchListener)
  {
    this.touchListener = touchListener;
  }
  
  @Override
  public final void run()
  {
    CameraTouchListener listener = this.touchListener;
    if (listener.owner.cameraController.isBusy()) {
      listener.owner.setLongPressActive(System.currentTimeMillis() - listener.owner.lastTouchTime > 1000L);
    }
  }
}
