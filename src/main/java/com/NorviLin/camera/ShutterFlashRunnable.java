/*
 * Shows the shutter flash frame briefly by turning it on and posting ClearFlashRunnable, and hides
 * the flash button.
 */
package com.NorviLin.camera;

import android.view.View;

public final class ShutterFlashRunnable
  implements Runnable
{
  private final CaptureCallback callback;
  
  public ShutterFlashRunnable(CaptureCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void run()
  {
    FlashView flashView = this.callback.owner.flashView;
    flashView.flashOn = true;
    flashView.invalidate();
    // postDelayed runs the clear on the view's thread no sooner than 50 ms later.
    flashView.postDelayed(new ClearFlashRunnable(flashView), 50L);
    // INVISIBLE, so the button keeps its layout space.
    this.callback.owner.flashButton.setVisibility(View.INVISIBLE);
  }
}
