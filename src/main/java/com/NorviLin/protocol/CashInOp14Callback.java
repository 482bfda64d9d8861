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
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // A reply without a transaction child is ignored, and the caller gets no answer.
        paramProtocolNode = paramProtocolNode.getChild("transaction");
        if (paramProtocolNode != null) {
            // This reuses paramString to hold the transaction id. Note that the request id field,
            // not this value, is sent as the first argument.
            paramString = paramProtocolNode.getAttributeValue("id", null);
            StanzaDispatcher readerCallback = this.crypto.readerCallback;
            String status = paramProtocolNode.getAttributeValue("status", null);
            // Seconds are converted to milliseconds. For example, ts=1500 becomes 1500000, and a
            // missing or bad ts becomes 0.
            long timestamp = NumberUtils.parseLong(paramProtocolNode.getAttributeValue("ts", null), 0L) * 1000L;
            String verifUrl = paramProtocolNode.getAttributeValue("verif-url", null);
            Log.i("xmpp/reader/on-recv-payment-cash-in-response");
            readerCallback.callback.onMessage(MessageBuilder.transactionStatusMessage(id, 14, paramString, status, timestamp, verifUrl));
        }

    }

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        StanzaDispatcher readerCallback = this.crypto.readerCallback;
        Log.i("xmpp/reader/on-recv-payment-cash-in-error");
        readerCallback.callback.onMessage(MessageBuilder.bizOpFailureMessage(id, 14, paramInt, paramString));
    }

    public CashInOp14Callback(CallCrypto crypto, String str) {
        super();
        this.crypto = crypto;
        this.id = str;
    }
}
