package com.NorviLin.payments;

import android.app.Notification;
import android.os.Build;
import android.text.TextUtils;

import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.payments.messages.PaymentMessageFormatter;

/** Shows the transaction's counterparty and new status; a status without a label shows nothing. */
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
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this.notifier.context, TransactionNotifier.CHANNEL) : new Notification.Builder(this.notifier.context);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(formatter.getStatusText(this.transaction))
                .setContentText(status).setAutoCancel(true);
        this.notifier.getManager().notify(TransactionNotifier.CHANNEL, String.valueOf(this.transaction.transactionId).hashCode(), builder.build());
    }
}
