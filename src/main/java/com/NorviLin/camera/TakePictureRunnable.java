/*
 * Starts a capture and passes a new CaptureCallback, bound to the same CameraUi, to receive the
 * result.
 */
package com.NorviLin.camera;

final class TakePictureRunnable
  implements Runnable
{
  private final CameraUi cameraUi;
  
  TakePictureRunnable(CameraUi cameraUi)
  {
    this.cameraUi = cameraUi;
  }
  
  @Override
  public final void run()
  {
    CameraUi ui = this.cameraUi;
    ui.cameraController.takePicture(new CaptureCallback(ui));
  }
}
