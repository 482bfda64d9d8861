/*
 * When a dialog is cancelled, removes dialog id 11 from the payment activity through
 * ActivityDialogs; the cancelled dialog passed in is not used.
 */
package com.NorviLin.payments.ui;

import android.content.DialogInterface;

import com.NorviLin.ActivityDialogs;

final class IndiaUpiPaymentCancelDialog11Listener implements DialogInterface.OnCancelListener {
   private final IndiaUpiPaymentActivity activity;

   IndiaUpiPaymentCancelDialog11Listener(IndiaUpiPaymentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      ActivityDialogs.removeDialog(this.activity, 11);
   }
}
