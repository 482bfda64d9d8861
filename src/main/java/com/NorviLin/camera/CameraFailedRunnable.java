/*
 * Shows the camera-failed message to the user and then resets the capture owner's UI state.
 */
package com.NorviLin.camera;

import com.NorviLin.R;

final class CameraFailedRunnable
  implements Runnable
{
  private final CaptureCallback callback;
  
  CameraFailedRunnable(CaptureCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void run()
  {
    this.callback.owner.toast.show(R.string.camera_failed, 1);
    this.callback.owner.resetState();
  }
}
