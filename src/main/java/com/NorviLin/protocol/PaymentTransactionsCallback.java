/*
 * Forwards the reply to a transactions request to the stanza dispatcher. A success carries the id,
 * the transaction list and the paging info, both read from the reply; an error carries only the
 * id, code and text.
 */
package com.NorviLin.protocol;

/**
 * Balance callback for kind 12. The balance and the details are both parsed from the whole reply
 * node.
 */
public final class PaymentTransactionsCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    public PaymentTransactionsCallback(CallCrypto crypto, String id) {
        super();
        this.crypto = crypto;
        this.id = id;
    }

    @Override
    public final void onErrorWithText(int code, String text) {
        // The error path carries no kind, only the id, the code and the text.
        this.crypto.readerCallback.onRecvPaymentTransactionsError(id, code, text);
    }

    @Override
    public final void onSuccess(ProtocolNode node, String stanzaId) {
        // parseDetails gives null when the reply has no transactions child, for example when the
        // entries come under balance. The transactions are still reported in that case.
        this.crypto.readerCallback.onRecvPaymentTransactionsResponse(id, 12, this.crypto.paymentParser.parseBalance(node), PaymentResponseParser.parseDetails(node));
    }
}
