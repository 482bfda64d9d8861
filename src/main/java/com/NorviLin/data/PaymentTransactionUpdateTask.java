/*
 * Applies an incoming payment transaction to the message with a given key. When the stored message
 * already has a transaction, that old transaction must pass shouldUpdate and the id check. It is
 * then updated in place, saved through the payment request store, and on a status change may add a
 * status-change message to the chat before observers are notified. When no stored transaction
 * exists but the incoming one has an id, a fresh message object carries it to observers. Unless
 * one of the two checks returns early, handlePaymentRequestFulfilled runs last.
 */
package com.NorviLin.data;

import android.text.TextUtils;

import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.MessageFactory;
import com.NorviLin.protocol.media.PaymentStatusMessage;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

import java.util.Arrays;

final class PaymentTransactionUpdateTask implements Runnable {

    private final MessageStore messageStore;
    private final MessageKey key;
    private final PaymentTransaction transaction;

    PaymentTransactionUpdateTask(MessageStore messageStore, MessageKey key, PaymentTransaction transaction) {
        this.messageStore = messageStore;
        this.key = key;
        this.transaction = transaction;
    }

    @Override
    public final void run() {
        MessageStore messageStore = this.messageStore;
        MessageKey messageKey = this.key;
        PaymentTransaction paymentTransaction = this.transaction;
        // May be null. When a message is found, its transaction id is passed to
        // updatePaymentTransactionId before any check below, so that call happens even when the
        // update is then rejected.
        Message2 message = messageStore.getMessageByKey(messageKey);
        PaymentTransaction oldTransaction;
        if (message != null) {
            messageStore.updatePaymentTransactionId(message, paymentTransaction.transactionId, true);
            oldTransaction = message.paymentTransaction;
        } else {
            oldTransaction = null;
        }
        if (oldTransaction != null) {
            // Status and metadata are saved before update() overwrites them. They feed the
            // request-store call, the status-change test and the status history text.
            int oldStatus = oldTransaction.status;
            String oldMetadata = oldTransaction.metadata;
            // When the incoming transaction has no request details, its status code counts as 0.
            if (!oldTransaction.shouldUpdate(paymentTransaction.status, paymentTransaction.timestamp,
                    paymentTransaction.requestDetails != null ? paymentTransaction.requestDetails.getStatusCode() : 0)) {
                Log.i("msgstore/updateMessagePaymentTransaction/PAY nochange: old status: " + oldTransaction.status
                        + " new: " + paymentTransaction.status + " old ts: " + oldTransaction.timestamp
                        + " new ts: " + paymentTransaction.timestamp);
                return;
            }
            // An old transaction with no id accepts any incoming id, but one with an id accepts
            // only an equal id. Example: old "T1" and new "T2" is logged and skipped, while old
            // null and new "T2" continues and takes "T2".
            if (oldTransaction.transactionId != null && !oldTransaction.transactionId.equals(paymentTransaction.transactionId)) {
                Log.i("msgstore/updateMessagePaymentTransaction/PAY nochange: id's not equal, old trans id: "
                        + oldTransaction.transactionId + " new: " + paymentTransaction.transactionId);
                return;
            }
            // From here on, oldTransaction holds the incoming status and timestamp, so later reads
            // of oldTransaction.status or .timestamp see the new values.
            oldTransaction.transactionId = paymentTransaction.transactionId;
            oldTransaction.update(paymentTransaction.status, paymentTransaction.timestamp, paymentTransaction.reason,
                    paymentTransaction.metadata, paymentTransaction.extra);
            boolean updated;
            // Type 5 saves through updateRequest with both transactions. The message's field is
            // then set to the incoming object, and merge is called on the old transaction with it.
            if (oldTransaction.type == 5) {
                updated = messageStore.paymentRequestStore.updateRequest(messageKey.id, paymentTransaction, oldTransaction);
                message.paymentTransaction = paymentTransaction;
                oldTransaction.merge(paymentTransaction);
            } else {
                // Here message.paymentTransaction is still the same object as oldTransaction.
                // Amount and status code are 0 when there are no request details.
                updated = messageStore.paymentRequestStore.updateRequestStatus(message.key, message.paymentTransaction, oldStatus,
                        paymentTransaction.requestDetails != null ? paymentTransaction.requestDetails.getAmount() : 0L,
                        paymentTransaction.requestDetails != null ? paymentTransaction.requestDetails.getStatusCode() : 0);
            }
            if (updated) {
                // A status message is considered only when the status changed, but notifyUpdated
                // below runs for every successful save.
                if (paymentTransaction.status != oldStatus) {
                    PaymentsManager paymentsManager = messageStore.paymentsManager;
                    MessageKey statusKey = message.key;
                    long initialTimestamp = message.timestamp;
                    // The contact check below throws through checkNotNull when getContact returns
                    // null for the chat.
                    PaymentStatusMessage paymentStatusMessage;
                    // Only generate a status change message when this is not the chat's current message
                    if (!Preconditions.checkNotNull(paymentsManager.contactManager.getContact(statusKey.remoteJid)).key.id
                            .equals(statusKey.id)) {
                        // Names and amount text come from oldTransaction, which already carries
                        // the new status and timestamp.
                        String receiverName = paymentsManager.statusNotifier.getReceiverName(oldTransaction);
                        String senderName = paymentsManager.statusNotifier.getSenderName(oldTransaction);
                        String amountText = paymentsManager.statusNotifier.getAmountText(oldTransaction);
                        int value = oldTransaction.amount.value.intValue();
                        // buildText is only a gate: a null or empty text means no status message
                        // is made, and the text itself is not kept.
                        if (!TextUtils.isEmpty(paymentsManager.statusNotifier.buildText(statusKey.fromMe, receiverName,
                                senderName, oldTransaction.status, oldStatus, initialTimestamp,
                                oldTransaction.timestamp, amountText, value))) {
                            Log.i("PAY: PaymentStatusNotifier/generatePaymentStatusChangeMessageIfNeeded receiverName:"
                                    + receiverName + " senderName:" + senderName + " newStatus:"
                                    + oldTransaction.status + " oldStatus:" + oldStatus + " initTs:" + initialTimestamp
                                    + " updateTs:" + oldTransaction.timestamp + " amount:" + amountText);
                            // A type 37 message addressed to this chat, with the self JID passed
                            // as the second argument.
                            paymentStatusMessage = paymentsManager.messageFactory.createMessage(
                                    Preconditions.checkNotNull(statusKey.remoteJid),
                                    paymentsManager.meManager.getSelfJid(), 37);
                            paymentStatusMessage.paymentTransactionId = oldTransaction.transactionId;
                            // Joined with semicolons in a fixed order: old status, old metadata,
                            // new status, receiver, sender. Example: 1, "m", 2, "A", "B" gives
                            // "1;m;2;A;B". A null element is written as "null".
                            paymentStatusMessage.statusHistory = TextUtils.join(";",
                                    Arrays.asList(new String[]{String.valueOf(oldStatus), oldMetadata,
                                            String.valueOf(oldTransaction.status), receiverName,
                                            senderName}));
                            paymentStatusMessage.initialTimestamp = String.valueOf(initialTimestamp);
                            paymentStatusMessage.updateTimestamp = String.valueOf(oldTransaction.timestamp);
                            // Example: an outgoing original gives "<raw jid>;true;<message id>".
                            paymentStatusMessage.participants = TextUtils.join(";",
                                    Arrays.asList(new String[]{JidUtils.toRawString(statusKey.remoteJid),
                                            String.valueOf(statusKey.fromMe), statusKey.id}));
                            paymentStatusMessage.amountInfo = TextUtils.join(";",
                                    Arrays.asList(new String[]{String.valueOf(value), amountText}));
                        } else {
                            paymentStatusMessage = null;
                        }
                    } else {
                        paymentStatusMessage = null;
                    }
                    if (paymentStatusMessage != null) {
                        // Inserted with 16, the same value later passed to notifyUpdated.
                        messageStore.insertMessage(paymentStatusMessage, 16);
                    }
                }
                Log.i("msgStore/updateMessagePaymentTransaction/PAY updated transaction status to: "
                        + paymentTransaction.status + " ts: " + paymentTransaction.timestamp);
                messageStore.notifier.notifyUpdated(message, 16);
            }
        } else if (!TextUtils.isEmpty(paymentTransaction.transactionId)) {
            // Reached when no message was found or the found message had no transaction. A new
            // message object for the key replaces the local message for the rest of run. It is not
            // inserted here, only passed to observers.
            message = MessageFactory.create(messageKey, 0L, (byte) 0);
            message.paymentTransactionId = paymentTransaction.transactionId;
            message.paymentTransaction = paymentTransaction;
            Log.i("msgStore/updateMessagePaymentTransaction/PAY added new transaction with trans id: "
                    + messageStore.paymentRequestStore.getRequestId(message, false) + " status: "
                    + paymentTransaction.status + " ts: " + paymentTransaction.timestamp);
            messageStore.notifier.notifyUpdated(message, 16);
        }
        // message is null here when no stored message exists and the incoming transaction id is
        // empty.
        messageStore.handlePaymentRequestFulfilled(message);
    }
}
