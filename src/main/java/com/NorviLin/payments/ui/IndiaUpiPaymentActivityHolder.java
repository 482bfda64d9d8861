/*
 * Wraps one payment activity in a public final field set once.
 */
package com.NorviLin.payments.ui;

public final class IndiaUpiPaymentActivityHolder {
   public final IndiaUpiPaymentActivity activity;

   IndiaUpiPaymentActivityHolder(IndiaUpiPaymentActivity activity) {
      this.activity = activity;
   }
}
