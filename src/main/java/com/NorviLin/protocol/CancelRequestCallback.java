/*
 * Reports the outcome of a payment cancel request in two places: the shared reader callback, keyed
 * by the stored request id, and the caller's own success or error hooks. On success, the account
 * child's cancel-status is forwarded before onSuccess runs. On error, the code and text go out
 * before onError fires.
 */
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
    public final void onErrorWithText(int code, String text) {
        this.crypto.readerCallback.onRecvPaymentCountrySpecificError(this.id, code, text);
        // onError receives only the code. The text goes only to the reader callback.
        this.onError.onError(code);
    }

    @Override
    public final void onSuccess(ProtocolNode node,
                          String stanzaId) throws ProtocolException2 {
        // The node parameter is reassigned to the account child, so the full reply cannot be
        // reached after this line.
        node = node.getChild("account");
        if (node != null) {
            // A missing cancel-status attribute is reported as 0.
            int cancelStatus = node.getAttributeInt("cancel-status", 0);
            this.crypto.readerCallback.onCancelRequestResponse(id, cancelStatus);
        }
        // This runs even when there is no account child, so the caller is always released on
        // success.
        this.onSuccess.run();
    }

    public CancelRequestCallback(CallCrypto crypto, String id, Runnable r, ErrorListener errorCallback) {
        super();
        this.crypto = crypto;
        this.id = id;
        this.onSuccess = r;
        this.onError = errorCallback;
    }
}
