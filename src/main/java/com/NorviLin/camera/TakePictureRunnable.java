package com.NorviLin.camera;

/**
 * Starts a capture whose results go to a new CaptureCallback for this UI.
 */
final class TakePictureRunnable
  implements Runnable
{
  private final CameraUi cameraUi;
  
  TakePictureRunnable(CameraUi paramCameraUi)
  {
    this.cameraUi = paramCameraUi;
  }
  
  @Override
  public final void run()
  {
    CameraUi localCameraUi = this.cameraUi;
    localCameraUi.cameraController.takePicture(new CaptureCallback(localCameraUi));
  }
}
