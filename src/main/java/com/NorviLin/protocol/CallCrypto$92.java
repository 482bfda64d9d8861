package com.NorviLin.protocol;

/**
 * Handles the reply to a payment cancel. It informs both the reader callback and the caller's own
 * callbacks.
 */
public final class CallCrypto$92 extends ResponseCallback {
    final CallCrypto this$0;
    final String id;
    final Runnable val$onSuccess;
    final ErrorListener val$onError;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.this$0.readerCallback.onRecvPaymentCountrySpecificError(this.id, paramInt, paramString);
        // onError receives only the code. The text goes only to the reader callback.
        this.val$onError.onError(paramInt);
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode,
                          String paramString) throws ProtocolException2 {
        paramProtocolNode = paramProtocolNode.getChild("account");
        if (paramProtocolNode != null) {
            // A missing cancel-status attribute is reported as 0.
            int cancelStatus = paramProtocolNode.getAttributeInt("cancel-status", 0);
            this.this$0.readerCallback.onCancelRequestResponse(id, cancelStatus);
        }
        // This runs even when there is no account child, so the caller is always released on
        // success.
        this.val$onSuccess.run();
    }

    public CallCrypto$92(CallCrypto crypto_, String str, Runnable r, ErrorListener erroCallback) {
        super();
        this.this$0 = crypto_;
        this.id = str;
        this.val$onSuccess = r;
        this.val$onError = erroCallback;
    }
}
