package com.NorviLin.camera;

import android.view.View;

/**
 * Posted to hide the focus indicator (View.GONE), so it also stops taking layout space.
 */
final class HideFocusRunnable
  implements Runnable
{
  private final FocusView focusView;
  
  HideFocusRunnable(FocusView focusView)
  {
    this.focusView = focusView;
  }
  
  @Override
  public final void run()
  {
    this.focusView.setVisibility(View.GONE);
  }
}
