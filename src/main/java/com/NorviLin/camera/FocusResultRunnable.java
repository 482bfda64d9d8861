/*
 * Shows the outcome of a focus attempt on the focus indicator, redraws it, and schedules its
 * hideRunnable to run one second later.
 */
package com.NorviLin.camera;

public final class FocusResultRunnable
  implements Runnable
{
  private final CameraCallback callback;
  private final boolean success;
  
  public FocusResultRunnable(CameraCallback callback, boolean success)
  {
    this.callback = callback;
    this.success = success;
  }
  
  @Override
  public final void run()
  {
    CameraCallback cameraCallback = this.callback;
    boolean focused = this.success;
    FocusView focusView = cameraCallback.owner.focusView;
    // FocusRunnable clears this to null when focusing starts; here it becomes true or false.
    focusView.focusResult = focused;
    focusView.invalidate();
    focusView.postDelayed(focusView.hideRunnable, 1000L);
  }
}
