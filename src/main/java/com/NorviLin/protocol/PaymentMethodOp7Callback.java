/*
 * Passes the reply to a payment-method request of kind 7 to the stanza dispatcher. An error
 * forwards its code and text, and a success forwards the payment methods parsed from the reply's
 * account child.
 */
package com.NorviLin.protocol;

/**
 * Payment account callback for request kind 7. This kind must match in both the success and the
 * error paths.
 */
public final class PaymentMethodOp7Callback extends ResponseCallback {
    final CallCrypto crypto;
    /**
     * Request id handed back on both paths so the dispatcher can pair the reply with it.
     */
    final String id;

    @Override
    public final void onErrorWithText(int code, String text) {
        this.crypto.readerCallback.onSendPaymentMethodError(id, 7, code, text);
    }

    public PaymentMethodOp7Callback(CallCrypto crypto, String id) {
        super();
        this.crypto = crypto;
        this.id = id;
    }

    @Override
    public final void onSuccess(ProtocolNode node, String stanzaId) {
        // If there is no account child, parseAccount receives null.
        node = node.getChild("account");
        this.crypto.readerCallback.onSendPaymentMethodResponse(this.id, 7, this.crypto.paymentParser.parseAccount(node));
    }
}
