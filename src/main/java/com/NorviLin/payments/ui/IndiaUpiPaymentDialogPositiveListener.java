/*
 * Forwards a dialog button press to the payment activity's onDialogPositiveClicked, passing the
 * dialog itself along; the index of the pressed button is ignored.
 */
package com.NorviLin.payments.ui;

import android.content.DialogInterface;

final class IndiaUpiPaymentDialogPositiveListener implements DialogInterface.OnClickListener {
   private final IndiaUpiPaymentActivity activity;

   IndiaUpiPaymentDialogPositiveListener(IndiaUpiPaymentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.onDialogPositiveClicked(dialog);
   }
}
