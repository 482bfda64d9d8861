/*
 * Menu handler that puts the fragment into select mode when the select-multiple item is clicked
 * and reports the click consumed. Any other item returns false and stays unconsumed.
 */
package com.NorviLin.camera;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.NorviLin.R;

final class MenuSelectMultipleListener
  implements Toolbar.OnMenuItemClickListener
{
  private final CameraMediaPickerFragment fragment;
  
  MenuSelectMultipleListener(CameraMediaPickerFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final boolean onMenuItemClick(MenuItem item)
  {
    CameraMediaPickerFragment pickerFragment = this.fragment;
    if (item.getItemId() == R.id.menuitem_select_multiple)
    {
      pickerFragment.enterSelectMode();
      return true;
    }
    return false;
  }
}
