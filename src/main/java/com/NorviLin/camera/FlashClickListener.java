/*
 * Advances the flash to the next mode on click. Clicks are ignored while the camera is busy or
 * while message 0 is queued on the UI handler.
 */
package com.NorviLin.camera;

import android.view.View;

final class FlashClickListener
  implements View.OnClickListener
{
  private final CameraUi cameraUi;
  
  FlashClickListener(CameraUi cameraUi)
  {
    this.cameraUi = cameraUi;
  }
  
  @Override
  public final void onClick(View view)
  {
    CameraUi ui = this.cameraUi;
    if ((!ui.cameraController.isBusy()) && (!ui.handler.hasMessages(0))) {
      ui.setFlashMode(ui.cameraController.getNextFlashMode());
    }
  }
}
