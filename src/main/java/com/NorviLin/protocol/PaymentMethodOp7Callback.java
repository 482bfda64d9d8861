package com.NorviLin.protocol;

/**
 * Payment account callback for request kind 7. This kind must match in both the success and the
 * error paths.
 */
public final class PaymentMethodOp7Callback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.crypto.readerCallback.onSendPaymentMethodError(id, 7, paramInt, paramString);
    }

    public PaymentMethodOp7Callback(CallCrypto crypto, String str) {
        super();
        this.crypto = crypto;
        this.id = str;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // If there is no account child, parseAccount receives null.
        paramProtocolNode = paramProtocolNode.getChild("account");
        this.crypto.readerCallback.onSendPaymentMethodResponse(this.id, 7, this.crypto.paymentParser.parseAccount(paramProtocolNode));
    }
}
