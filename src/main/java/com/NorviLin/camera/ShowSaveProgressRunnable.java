/*
 * Looks up the capture owner's save_progress view and makes it visible. The lookup happens when
 * the runnable runs, not when it is built.
 */
package com.NorviLin.camera;

import android.view.View;
import com.NorviLin.R;

/**
 * Shows the save progress indicator.
 */
final class ShowSaveProgressRunnable
  implements Runnable
{
  private final CaptureCallback callback;
  
  ShowSaveProgressRunnable(CaptureCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void run()
  {
    this.callback.owner.findView(R.id.save_progress).setVisibility(View.VISIBLE);
  }
}
