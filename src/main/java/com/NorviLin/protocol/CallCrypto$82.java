package com.NorviLin.protocol;

/**
 * Balance callback for kind 12. The balance and the details are both parsed from the whole reply
 * node.
 */
public final class CallCrypto$82 extends ResponseCallback {
    final CallCrypto this$0;
    final String id;

    public CallCrypto$82(CallCrypto callCrypto, String str) {
        super();
        this.this$0 = callCrypto;
        this.id = str;
    }

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        // The error path carries no kind, only the id, the code and the text.
        this.this$0.readerCallback.onRecvPaymentTransactionsError(id, paramInt, paramString);
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        this.this$0.readerCallback.onRecvPaymentTransactionsResponse(id, 12, this.this$0.paymentParser.parseBalance(paramProtocolNode), PaymentResponseParser.parseDetails(paramProtocolNode));
    }
}
