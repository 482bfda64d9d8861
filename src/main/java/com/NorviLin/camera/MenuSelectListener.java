package com.NorviLin.camera;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.NorviLin.R;

/**
 * Toolbar handler for the select-multiple item that reapplies the fragment's current selectMode.
 */
final class MenuSelectListener
  implements Toolbar.OnMenuItemClickListener
{
  private final CameraMediaPickerFragment fragment;
  
  MenuSelectListener(CameraMediaPickerFragment paramCameraMediaPickerFragment)
  {
    this.fragment = paramCameraMediaPickerFragment;
  }
  
  @Override
  public final boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    CameraMediaPickerFragment localCameraMediaPickerFragment = this.fragment;
    if (paramMenuItem.getItemId() == R.id.menuitem_select_multiple)
    {
      // Passes the existing selectMode back in rather than a new value.
      localCameraMediaPickerFragment.setSelectMode(localCameraMediaPickerFragment.selectMode);
      return true;
    }
    return false;
  }
}
