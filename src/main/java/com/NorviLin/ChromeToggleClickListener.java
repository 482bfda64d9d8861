/*
 * Click handler that flips the chrome visibility, system UI flags included; setChromeVisible
 * ignores the flip during a controller transition.
 */
package com.NorviLin;

import android.view.View;

final class ChromeToggleClickListener implements View.OnClickListener {
   private final MediaView mediaView;

   ChromeToggleClickListener(MediaView mediaView) {
      this.mediaView = mediaView;
   }

   @Override
   public final void onClick(View view) {
      MediaViewActivity activity = this.mediaView;
      activity.setChromeVisible(activity.chromeVisible ^ true, true);
   }
}
