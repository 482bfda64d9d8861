package com.NorviLin.protocol;

import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;

/**
 * Handles the reply to a request to create a payment account. The request id is carried so the
 * reply can be matched to its caller.
 */
public final class CallCrypto$71 extends ResponseCallback {
    final CallCrypto this$0;
    final String id;

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        StanzaDispatcher readerCallback = this.this$0.readerCallback;
        Log.i("xmpp/reader/on-send-create-payment-account-response");
        // Success dispatches only the id. The reply node is not read.
        readerCallback.callback.onMessage(MessageBuilder.receiptIdMessage(id));
    }

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.this$0.readerCallback.onRecvPaymentCountrySpecificError(id, paramInt, paramString);
    }

    public CallCrypto$71(CallCrypto crypto_, String str) {
        super();
        this.this$0 = crypto_;
        this.id = str;
    }
}
