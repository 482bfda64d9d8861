package com.NorviLin.protocol;

import com.lanvedor.util.NumberUtils;

/**
 * Handles the reply to a server time query. The optional runnable runs after the time has been
 * reported.
 */
public final class CallCrypto$84 extends ResponseCallback {
    final CallCrypto this$0;
    final Runnable val$onSuccess;

    public CallCrypto$84(CallCrypto crypto_, Runnable r) {
        super();
        this.this$0 = crypto_;
        this.val$onSuccess = r;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        // A missing or unparsable t attribute yields 0.
        long time = NumberUtils.parseLong(paramProtocolNode.getAttributeValue("t", null), 0L);
        this.this$0.readerCallback.onServerTimeResponse(time);
        if (this.val$onSuccess != null) {
            this.val$onSuccess.run();
        }
    }

    @Override
    public final void onErrorResponse(ProtocolNode paramProtocolNode) {
        // An error reply also reports 0, so 0 means "unknown" in both paths.
        this.this$0.readerCallback.onServerTimeResponse(0L);
    }
}
