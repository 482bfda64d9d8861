/*
 * Reports the server's time from a time reply to the reader callback, then runs the optional
 * runnable; an error reply reports 0 instead.
 */
package com.NorviLin.protocol;

import com.lanvedor.util.NumberUtils;

/**
 * Handles the reply to a server time query. The optional runnable runs after the time has been
 * reported.
 */
public final class ServerTimeCallback extends ResponseCallback {
    final CallCrypto crypto;
    /**
     * May be null; it runs only on a successful reply, never on an error, and only after the time
     * is reported.
     */
    final Runnable onSuccess;

    public ServerTimeCallback(CallCrypto crypto, Runnable r) {
        super();
        this.crypto = crypto;
        this.onSuccess = r;
    }

    @Override
    public final void onSuccess(ProtocolNode node, String id) {
        // A missing or unparsable t attribute yields 0.
        long time = NumberUtils.parseLong(node.getAttributeValue("t", null), 0L);
        this.crypto.readerCallback.onServerTimeResponse(time);
        if (this.onSuccess != null) {
            this.onSuccess.run();
        }
    }

    @Override
    public final void onErrorResponse(ProtocolNode node) {
        // An error reply also reports 0, so 0 means "unknown" in both paths.
        this.crypto.readerCallback.onServerTimeResponse(0L);
    }
}
