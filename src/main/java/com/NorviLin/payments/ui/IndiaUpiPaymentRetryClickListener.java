/*
 * Forwards a dialog button press to the payment activity's onRetryClicked, ignoring which dialog
 * and which button raised it.
 */
package com.NorviLin.payments.ui;

import android.content.DialogInterface;

final class IndiaUpiPaymentRetryClickListener implements DialogInterface.OnClickListener {
   private final IndiaUpiPaymentActivity activity;

   IndiaUpiPaymentRetryClickListener(IndiaUpiPaymentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.onRetryClicked();
   }
}
