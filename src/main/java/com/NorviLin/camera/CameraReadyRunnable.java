package com.NorviLin.camera;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Enables the controls once the preview is running and fades out the hint.
 */
final class CameraReadyRunnable
  implements Runnable
{
  private final CameraCallback callback;
  private final CameraGestureListener gestureListener;
  
  CameraReadyRunnable(CameraCallback paramCameraCallback, CameraGestureListener paramCameraGestureListener)
  {
    this.callback = paramCameraCallback;
    this.gestureListener = paramCameraGestureListener;
  }
  
  @Override
  public final void run()
  {
    CameraCallback localCameraCallback = this.callback;
    CameraGestureListener localCameraGestureListener = this.gestureListener;
    localCameraCallback.owner.flashButton.setEnabled(true);
    localCameraCallback.owner.switchCameraView.setEnabled(true);
    // The switch button is hidden when fewer than two cameras exist.
    localCameraCallback.owner.switchCameraView.setVisibility(localCameraCallback.owner.cameraController.getNumberOfCameras() <= 1 ? 8 : 0);
    localCameraCallback.owner.shutterButton.setEnabled(true);
    // Ready before updateUi, which enables the shutter only on a ready preview.
    localCameraCallback.owner.previewReady = true;
    localCameraCallback.owner.updateUi();
    localCameraCallback.owner.bottomBar.setVisibility(View.VISIBLE);
    if (localCameraCallback.owner.hintView.getVisibility() == 0)
    {
      // Hidden at once; the alpha animation only plays the fade over 400 ms.
      localCameraCallback.owner.hintView.setVisibility(View.GONE);
      AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
      localAlphaAnimation.setDuration(400L);
      localCameraCallback.owner.hintView.startAnimation(localAlphaAnimation);
    }
    // A fresh preview starts unzoomed, so the gesture zoom goes back to 1.
    localCameraGestureListener.zoom = 1.0F;
  }
}
