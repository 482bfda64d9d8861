/*
 * Forwards a tap on a view to the linking confirmation activity's onConfirmClicked, holding that
 * activity so the callback can reach it.
 */
package com.NorviLin.payments.ui;

import android.view.View;

final class BankLinkingConfirmationClickListener implements View.OnClickListener {
   private final IndiaUpiBankAccountLinkingConfirmationActivity activity;

   BankLinkingConfirmationClickListener(IndiaUpiBankAccountLinkingConfirmationActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.onConfirmClicked();
   }
}
