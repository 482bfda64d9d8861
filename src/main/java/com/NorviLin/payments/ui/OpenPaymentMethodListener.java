/*
 * Binds one payment method, fixed at construction, to a click that passes it to the details
 * screen's openAccountDetails, which decides what to show.
 */
package com.NorviLin.payments.ui;

import android.view.View;

import com.NorviLin.data.payments.PaymentMethod;

/** Opens the account details of the transaction's payment method. */
final class OpenPaymentMethodListener implements View.OnClickListener {
    private final PaymentTransactionDetailsActivity activity;
    private final PaymentMethod bankAccount;

    OpenPaymentMethodListener(PaymentTransactionDetailsActivity activity, PaymentMethod bankAccount) {
        this.activity = activity;
        this.bankAccount = bankAccount;
    }

    @Override
    public void onClick(View view) {
        activity.openAccountDetails(bankAccount);
    }
}
