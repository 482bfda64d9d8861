/*
 * Forwards a dialog button press to the payment activity's onDismissClicked, passing the dialog on
 * so the activity can act on it; the button index is ignored.
 */
package com.NorviLin.payments.ui;

import android.content.DialogInterface;

final class IndiaUpiPaymentDismissClickListener implements DialogInterface.OnClickListener {
   private final IndiaUpiPaymentActivity activity;

   IndiaUpiPaymentDismissClickListener(IndiaUpiPaymentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.onDismissClicked(dialog);
   }
}
