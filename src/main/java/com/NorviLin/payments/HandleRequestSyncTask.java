/*
 * Refreshes the contact-store entry for the chat of a payment-request message that was just
 * stored. run passes the content resolver and the message jid's raw string to updateContact.
 * handlePaymentRequest queues this on the AppInfo executor only after insertMessage succeeded.
 */
package com.NorviLin.payments;

import android.content.ContentResolver;

import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Preconditions;

final class HandleRequestSyncTask implements Runnable {

    private final PaymentsActionManager paymentsActionManager;
    private final ContentResolver contentResolver;
    private final Message2 message;

    HandleRequestSyncTask(PaymentsActionManager paymentActions, ContentResolver contentResolver, Message2 message) {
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
        // checkNotNull throws when the key has no jid. cancelPaymentRequest rules out a null or
        // empty jid before this task is queued.
        manager.transactionStore.updateContact(
                resolver,
                Preconditions.checkNotNull(message.key.jid).rawString
        );
    }
}
