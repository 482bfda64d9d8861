/*
 * Turns the server's reply to a kind-14 cash-in into a message on the reader callback's
 * dispatcher. In a success reply, the transaction child supplies the id, status, time and
 * verification URL for a transaction-status message. An error becomes a business-operation failure
 * message carrying the code and text. Both paths tag the message with the stored request id and
 * the kind 14.
 */
package com.NorviLin.protocol;

import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;
import com.lanvedor.util.NumberUtils;

/**
 * Handles the reply to a cash-in of kind 14. The dispatch must happen on the reader thread's
 * dispatcher.
 */
public final class CashInOp14Callback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    @Override
    public final void onSuccess(ProtocolNode node, String transactionId) {
        // A reply without a transaction child is ignored, and the caller gets no answer.
        node = node.getChild("transaction");
        if (node != null) {
            // This reuses the parameter for the transaction id. Note that the request id field,
            // not this value, is sent as the first argument.
            transactionId = node.getAttributeValue("id", null);
            StanzaDispatcher readerCallback = this.crypto.readerCallback;
            String status = node.getAttributeValue("status", null);
            // Seconds are converted to milliseconds. For example, ts=1500 becomes 1500000, and a
            // missing or bad ts becomes 0.
            long timestamp = NumberUtils.parseLong(node.getAttributeValue("ts", null), 0L) * 1000L;
            String verifUrl = node.getAttributeValue("verif-url", null);
            Log.i("xmpp/reader/on-recv-payment-cash-in-response");
            // Missing id, status or verif-url attributes are passed on as null. Only the timestamp
            // has a numeric default.
            readerCallback.callback.onMessage(MessageBuilder.transactionStatusMessage(id, 14, transactionId, status, timestamp, verifUrl));
        }

    }

    @Override
    public final void onErrorWithText(int code, String text) {
        StanzaDispatcher readerCallback = this.crypto.readerCallback;
        Log.i("xmpp/reader/on-recv-payment-cash-in-error");
        // Unlike success, every error produces a message, so the caller always hears of a failure.
        readerCallback.callback.onMessage(MessageBuilder.bizOpFailureMessage(id, 14, code, text));
    }

    public CashInOp14Callback(CallCrypto crypto, String id) {
        super();
        this.crypto = crypto;
        this.id = id;
    }
}
