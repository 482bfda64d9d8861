/*
 * Forwards a payment balance reply to crypto.readerCallback: success parses the node with
 * paymentParser.parseBalance and reports it under the request id as kind 13, and an error passes
 * its code and text under the same id.
 */
package com.NorviLin.protocol;

/**
 * Balance callback for kind 13. Unlike kind 12, it always passes null details.
 */
public final class PaymentBalanceCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    @Override
    public final void onErrorWithText(int code, String text) {
        this.crypto.readerCallback.onRecvPaymentTransactionsError(this.id, code, text);
    }

    public PaymentBalanceCallback(CallCrypto crypto, String id) {
        super();
        this.crypto = crypto;
        this.id = id;
    }

    @Override
    public final void onSuccess(ProtocolNode node, String stanzaId) {
        // Only the balance is parsed. The details argument is null by design of this kind.
        this.crypto.readerCallback.onRecvPaymentTransactionsResponse(id, 13, this.crypto.paymentParser.parseBalance(node), null);
    }
}
