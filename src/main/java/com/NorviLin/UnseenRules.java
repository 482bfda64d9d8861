/*
 * A static rule checked per message: a row counts only when it carries a payment transaction whose
 * type is received or request received.
 */
package com.NorviLin;

import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.protocol.Message2;

/** Which of the user's own message rows still count as unseen in a chat. */
public final class UnseenRules {
    private UnseenRules() {
    }

    /** Payment rows are stored under the user's key, but money or a request received is news. */
    public static boolean countsAsUnseen(Message2 message) {
        PaymentTransaction transaction = message.paymentTransaction;
        // A message without a payment transaction never counts, so the user's ordinary messages
        // are never treated as unseen.
        return transaction != null && (transaction.type == PaymentTransaction.TYPE_RECEIVED || transaction.type == PaymentTransaction.TYPE_REQUEST_RECEIVED);
    }
}
