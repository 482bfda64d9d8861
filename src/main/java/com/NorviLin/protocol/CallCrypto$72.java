package com.NorviLin.protocol;

/**
 * Payment account callback for request kind 7. This kind must match in both the success and the
 * error paths.
 */
public final class CallCrypto$72 extends ResponseCallback {
    final CallCrypto this$0;
    final String id;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.this$0.readerCallback.onSendPaymentMethodError(id, 7, paramInt, paramString);
    }

    public CallCrypto$72(CallCrypto crypto_, String str) {
        super();
        this.this$0 = crypto_;
        this.id = str;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // If there is no account child, parseAccount receives null.
        paramProtocolNode = paramProtocolNode.getChild("account");
        this.this$0.readerCallback.onSendPaymentMethodResponse(this.id, 7, this.this$0.paymentParser.parseAccount(paramProtocolNode));
    }
}
