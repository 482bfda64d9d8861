/*
 * Forwards a dialog button press to the payment activity's onAcknowledgeClicked; the dialog and
 * the index of the pressed button are ignored.
 */
package com.NorviLin.payments.ui;

import android.content.DialogInterface;

final class IndiaUpiPaymentAcknowledgeClickListener implements DialogInterface.OnClickListener {
   private final IndiaUpiPaymentActivity activity;

   IndiaUpiPaymentAcknowledgeClickListener(IndiaUpiPaymentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.onAcknowledgeClicked();
   }
}
