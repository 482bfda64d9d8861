package com.NorviLin.protocol;

/**
 * Handles the reply to a payment validation. Code 0 means success, and errors reuse the same
 * callback.
 */
public final class ValidateBinCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.crypto.readerCallback.onSendValidateBinResponse(id, paramString, paramInt);
    }

    public ValidateBinCallback(CallCrypto crypto, String str) {
        super();
        this.crypto = crypto;
        this.id = str;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        paramProtocolNode = paramProtocolNode.getChild("account");
        // A reply without an account child produces no callback at all.
        if (paramProtocolNode != null) {
            this.crypto.readerCallback.onSendValidateBinResponse(this.id, paramProtocolNode.getAttributeValue("valid", null), 0);
        }
    }
}
