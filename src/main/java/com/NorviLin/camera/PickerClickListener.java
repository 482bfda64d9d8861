package com.NorviLin.camera;

import android.view.View;

/**
 * Forwards picker clicks to the camera UI when the fragment has one.
 */
final class PickerClickListener
  implements View.OnClickListener
{
  private final CameraMediaPickerFragment fragment;
  
  PickerClickListener(CameraMediaPickerFragment paramCameraMediaPickerFragment)
  {
    this.fragment = paramCameraMediaPickerFragment;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    CameraUi localCameraUi = this.fragment.getCameraUi();
    // The camera UI can be null, in which case the click is ignored.
    if (localCameraUi != null) {
      localCameraUi.onPickerClick();
    }
  }
}
