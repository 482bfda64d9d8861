/*
 * Turns the reply to a country-specific payment request into reader callbacks. An error goes
 * straight to the stanza dispatcher with the request id, code and text. A success is parsed by the
 * country config's current parser into payment attributes, which are wrapped in a message keyed by
 * the same id and handed to the dispatcher's message callback.
 */
package com.NorviLin.protocol;

import com.NorviLin.data.payments.PaymentAttr;
import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;

import java.util.ArrayList;

/**
 * Handles a country-specific payment reply. Parsing depends on the current country config.
 */
public final class PaymentCountryCallback extends ResponseCallback {
    /**
     * Shared holder of the dispatcher and the payments manager; this callback only reads fields
     * from it.
     */
    final CallCrypto crypto;
    /**
     * Request id handed back on both paths, so the receiver can pair the reply with its request.
     */
    final String id;

    @Override
    public final void onErrorWithText(int code, String text) {
        this.crypto.readerCallback.onRecvPaymentCountrySpecificError(id, code, text);
    }

    @Override
    public final void onSuccess(ProtocolNode node, String iqId) {
        // When the country has no parser, a success produces no callback. Note that
        // getParserByCountry is called twice.
        if (this.crypto.paymentsManager.getCountryConfig().getParserByCountry() != null) {
            ArrayList<PaymentAttr> paymentAttrs = this.crypto.paymentsManager.getCountryConfig().getParserByCountry().parse(node);
            StanzaDispatcher readerCallback = this.crypto.readerCallback;
            Log.i("xmpp/reader/on-recv-payment-country-specific-response");
            // The message is built from the same id as the error path, so either outcome is
            // matched to the request the same way.
            readerCallback.callback.onMessage(MessageBuilder.paymentAttrsMessage(id, paymentAttrs));
        }
    }

    public PaymentCountryCallback(CallCrypto crypto, String id) {
        super();
        this.crypto = crypto;
        this.id = id;
    }
}
