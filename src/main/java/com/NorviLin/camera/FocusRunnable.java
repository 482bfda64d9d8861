/*
 * Places the focus indicator as a square of side focusView.size centered on the tap point. It also
 * clears any earlier result, shows the indicator and cancels a pending hide.
 */
package com.NorviLin.camera;

import android.view.View;
import android.graphics.RectF;

public final class FocusRunnable
  implements Runnable
{
  private final CameraCallback callback;
  private final float x;
  private final float y;
  
  public FocusRunnable(CameraCallback callback, float x, float y)
  {
    this.callback = callback;
    this.x = x;
    this.y = y;
  }
  
  @Override
  public final void run()
  {
    CameraCallback cameraCallback = this.callback;
    float centerX = this.x;
    float centerY = this.y;
    FocusView focusView = cameraCallback.owner.focusView;
    // Tap coordinates are relative to the preview container, so its left and top offsets are
    // added: a tap at (100, 200) in a container at (0, 80) centers at (100, 280).
    centerX += cameraCallback.owner.previewContainer.getLeft();
    centerY += cameraCallback.owner.previewContainer.getTop();
    focusView.rect = new RectF(centerX - focusView.size / 2.0F, centerY - focusView.size / 2.0F, centerX + focusView.size / 2.0F, centerY + focusView.size / 2.0F);
    focusView.focusResult = null;
    focusView.setVisibility(View.VISIBLE);
    focusView.invalidate();
    // Stops a hide that an earlier focus result scheduled from hiding this new indicator.
    focusView.removeCallbacks(focusView.hideRunnable);
  }
}
