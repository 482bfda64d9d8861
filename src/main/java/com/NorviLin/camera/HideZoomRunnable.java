package com.NorviLin.camera;

import android.view.View;

/**
 * Posted to hide the zoom indicator (View.GONE).
 */
final class HideZoomRunnable
  implements Runnable
{
  private final ZoomView zoomView;
  
  HideZoomRunnable(ZoomView zoomView)
  {
    this.zoomView = zoomView;
  }
  
  @Override
  public final void run()
  {
    this.zoomView.setVisibility(View.GONE);
  }
}
