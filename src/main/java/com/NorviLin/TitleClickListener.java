/*
 * Routes a click on the action-bar title area to onTitleClicked, which resets the pages.
 */
package com.NorviLin;

import android.view.View;

final class TitleClickListener implements View.OnClickListener {
   private final MediaViewActivity activity;

   TitleClickListener(MediaViewActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.onTitleClicked();
   }
}
