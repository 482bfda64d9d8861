/*
 * On each global layout pass, shows or hides the controls view and the bottom bar based on the
 * preview's shape, the UI state and camera readiness.
 */
package com.NorviLin.camera;

import android.view.View;
import android.view.ViewTreeObserver;

final class ControlsLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  private final CameraUi cameraUi;
  
  ControlsLayoutListener(CameraUi cameraUi)
  {
    this.cameraUi = cameraUi;
  }
  
  @Override
  public final void onGlobalLayout()
  {
    CameraUi ui = this.cameraUi;
    // Controls show whenever the state value is not 4. In state 4 they show only when portrait
    // controls are allowed and the preview is no wider than it is tall.
    if (((ui.previewContainer.getWidth() <= ui.previewContainer.getHeight()) && (ui.allowPortraitControls)) || (ui.state.value != 4))
    {
      if (ui.controlsView.getVisibility() != 0) {
        ui.controlsView.setVisibility(View.VISIBLE);
      }
    }
    else if (ui.controlsView.getVisibility() != 8) {
      ui.controlsView.setVisibility(View.GONE);
    }
    // The bottom bar needs a square or portrait preview, an idle camera and a ready preview; if
    // any one is missing, it is hidden.
    if ((ui.previewContainer.getWidth() <= ui.previewContainer.getHeight()) && (!ui.cameraController.isBusy()) && (ui.previewReady))
    {
      ui.bottomBar.setVisibility(View.VISIBLE);
      return;
    }
    ui.bottomBar.setVisibility(View.GONE);
  }
}
