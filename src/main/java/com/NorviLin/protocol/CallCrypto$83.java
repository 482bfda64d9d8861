package com.NorviLin.protocol;

/**
 * Balance callback for kind 13. Unlike kind 12, it always passes null details.
 */
public final class CallCrypto$83 extends ResponseCallback {
    final CallCrypto this$0;
    final String id;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.this$0.readerCallback.onRecvPaymentTransactionsError(this.id, paramInt, paramString);
    }

    public CallCrypto$83(CallCrypto calllback, String str) {
        super();
        this.this$0 = calllback;
        this.id = str;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // Only the balance is parsed. The details argument is null by design of this kind.
        this.this$0.readerCallback.onRecvPaymentTransactionsResponse(id, 13, this.this$0.paymentParser.parseBalance(paramProtocolNode), null);
    }
}
