package com.NorviLin.protocol;

import com.lanvedor.util.Preconditions;

/**
 * Handles the reply to a two-factor settings query. It reports which of the two settings the
 * server says are present.
 */
public final class CallCrypto$70 extends ResponseCallback {
    final CallCrypto this$0;

    public CallCrypto$70(CallCrypto crypto_) {
        super();
        this.this$0 = crypto_;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // A reply without a 2fa child throws here rather than reporting both flags as false.
        paramProtocolNode = Preconditions.checkNotNull(paramProtocolNode.getChild("2fa"));
        this.this$0.readerCallback.onTwoFactorAuthResponse(
                paramProtocolNode.getChild("code") != null,
                paramProtocolNode.getChild("email") != null
        );
    }
}
