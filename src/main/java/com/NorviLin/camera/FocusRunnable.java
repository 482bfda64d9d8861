package com.NorviLin.camera;

import android.view.View;
import android.graphics.RectF;

/**
 * Shows the focus square centred on the tap point, converted to parent coordinates.
 */
public final class FocusRunnable
  implements Runnable
{
  private final CameraCallback callback;
  private final float x;
  private final float y;
  
  public FocusRunnable(CameraCallback paramCameraCallback, float paramFloat1, float paramFloat2)
  {
    this.callback = paramCameraCallback;
    this.x = paramFloat1;
    this.y = paramFloat2;
  }
  
  @Override
  public final void run()
  {
    CameraCallback localCameraCallback = this.callback;
    float f1 = this.x;
    float f2 = this.y;
    FocusView localFocusView = localCameraCallback.owner.focusView;
    // Tap coordinates are relative to the preview container, so its offset is added.
    f1 += localCameraCallback.owner.previewContainer.getLeft();
    f2 += localCameraCallback.owner.previewContainer.getTop();
    localFocusView.rect = new RectF(f1 - localFocusView.size / 2.0F, f2 - localFocusView.size / 2.0F, f1 + localFocusView.size / 2.0F, f2 + localFocusView.size / 2.0F);
    // Cleared so the square draws as pending until a result arrives.
    localFocusView.focusResult = null;
    localFocusView.setVisibility(View.VISIBLE);
    localFocusView.invalidate();
    // Cancels a pending hide from an earlier focus so the new square stays visible.
    localFocusView.removeCallbacks(localFocusView.hideRunnable);
  }
}
