/*
 * Forwards a dialog button press to the payment activity's onCancelPaymentClicked, ignoring which
 * dialog and which button raised it.
 */
package com.NorviLin.payments.ui;

import android.content.DialogInterface;

final class IndiaUpiPaymentCancelClickListener implements DialogInterface.OnClickListener {
   private final IndiaUpiPaymentActivity activity;

   IndiaUpiPaymentCancelClickListener(IndiaUpiPaymentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.onCancelPaymentClicked();
   }
}
