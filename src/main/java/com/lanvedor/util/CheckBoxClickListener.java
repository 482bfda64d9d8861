/*
 * Dialog button listener that passes the check box's current state to the callback when the button
 * is pressed.
 */
package com.lanvedor.util;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class CheckBoxClickListener implements DialogInterface.OnClickListener {
   private final DialogHelper.CheckBoxDialogCallback callback;
   private final CheckBox checkBox;

   CheckBoxClickListener(DialogHelper.CheckBoxDialogCallback callback, CheckBox checkBox) {
      this.callback = callback;
      this.checkBox = checkBox;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The which argument is ignored, so every button using this listener reports false plus the
      // checked state.
      this.callback.onResult(false, this.checkBox.isChecked());
   }
}
