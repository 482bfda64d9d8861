/*
 * Sets the capture owner's state to 0 when run, through setState rather than resetState.
 */
package com.NorviLin.camera;

final class RestoreStateRunnable
  implements Runnable
{
  private final CaptureCallback callback;
  
  RestoreStateRunnable(CaptureCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void run()
  {
    this.callback.owner.setState(0);
  }
}
