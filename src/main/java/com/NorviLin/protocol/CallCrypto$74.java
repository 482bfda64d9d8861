package com.NorviLin.protocol;

/**
 * Payment account callback for request kind 2. The same kind is reported on success and on error.
 */
public final class CallCrypto$74 extends ResponseCallback {
    final CallCrypto this$0;
    final String id;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.this$0.readerCallback.onSendPaymentMethodError(id, 2, paramInt, paramString);
    }

    public CallCrypto$74(CallCrypto crypto_, String str) {
        super();
        this.this$0 = crypto_;
        this.id = str;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // If there is no account child, parseAccount receives null.
        paramProtocolNode = paramProtocolNode.getChild("account");
        this.this$0.readerCallback.onSendPaymentMethodResponse(this.id, 2, this.this$0.paymentParser.parseAccount(paramProtocolNode));
    }
}
