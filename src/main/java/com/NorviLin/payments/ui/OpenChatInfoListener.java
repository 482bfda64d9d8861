/*
 * Holds the details screen and a chat entry fixed at construction, and on click opens that entry's
 * contact info with the screen as the host activity.
 */
package com.NorviLin.payments.ui;

import android.view.View;

import com.NorviLin.ContactInfo;
import com.NorviLin.data.ChatEntry2;

/** Opens the counterparty's contact info. */
final class OpenChatInfoListener implements View.OnClickListener {
    private final PaymentTransactionDetailsActivity activity;
    private final ChatEntry2 contact;

    OpenChatInfoListener(PaymentTransactionDetailsActivity activity, ChatEntry2 contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        ContactInfo.open(contact, activity);
    }
}
