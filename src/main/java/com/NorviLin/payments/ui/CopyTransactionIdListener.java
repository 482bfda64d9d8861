/*
 * Holds the details screen and one transaction id, and on a long click passes the id to the
 * screen's copyToClipboard, whose boolean result tells Android whether the long click was
 * consumed.
 */
package com.NorviLin.payments.ui;

import android.view.View;

/** Long click on the bank transaction id copies it. */
final class CopyTransactionIdListener implements View.OnLongClickListener {
    private final PaymentTransactionDetailsActivity activity;
    private final String transactionId;

    CopyTransactionIdListener(PaymentTransactionDetailsActivity activity, String transactionId) {
        this.activity = activity;
        this.transactionId = transactionId;
    }

    @Override
    public boolean onLongClick(View view) {
        return activity.copyToClipboard(transactionId);
    }
}
