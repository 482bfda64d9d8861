/*
 * Passes the reply to a payment-method request of kind 10 to the stanza dispatcher. An error
 * forwards its code and text, and a success forwards the payment methods parsed from the reply's
 * account child.
 */
package com.NorviLin.protocol;

/**
 * Payment account callback for request kind 10. The same kind is reported on success and on error.
 */
public final class PaymentMethodOp10Callback extends ResponseCallback {
    final CallCrypto crypto;
    /**
     * Request id handed back on both paths so the dispatcher can pair the reply.
     */
    final String id;

    @Override
    public final void onErrorWithText(int code, String text) {
        this.crypto.readerCallback.onSendPaymentMethodError(id, 10, code, text);
    }

    public PaymentMethodOp10Callback(CallCrypto crypto, String id) {
        super();
        this.crypto = crypto;
        this.id = id;
    }

    @Override
    public final void onSuccess(ProtocolNode node, String iqId) {
        // If there is no account child, parseAccount receives null.
        node = node.getChild("account");
        this.crypto.readerCallback.onSendPaymentMethodResponse(this.id, 10, this.crypto.paymentParser.parseAccount(node));
    }
}
