package com.NorviLin.protocol;

/**
 * Balance callback for kind 12. The balance and the details are both parsed from the whole reply
 * node.
 */
public final class PaymentTransactionsCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    public PaymentTransactionsCallback(CallCrypto crypto, String str) {
        super();
        this.crypto = crypto;
        this.id = str;
    }

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        // The error path carries no kind, only the id, the code and the text.
        this.crypto.readerCallback.onRecvPaymentTransactionsError(id, paramInt, paramString);
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        this.crypto.readerCallback.onRecvPaymentTransactionsResponse(id, 12, this.crypto.paymentParser.parseBalance(paramProtocolNode), PaymentResponseParser.parseDetails(paramProtocolNode));
    }
}
