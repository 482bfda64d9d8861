/*
 * Forwards a view tap to the retry activity's retryLinking, passing the bank account captured at
 * construction, so each listener instance always retries the same fixed account.
 */
package com.NorviLin.payments.ui;

import android.view.View;

import com.NorviLin.payments.BankAccount;

final class IndiaUpiBankLinkingRetryClickListener implements View.OnClickListener {
   private final IndiaUpiBankAccountLinkingRetryActivity activity;
   private final BankAccount account;

   IndiaUpiBankLinkingRetryClickListener(IndiaUpiBankAccountLinkingRetryActivity activity, BankAccount account) {
      this.activity = activity;
      this.account = account;
   }

   @Override
   public final void onClick(View view) {
      this.activity.retryLinking(this.account);
   }
}
