package com.NorviLin.camera;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.NorviLin.R;
import com.lanvedor.util.AccessibilityAnnouncer;
import com.lanvedor.util.FlipAnimation;

/**
 * Switches camera with a flip animation and announces the new camera for accessibility.
 */
final class FlipClickListener
  implements View.OnClickListener
{
  private final CameraUi cameraUi;
  
  FlipClickListener(CameraUi paramCameraUi)
  {
    this.cameraUi = paramCameraUi;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    CameraUi localCameraUi = this.cameraUi;
    // Ignored while the camera is busy or a message 0 is pending on the handler, which prevents
    // overlapping actions.
    if ((!localCameraUi.cameraController.isBusy()) && (!localCameraUi.handler.hasMessages(0)))
    {
      localCameraUi.cameraController.switchCamera();
      // Flip direction follows the camera that is now active; the pivot is the view centre.
      Animation localAnimation = new FlipAnimation(localCameraUi.cameraController.isFrontCamera() ? -180.0F : 180.0F, localCameraUi.switchCameraView.getWidth() / 2, localCameraUi.switchCameraView.getHeight() / 2, -localCameraUi.switchCameraView.getWidth());
      localAnimation.setDuration(360L);
      localAnimation.setInterpolator(new LinearInterpolator());
      localCameraUi.switchCameraView.startAnimation(localAnimation);
      // The announcement needs the activity, so it is skipped when that is null.
      if (localCameraUi.activity != null) {
        AccessibilityAnnouncer.announceButtonEvent(localCameraUi.activity, localCameraUi.switchCameraButton, localCameraUi.stringResources.getString(localCameraUi.cameraController.isFrontCamera() ? R.string.switched_to_front_camera : R.string.switched_to_back_camera));
      }
    }
  }
}
