/*
 * Delivers the reply to an accept-pay query to the stanza dispatcher through the single
 * onPaymentTosResponse callback. It carries the request id, kind 18 and three integers; success
 * and error differ only in where those integers come from.
 */
package com.NorviLin.protocol;

import com.lanvedor.util.NumberUtils;

/**
 * Accept-pay query of kind 18. The error path sends the error code in the accept slot, with outage
 * and sandbox set to 0.
 */
public final class PaymentTosOp18Callback extends ResponseCallback {
    final CallCrypto crypto;
    /**
     * Request id handed back on both paths.
     */
    final String id;

    @Override
    public final void onErrorWithText(int code, String text) {
        // The error text is dropped; only the code reaches the dispatcher.
        this.crypto.readerCallback.onPaymentTosResponse(id, 18, code, 0, 0);
    }

    public PaymentTosOp18Callback(CallCrypto crypto, String id) {
        super();
        this.crypto = crypto;
        this.id = id;
    }

    @Override
    public final void onSuccess(ProtocolNode node, String iqId) {
        // A reply without an accept_pay child produces no callback.
        node = node.getChild("accept_pay");
        if (node != null) {
            // Each missing or non-numeric attribute defaults to 0.
            int accept = NumberUtils.parseInt(node.getAttributeValue("accept", null), 0);
            int outage = NumberUtils.parseInt(node.getAttributeValue("outage", null), 0);
            int sandbox = NumberUtils.parseInt(node.getAttributeValue("sandbox", null), 0);
            // For example, <accept_pay accept='1' sandbox='x'/> reports accept 1, outage 0 and
            // sandbox 0.
            this.crypto.readerCallback.onPaymentTosResponse(this.id, 18, accept, outage, sandbox);
        }
    }
}
