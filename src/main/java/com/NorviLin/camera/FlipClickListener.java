/*
 * Switches between cameras on click, plays a flip animation on the switch icon and announces the
 * new camera for accessibility. Clicks are ignored while the camera is busy or message 0 is
 * pending on the handler, the same guard FlashClickListener uses.
 */
package com.NorviLin.camera;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.NorviLin.R;
import com.lanvedor.util.AccessibilityAnnouncer;
import com.lanvedor.util.FlipAnimation;

final class FlipClickListener
  implements View.OnClickListener
{
  private final CameraUi cameraUi;
  
  FlipClickListener(CameraUi cameraUi)
  {
    this.cameraUi = cameraUi;
  }
  
  @Override
  public final void onClick(View view)
  {
    CameraUi ui = this.cameraUi;
    if ((!ui.cameraController.isBusy()) && (!ui.handler.hasMessages(0)))
    {
      ui.cameraController.switchCamera();
      // isFrontCamera is read after switchCamera, so the angle follows the new camera: -180 when
      // it is now the front camera, 180 when it is the back one.
      Animation flip = new FlipAnimation(ui.cameraController.isFrontCamera() ? -180.0F : 180.0F, ui.switchCameraView.getWidth() / 2, ui.switchCameraView.getHeight() / 2, -ui.switchCameraView.getWidth());
      flip.setDuration(360L);
      flip.setInterpolator(new LinearInterpolator());
      ui.switchCameraView.startAnimation(flip);
      // The announcement needs an activity, so it is skipped when none is attached.
      if (ui.activity != null) {
        AccessibilityAnnouncer.announceButtonEvent(ui.activity, ui.switchCameraButton, ui.stringResources.getString(ui.cameraController.isFrontCamera() ? R.string.switched_to_front_camera : R.string.switched_to_back_camera));
      }
    }
  }
}
