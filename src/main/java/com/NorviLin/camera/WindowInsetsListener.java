/*
 * Records the system window insets in the activity's contentInsets and raises the bottom sheet's
 * peek height by the bottom inset. The insets are returned unchanged.
 */
package com.NorviLin.camera;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

import com.NorviLin.R;

final class WindowInsetsListener
  implements OnApplyWindowInsetsListener
{
  private final CameraActivity activity;
  
  WindowInsetsListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
  {
    CameraActivity cameraActivity = this.activity;
    cameraActivity.contentInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    // The view parameter is reused to hold the bottom sheet. If the layout has none, only the
    // insets are recorded.
    view = cameraActivity.findViewById(R.id.bottom_sheet);
    if (view != null)
    {
      int i = cameraActivity.contentInsets.bottom;
      int j = cameraActivity.getResources().getDimensionPixelSize(R.dimen.camera_gallery_peek_height);
      // Peek height is the base dimension plus the bottom inset: 120 px plus a 48 px bottom inset
      // gives 168 px, so the peeking part stays above the system bar.
      BottomSheetBehavior.from(view).setPeekHeight(j + i);
    }
    return insets;
  }
}
