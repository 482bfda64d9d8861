package com.NorviLin.protocol;

/**
 * Handles the reply to a payment cancel. It informs both the reader callback and the caller's own
 * callbacks.
 */
public final class CancelRequestCallback extends ResponseCallback {
    final CallCrypto crypto;
    final String id;
    final Runnable onSuccess;
    final ErrorListener onError;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.crypto.readerCallback.onRecvPaymentCountrySpecificError(this.id, paramInt, paramString);
        // onError receives only the code. The text goes only to the reader callback.
        this.onError.onError(paramInt);
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode,
                          String paramString) throws ProtocolException2 {
        paramProtocolNode = paramProtocolNode.getChild("account");
        if (paramProtocolNode != null) {
            // A missing cancel-status attribute is reported as 0.
            int cancelStatus = paramProtocolNode.getAttributeInt("cancel-status", 0);
            this.crypto.readerCallback.onCancelRequestResponse(id, cancelStatus);
        }
        // This runs even when there is no account child, so the caller is always released on
        // success.
        this.onSuccess.run();
    }

    public CancelRequestCallback(CallCrypto crypto, String str, Runnable r, ErrorListener erroCallback) {
        super();
        this.crypto = crypto;
        this.id = str;
        this.onSuccess = r;
        this.onError = erroCallback;
    }
}
