/*
 * Turns off the shutter flash frame and redraws it. ShutterFlashRunnable posts this 50 ms after
 * turning the flash on.
 */
package com.NorviLin.camera;

final class ClearFlashRunnable
  implements Runnable
{
  private final FlashView flashView;
  
  ClearFlashRunnable(FlashView flashView)
  {
    this.flashView = flashView;
  }
  
  @Override
  public final void run()
  {
    this.flashView.flashOn = false;
    this.flashView.invalidate();
  }
}
