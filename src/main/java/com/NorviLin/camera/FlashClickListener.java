package com.NorviLin.camera;

import android.view.View;

/**
 * Advances to the next flash mode, under the same busy and pending-message guard as the flip
 * button.
 */
final class FlashClickListener
  implements View.OnClickListener
{
  private final CameraUi cameraUi;
  
  FlashClickListener(CameraUi paramCameraUi)
  {
    this.cameraUi = paramCameraUi;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    CameraUi localCameraUi = this.cameraUi;
    if ((!localCameraUi.cameraController.isBusy()) && (!localCameraUi.handler.hasMessages(0))) {
      localCameraUi.setFlashMode(localCameraUi.cameraController.getNextFlashMode());
    }
  }
}
