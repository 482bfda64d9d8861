package com.NorviLin.camera;

import android.view.View;

/**
 * Posted to hide the focus indicator (View.GONE), so it also stops taking layout space.
 */
final class HideFocusRunnable
  implements Runnable
{
  private final FocusView focusView;
  
  HideFocusRunnable(FocusView paramFocusView)
  {
    this.focusView = paramFocusView;
  }
  
  @Override
  public final void run()
  {
    this.focusView.setVisibility(View.GONE);
  }
}
