/*
 * Unlike OpenChatInfoListener, it holds only a payment handle string and leaves the lookup to the
 * details screen's viewContactInfo, called again on every click.
 */
package com.NorviLin.payments.ui;

import android.view.View;

/** Looks up a bare payment handle and opens what it belongs to. */
final class OpenContactInfoListener implements View.OnClickListener {
    private final PaymentTransactionDetailsActivity activity;
    private final String paymentHandle;

    OpenContactInfoListener(PaymentTransactionDetailsActivity activity, String paymentHandle) {
        this.activity = activity;
        this.paymentHandle = paymentHandle;
    }

    @Override
    public void onClick(View view) {
        activity.viewContactInfo(paymentHandle);
    }
}
