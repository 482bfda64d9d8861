/*
 * Forwards a click to the fragment's CameraUi through onPickerClick. When the fragment has no
 * CameraUi, the click is dropped.
 */
package com.NorviLin.camera;

import android.view.View;

final class PickerClickListener
  implements View.OnClickListener
{
  private final CameraMediaPickerFragment fragment;
  
  PickerClickListener(CameraMediaPickerFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onClick(View v)
  {
    CameraUi cameraUi = this.fragment.getCameraUi();
    if (cameraUi != null) {
      cameraUi.onPickerClick();
    }
  }
}
