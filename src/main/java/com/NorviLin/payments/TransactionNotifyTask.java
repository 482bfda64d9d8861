/*
 * Builds and posts one notification for a transaction. PaymentMessageFormatter supplies the title
 * and text. PaymentsManager's account helper picks the country's details screen.
 * TransactionNotifier supplies the context, channel and manager.
 */
package com.NorviLin.payments;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.MessageKeys;
import com.NorviLin.payments.messages.PaymentMessageFormatter;

/** Shows the transaction's counterparty and new status, opening its details; a status without a label shows nothing. */
final class TransactionNotifyTask implements Runnable {
    private final TransactionNotifier notifier;
    private final PaymentTransaction transaction;

    TransactionNotifyTask(TransactionNotifier notifier, PaymentTransaction transaction) {
        this.notifier = notifier;
        this.transaction = transaction;
    }

    @Override
    public void run() {
        PaymentMessageFormatter formatter = PaymentMessageFormatter.getInstance();
        String status = formatter.getStatusLabel(this.transaction);
        if (TextUtils.isEmpty(status)) {
            return;
        }
        // The Builder constructor that takes a channel exists only from Android O; older versions
        // take the context alone.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this.notifier.context, TransactionNotifier.CHANNEL) : new Notification.Builder(this.notifier.context);
        // A tap opens the transaction's details as a task of its own, whose back leads to the history.
        Intent details = new Intent(this.notifier.context, PaymentsManager.getInstance().getAccountHelper().getPaymentTransactionDetailByCountry())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_transaction_id", this.transaction.transactionId);
        // The message key lets the details screen find the related chat message. An empty
        // messageJid becomes a null jid instead of being resolved.
        MessageKeys.writeToIntent(details, new Message2.MessageKey(TextUtils.isEmpty(this.transaction.messageJid) ? null
                : JidResolver.getInstance().resolve(this.transaction.messageJid), this.transaction.messageFromMe, this.transaction.messageId));
        // The request code is the hash of the id's string, so each transaction gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras when the same transaction
        // notifies again.
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(formatter.getCounterpartyName(this.transaction))
                .setContentText(status).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this.notifier.context, String.valueOf(this.transaction.transactionId).hashCode(), details, PendingIntent.FLAG_UPDATE_CURRENT));
        // Uses the same hash under the payments tag, so a later status for the same transaction
        // replaces its notification. For example, pending then success leaves one entry.
        this.notifier.getManager().notify(TransactionNotifier.CHANNEL, String.valueOf(this.transaction.transactionId).hashCode(), builder.build());
    }
}
