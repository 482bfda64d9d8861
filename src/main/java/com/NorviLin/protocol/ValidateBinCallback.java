/*
 * Sends both outcomes of a validation reply to one reader callback method, keyed by the id given
 * at construction rather than the reply's iq id.
 */
package com.NorviLin.protocol;

/**
 * Handles the reply to a payment validation. Code 0 means success, and errors reuse the same
 * callback.
 */
public final class ValidateBinCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    @Override
    public final void onErrorWithText(int code, String text) {
        this.crypto.readerCallback.onSendValidateBinResponse(id, text, code);
    }

    public ValidateBinCallback(CallCrypto crypto, String id) {
        super();
        this.crypto = crypto;
        this.id = id;
    }

    @Override
    public final void onSuccess(ProtocolNode node, String iqId) {
        node = node.getChild("account");
        // A reply without an account child produces no callback at all.
        if (node != null) {
            // Success passes the valid attribute, possibly null, in the text slot and code 0.
            this.crypto.readerCallback.onSendValidateBinResponse(this.id, node.getAttributeValue("valid", null), 0);
        }
    }
}
