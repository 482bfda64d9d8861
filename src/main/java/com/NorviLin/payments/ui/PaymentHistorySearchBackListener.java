/*
 * Holds the history screen and, on click, calls closeSearch(true) on its searchBar field; it keeps
 * no state of its own.
 */
package com.NorviLin.payments.ui;

import android.view.View;

/** The search bar's back arrow on payment history: closes the search and clears its query. */
final class PaymentHistorySearchBackListener implements View.OnClickListener {
    private final PaymentTransactionHistoryActivity activity;

    PaymentHistorySearchBackListener(PaymentTransactionHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.searchBar.closeSearch(true);
    }
}
