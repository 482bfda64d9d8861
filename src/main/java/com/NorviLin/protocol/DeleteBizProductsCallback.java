/*
 * Reports the result of deleting business products on the reader callback's dispatcher. A success
 * sends a string-list message made from the product ids given at construction. An error is logged
 * and sent as a status-code message carrying the server's code.
 */
package com.NorviLin.protocol;

import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;

import java.util.List;

/**
 * Handles the reply to deleting business products. The requested ids are echoed back on success
 * because the reply body is not read.
 */
public final class DeleteBizProductsCallback extends ResponseCallback {
    final CallCrypto crypto;
    final List productIds;

    public DeleteBizProductsCallback(CallCrypto crypto, List productIds) {
        super();
        // The list is kept by reference, so changes the caller makes before the reply arrives show
        // up in the success message.
        this.productIds = productIds;
        this.crypto = crypto;
    }

    @Override
    public final void onSuccess(ProtocolNode node, String id) {
        StanzaDispatcher readerCallback = this.crypto.readerCallback;
        Log.i("xmpp/reader/on-delete-business-product-success");
        readerCallback.callback.onMessage(MessageBuilder.stringListMessage(this.productIds));

    }


    @Override
    public final void onError(int code) {
        StringBuilder message = new StringBuilder();
        message.append("delete-business-product/error: ");
        message.append(code);
        Log.e(message.toString());
        // Two log lines record both the code and a fixed event tag before the message goes out.
        StanzaDispatcher readerCallback = this.crypto.readerCallback;
        Log.i("xmpp/reader/on-delete-business-product-error");
        readerCallback.callback.onMessage(MessageBuilder.statusCodeMessage(code));

    }
}
