package com.NorviLin.camera;

import android.view.View;

/**
 * On shutter, shows the flash border for 50 ms and hides the flash button.
 */
public final class ShutterFlashRunnable
  implements Runnable
{
  private final CaptureCallback callback;
  
  public ShutterFlashRunnable(CaptureCallback paramCaptureCallback)
  {
    this.callback = paramCaptureCallback;
  }
  
  @Override
  public final void run()
  {
    FlashView localFlashView = this.callback.owner.flashView;
    localFlashView.flashOn = true;
    localFlashView.invalidate();
    // The flash is cleared by a posted runnable rather than a sleep, so the UI thread is not
    // blocked.
    localFlashView.postDelayed(new ClearFlashRunnable(localFlashView), 50L);
    // INVISIBLE, so the button keeps its layout space.
    this.callback.owner.flashButton.setVisibility(View.INVISIBLE);
  }
}
