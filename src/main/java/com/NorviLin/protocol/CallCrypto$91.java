package com.NorviLin.protocol;

import com.NorviLin.data.payments.PaymentAttr;
import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;

import java.util.ArrayList;

/**
 * Handles a country-specific payment reply. Parsing depends on the current country config.
 */
public final class CallCrypto$91 extends ResponseCallback {
    final CallCrypto this$0;
    final String id;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.this$0.readerCallback.onRecvPaymentCountrySpecificError(id, paramInt, paramString);
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // When the country has no parser, a success produces no callback. Note that
        // getParserByCountry is called twice.
        if (this.this$0.paymentsManager.getCountryConfig().getParserByCountry() != null) {
            ArrayList<PaymentAttr> paymentAttrs = this.this$0.paymentsManager.getCountryConfig().getParserByCountry().parse(paramProtocolNode);
            StanzaDispatcher readerCallback = this.this$0.readerCallback;
            Log.i("xmpp/reader/on-recv-payment-country-specific-response");
            readerCallback.callback.onMessage(MessageBuilder.paymentAttrsMessage(id, paymentAttrs));
        }
    }

    public CallCrypto$91(CallCrypto crypto_, String str) {
        super();
        this.this$0 = crypto_;
        this.id = str;
    }
}
