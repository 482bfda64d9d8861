package com.NorviLin.protocol;

import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;

/**
 * Handles the reply to deleting a payment account. Success dispatches only the request id.
 */
public final class CallCrypto$90 extends ResponseCallback {
    final CallCrypto this$0;
    final String id;

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        StanzaDispatcher readerCallback = this.this$0.readerCallback;
        Log.i("xmpp/reader/on-recv-delete-payment-account-response");
        readerCallback.callback.onMessage(MessageBuilder.idMessage(id));
    }

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.this$0.readerCallback.onRecvPaymentCountrySpecificError(id, paramInt, paramString);
    }

    public CallCrypto$90(CallCrypto crypto_, String str) {
        super();
        this.this$0 = crypto_;
        this.id = str;
    }
}
