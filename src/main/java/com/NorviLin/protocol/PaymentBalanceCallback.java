package com.NorviLin.protocol;

/**
 * Balance callback for kind 13. Unlike kind 12, it always passes null details.
 */
public final class PaymentBalanceCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.crypto.readerCallback.onRecvPaymentTransactionsError(this.id, paramInt, paramString);
    }

    public PaymentBalanceCallback(CallCrypto crypto, String str) {
        super();
        this.crypto = crypto;
        this.id = str;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // Only the balance is parsed. The details argument is null by design of this kind.
        this.crypto.readerCallback.onRecvPaymentTransactionsResponse(id, 13, this.crypto.paymentParser.parseBalance(paramProtocolNode), null);
    }
}
