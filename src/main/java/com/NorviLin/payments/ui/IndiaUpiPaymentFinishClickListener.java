/*
 * Forwards a dialog button press to the payment activity's onFinishClicked, ignoring which dialog
 * and which button raised it.
 */
package com.NorviLin.payments.ui;

import android.content.DialogInterface;

final class IndiaUpiPaymentFinishClickListener implements DialogInterface.OnClickListener {
   private final IndiaUpiPaymentActivity activity;

   IndiaUpiPaymentFinishClickListener(IndiaUpiPaymentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.onFinishClicked();
   }
}
