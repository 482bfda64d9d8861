package com.NorviLin.camera;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Recomputes control and bottom bar visibility after each layout, since it depends on preview size
 * and state.
 */
final class ControlsLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  private final CameraUi cameraUi;
  
  ControlsLayoutListener(CameraUi paramCameraUi)
  {
    this.cameraUi = paramCameraUi;
  }
  
  @Override
  public final void onGlobalLayout()
  {
    CameraUi localCameraUi1 = this.cameraUi;
    // Controls show in portrait when allowed, or in any state other than 4; they hide only in
    // state 4 when not shown in portrait.
    if (((localCameraUi1.previewContainer.getWidth() <= localCameraUi1.previewContainer.getHeight()) && (localCameraUi1.allowPortraitControls)) || (localCameraUi1.state.value != 4))
    {
      if (localCameraUi1.controlsView.getVisibility() != 0) {
        localCameraUi1.controlsView.setVisibility(View.VISIBLE);
      }
    }
    else if (localCameraUi1.controlsView.getVisibility() != 8) {
      localCameraUi1.controlsView.setVisibility(View.GONE);
    }
    // The bottom bar needs portrait, an idle camera and a ready preview.
    if ((localCameraUi1.previewContainer.getWidth() <= localCameraUi1.previewContainer.getHeight()) && (!localCameraUi1.cameraController.isBusy()) && (localCameraUi1.previewReady))
    {
      localCameraUi1.bottomBar.setVisibility(View.VISIBLE);
      return;
    }
    localCameraUi1.bottomBar.setVisibility(View.GONE);
  }
}
