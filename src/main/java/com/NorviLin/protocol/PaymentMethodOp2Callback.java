package com.NorviLin.protocol;

/**
 * Payment account callback for request kind 2. The same kind is reported on success and on error.
 */
public final class PaymentMethodOp2Callback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.crypto.readerCallback.onSendPaymentMethodError(id, 2, paramInt, paramString);
    }

    public PaymentMethodOp2Callback(CallCrypto crypto, String str) {
        super();
        this.crypto = crypto;
        this.id = str;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // If there is no account child, parseAccount receives null.
        paramProtocolNode = paramProtocolNode.getChild("account");
        this.crypto.readerCallback.onSendPaymentMethodResponse(this.id, 2, this.crypto.paymentParser.parseAccount(paramProtocolNode));
    }
}
