/*
 * Refreshes the contact-store entry for the chat of a payment message that sendPayment just
 * stored. run passes the content resolver and the jid's raw string to updateContact on the AppInfo
 * executor.
 */
package com.NorviLin.payments;

import android.content.ContentResolver;

import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Preconditions;

final class SendPaymentSyncTask implements Runnable {

    private final PaymentsActionManager paymentsActionManager;
    private final ContentResolver contentResolver;
    private final Message2 message;

    SendPaymentSyncTask(PaymentsActionManager paymentActions, ContentResolver contentResolver, Message2 message) {
        this.paymentsActionManager = paymentActions;
        this.contentResolver = contentResolver;
        this.message = message;
    }

    @Override
    public final void run()
    {
        PaymentsActionManager manager = this.paymentsActionManager;
        ContentResolver resolver = this.contentResolver;
        Message2 message = this.message;
        // sendPayment already returned status 2 for a null or empty jid, so checkNotNull is not
        // expected to throw here.
        manager.transactionStore.updateContact(
                resolver,
                Preconditions.checkNotNull(message.key.jid).rawString
        );
    }
}
