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
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        StanzaDispatcher readerCallback = this.crypto.readerCallback;
        Log.i("xmpp/reader/on-recv-delete-payment-account-response");
        readerCallback.callback.onMessage(MessageBuilder.idMessage(id));
    }

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.crypto.readerCallback.onRecvPaymentCountrySpecificError(id, paramInt, paramString);
    }

    public DeletePaymentAccountCallback(CallCrypto crypto, String str) {
        super();
        this.crypto = crypto;
        this.id = str;
    }
}
