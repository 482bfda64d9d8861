/*
 * Reports the result of creating a payment account through the reader callback, keyed by the
 * request id from the constructor. A success sends a receipt-id message with that id. An error
 * goes to the country-specific payment error hook with its code and text.
 */
package com.NorviLin.protocol;

import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;

/**
 * Handles the reply to a request to create a payment account. The request id is carried so the
 * reply can be matched to its caller.
 */
public final class CreatePaymentAccountCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    @Override
    public final void onSuccess(ProtocolNode node, String iqId) {
        // iqId, the reply's own stanza id, is ignored in favour of the stored request id.
        StanzaDispatcher readerCallback = this.crypto.readerCallback;
        Log.i("xmpp/reader/on-send-create-payment-account-response");
        // Success dispatches only the id. The reply node is not read.
        readerCallback.callback.onMessage(MessageBuilder.receiptIdMessage(id));
    }

    @Override
    public final void onErrorWithText(int code, String text) {
        this.crypto.readerCallback.onRecvPaymentCountrySpecificError(id, code, text);
    }

    public CreatePaymentAccountCallback(CallCrypto crypto, String id) {
        super();
        this.crypto = crypto;
        this.id = id;
    }
}
