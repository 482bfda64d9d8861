/*
 * Pairs a payment step with a string key in two public final fields that are set once in the
 * constructor.
 */
package com.NorviLin.payments.ui;

public final class IndiaUpiPaymentStepHolder {
   public final String key;
   public final IndiaUpiPaymentActivity.PaymentStep step;

   IndiaUpiPaymentStepHolder(IndiaUpiPaymentActivity.PaymentStep step, String key) {
      this.step = step;
      this.key = key;
   }
}
