/*
 * On a dialog button press, removes dialog id 21 from the launcher activity through
 * ActivityDialogs and then finishes that activity; the dialog is removed first, while the activity
 * is still running, and the button index is ignored.
 */
package com.NorviLin.payments.ui;

import android.content.DialogInterface;

import com.NorviLin.ActivityDialogs;

final class IndiaUpiPaymentLauncherFinishDialogListener implements DialogInterface.OnClickListener {
   private final IndiaUpiPaymentLauncherActivity activity;

   IndiaUpiPaymentLauncherFinishDialogListener(IndiaUpiPaymentLauncherActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      IndiaUpiPaymentLauncherActivity launcherActivity = this.activity;
      ActivityDialogs.removeDialog(launcherActivity, 21);
      launcherActivity.finish();
   }
}
