/*
 * Click handler that takes the media picker fragment out of select mode.
 */
package com.NorviLin.camera;

import android.view.View;

final class CancelClickListener
  implements View.OnClickListener
{
  private final CameraMediaPickerFragment fragment;
  
  CancelClickListener(CameraMediaPickerFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    this.fragment.exitSelectMode();
  }
}
