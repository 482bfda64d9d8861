package com.NorviLin.camera;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.NorviLin.R;

/**
 * Toolbar handler that enters multi-select mode from the select-multiple menu item.
 */
final class MenuSelectMultipleListener
  implements Toolbar.OnMenuItemClickListener
{
  private final CameraMediaPickerFragment fragment;
  
  MenuSelectMultipleListener(CameraMediaPickerFragment paramCameraMediaPickerFragment)
  {
    this.fragment = paramCameraMediaPickerFragment;
  }
  
  @Override
  public final boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    CameraMediaPickerFragment localCameraMediaPickerFragment = this.fragment;
    // Other items return false so the toolbar passes them on.
    if (paramMenuItem.getItemId() == R.id.menuitem_select_multiple)
    {
      localCameraMediaPickerFragment.enterSelectMode();
      return true;
    }
    return false;
  }
}
