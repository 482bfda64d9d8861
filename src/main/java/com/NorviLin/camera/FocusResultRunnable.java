package com.NorviLin.camera;

/**
 * Records the focus outcome, redraws, and hides the square after one second.
 */
public final class FocusResultRunnable
  implements Runnable
{
  private final CameraCallback callback;
  private final boolean success;
  
  public FocusResultRunnable(CameraCallback paramCameraCallback, boolean paramBoolean)
  {
    this.callback = paramCameraCallback;
    this.success = paramBoolean;
  }
  
  @Override
  public final void run()
  {
    CameraCallback localCameraCallback = this.callback;
    boolean bool = this.success;
    FocusView localFocusView = localCameraCallback.owner.focusView;
    localFocusView.focusResult = bool;
    localFocusView.invalidate();
    localFocusView.postDelayed(localFocusView.hideRunnable, 1000L);
  }
}
