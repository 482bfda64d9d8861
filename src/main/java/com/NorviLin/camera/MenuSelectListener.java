/*
 * Menu handler that, for the select-multiple item, calls setSelectMode with the fragment's current
 * selectMode and consumes the click. Any other item returns false and stays unconsumed.
 */
package com.NorviLin.camera;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.NorviLin.R;

final class MenuSelectListener
  implements Toolbar.OnMenuItemClickListener
{
  private final CameraMediaPickerFragment fragment;
  
  MenuSelectListener(CameraMediaPickerFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final boolean onMenuItemClick(MenuItem item)
  {
    CameraMediaPickerFragment picker = this.fragment;
    if (item.getItemId() == R.id.menuitem_select_multiple)
    {
      picker.setSelectMode(picker.selectMode);
      return true;
    }
    return false;
  }
}
