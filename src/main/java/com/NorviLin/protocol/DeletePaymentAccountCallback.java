/*
 * Sends the outcome of deleting a payment account through the reader callback. A success sends an
 * id message with the stored request id. A failure goes to the country-specific payment error hook
 * with its code and text.
 */
package com.NorviLin.protocol;

import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;

/**
 * Handles the reply to deleting a payment account. Success dispatches only the request id.
 */
public final class DeletePaymentAccountCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    @Override
    public final void onSuccess(ProtocolNode node, String stanzaId) {
        // The reply node and its stanza id are ignored, and only the id given at construction
        // identifies the request.
        StanzaDispatcher readerCallback = this.crypto.readerCallback;
        Log.i("xmpp/reader/on-recv-delete-payment-account-response");
        readerCallback.callback.onMessage(MessageBuilder.idMessage(id));
    }

    @Override
    public final void onErrorWithText(int code, String text) {
        this.crypto.readerCallback.onRecvPaymentCountrySpecificError(id, code, text);
    }

    public DeletePaymentAccountCallback(CallCrypto crypto, String id) {
        super();
        this.crypto = crypto;
        this.id = id;
    }
}
