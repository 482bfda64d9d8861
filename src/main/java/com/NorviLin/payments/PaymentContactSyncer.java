/*
 * Takes a list of transaction ids and looks each one up in PaymentTransactionStore. For each
 * transaction it works out, with AppConfig2.isMe, which side is not the current user. It then asks
 * ContactStore to refresh that jid through the ContentResolver. The singleton takes its stores and
 * the resolver from the app component on first use, so AppComponent.instance must be set by then.
 */
package com.NorviLin.payments;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.NorviLin.AppConfig2;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.data.payments.PaymentTransactionStore;

import java.util.List;

/** Refreshes the contacts on the other side of stored transactions. Runs off the main thread. */
public final class PaymentContactSyncer {
    private static volatile PaymentContactSyncer instance;
    private final PaymentTransactionStore transactionStore;
    private final ContactStore contactStore;
    private final AppConfig2 me;
    private final ContentResolver contentResolver;

    private PaymentContactSyncer(PaymentTransactionStore transactionStore, ContactStore contactStore, AppConfig2 me, ContentResolver contentResolver) {
        this.transactionStore = transactionStore;
        this.contactStore = contactStore;
        this.me = me;
        this.contentResolver = contentResolver;
    }

    public static PaymentContactSyncer getInstance() {
        if (instance == null) {
            synchronized (PaymentContactSyncer.class) {
                if (instance == null) {
                    instance = new PaymentContactSyncer(PaymentTransactionStore.getInstance(), ContactStore.getInstance(),
                            AppConfig2.getInstance(), AppComponent.instance.context.getContentResolver());
                }
            }
        }
        return instance;
    }

    public void sync(List<String> transactionIds) {
        for (String id : transactionIds) {
            // A null id, or an id the store has no transaction for, is skipped, so one bad entry
            // does not stop the rest of the list.
            PaymentTransaction transaction = id == null ? null : transactionStore.getTransaction(null, id);
            if (transaction == null) {
                continue;
            }
            // If the user sent the transaction, the peer is the receiver; otherwise it is the
            // sender. For example, a request from A to me yields A.
            String peer = me.isMe(transaction.senderJid) ? transaction.receiverJid : transaction.senderJid;
            // A null or empty peer jid is never passed to ContactStore.
            if (!TextUtils.isEmpty(peer)) {
                contactStore.updateContact(contentResolver, peer);
            }
        }
    }
}
