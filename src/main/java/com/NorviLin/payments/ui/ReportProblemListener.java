/*
 * Captures a transaction and its payment method when built and forwards both to the details
 * screen's reportProblem on click, so every click passes the same two references.
 */
package com.NorviLin.payments.ui;

import android.view.View;

import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.data.payments.PaymentTransaction;

/** Opens the problem report for the transaction. */
final class ReportProblemListener implements View.OnClickListener {
    private final PaymentTransactionDetailsActivity activity;
    private final PaymentTransaction transaction;
    private final PaymentMethod bankAccount;

    ReportProblemListener(PaymentTransactionDetailsActivity activity, PaymentTransaction transaction, PaymentMethod bankAccount) {
        this.activity = activity;
        this.transaction = transaction;
        this.bankAccount = bankAccount;
    }

    @Override
    public void onClick(View view) {
        activity.reportProblem(transaction, bankAccount);
    }
}
