/*
 * Forwards a dialog button press to the payment activity's onDialogDismissClicked, passing the
 * dialog on so the activity can act on it; the button index is ignored.
 */
package com.NorviLin.payments.ui;

import android.content.DialogInterface;

final class IndiaUpiPaymentDialogDismissListener implements DialogInterface.OnClickListener {
   private final IndiaUpiPaymentActivity activity;

   IndiaUpiPaymentDialogDismissListener(IndiaUpiPaymentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.onDialogDismissClicked(dialog);
   }
}
