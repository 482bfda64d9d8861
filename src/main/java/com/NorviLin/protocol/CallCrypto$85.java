package com.NorviLin.protocol;

/**
 * Handles the reply to a payment validation. Code 0 means success, and errors reuse the same
 * callback.
 */
public final class CallCrypto$85 extends ResponseCallback {
    final CallCrypto this$0;
    final String id;

    @Override
    public final void onErrorWithText(int paramInt, String paramString) {
        this.this$0.readerCallback.onSendValidateBinResponse(id, paramString, paramInt);
    }

    public CallCrypto$85(CallCrypto crypto_, String str) {
        super();
        this.this$0 = crypto_;
        this.id = str;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        paramProtocolNode = paramProtocolNode.getChild("account");
        // A reply without an account child produces no callback at all.
        if (paramProtocolNode != null) {
            this.this$0.readerCallback.onSendValidateBinResponse(this.id, paramProtocolNode.getAttributeValue("valid", null), 0);
        }
    }
}
