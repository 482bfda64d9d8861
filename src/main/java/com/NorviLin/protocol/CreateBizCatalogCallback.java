/*
 * Turns the reply to a catalog-create request into exactly one outcome on the reader callback. A
 * reply holding a product_catalog_create child gives a fixed success message, and any other reply
 * calls onCreateBusinessCatalogError. Error replies take that same error path with the server's
 * code, so listeners see -1 only for a success reply with unexpected content.
 */
package com.NorviLin.protocol;

import android.os.Message;

import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;

/**
 * Handles the server reply to a request to create a business product catalog. Success is decided
 * by the reply's content, not just by its arrival.
 */
public final class CreateBizCatalogCallback extends ResponseCallback {
    final CallCrypto crypto;

    public CreateBizCatalogCallback(CallCrypto crypto) {
        super();
        this.crypto = crypto;
    }

    @Override
    public final void onSuccess(ProtocolNode node, String id) {
        // A reply without a product_catalog_create child is still treated as a failure, and is
        // reported with code -1.
        if (node.getChild("product_catalog_create") != null) {
            StanzaDispatcher readerCallback = this.crypto.readerCallback;
            Log.i("xmpp/reader/on-create-business-catalog-success");
            // The message's what is 0 and its arg1 is 168. Listeners on the dispatcher match on
            // these exact values.
            readerCallback.callback.onMessage(Message.obtain(null, 0, 168, 0));
            return;
        }
        // The whole reply is logged so the log shows what arrived instead of the expected child.
        Log.e("create biz product catalog error:" + node);
        this.crypto.readerCallback.onCreateBusinessCatalogError(-1);
    }

    @Override
    public final void onError(int code) {
        // The code is logged first and then passed through unchanged, unlike the -1 used for a
        // malformed success reply.
        StringBuilder message = new StringBuilder();
        message.append("create biz product catalog error: ");
        message.append(code);
        Log.e(message.toString());

        this.crypto.readerCallback.onCreateBusinessCatalogError(code);
    }

}
