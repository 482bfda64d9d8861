/*
 * Runs once the camera preview is ready. It enables the capture controls, marks the preview ready,
 * refreshes the UI, shows the bottom bar, fades out a visible hint and resets the pinch zoom.
 */
package com.NorviLin.camera;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class CameraReadyRunnable
  implements Runnable
{
  private final CameraCallback callback;
  private final CameraGestureListener gestureListener;
  
  CameraReadyRunnable(CameraCallback callback, CameraGestureListener gestureListener)
  {
    this.callback = callback;
    this.gestureListener = gestureListener;
  }
  
  @Override
  public final void run()
  {
    CameraCallback cameraCallback = this.callback;
    CameraGestureListener gestures = this.gestureListener;
    cameraCallback.owner.flashButton.setEnabled(true);
    cameraCallback.owner.switchCameraView.setEnabled(true);
    // 8 is View.GONE and 0 is View.VISIBLE, so the switch button is hidden when the device reports
    // one camera or none.
    cameraCallback.owner.switchCameraView.setVisibility(cameraCallback.owner.cameraController.getNumberOfCameras() <= 1 ? 8 : 0);
    cameraCallback.owner.shutterButton.setEnabled(true);
    // Ready before updateUi, which enables the shutter only on a ready preview.
    cameraCallback.owner.previewReady = true;
    cameraCallback.owner.updateUi();
    cameraCallback.owner.bottomBar.setVisibility(View.VISIBLE);
    // 0 is View.VISIBLE. The hint is set GONE first, and the alpha animation then plays a 400 ms
    // fade-out over it.
    if (cameraCallback.owner.hintView.getVisibility() == 0)
    {
      cameraCallback.owner.hintView.setVisibility(View.GONE);
      AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
      fadeOut.setDuration(400L);
      cameraCallback.owner.hintView.startAnimation(fadeOut);
    }
    // A fresh preview starts at 1x, so the next pinch must also start from 1.
    gestures.zoom = 1.0F;
  }
}
