package com.NorviLin.protocol;

import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;

import java.util.List;

/**
 * Handles the reply to deleting business products. The requested ids are echoed back on success
 * because the reply body is not read.
 */
public final class CallCrypto$9 extends ResponseCallback {
    final CallCrypto this$0;
    final List productIds;

    public CallCrypto$9(CallCrypto crypto_, List list) {
        super();
        this.productIds = list;
        this.this$0 = crypto_;
    }

    @Override
    public final void onSuccess(ProtocolNode paramProtocolNode, String paramString) {
        StanzaDispatcher readerCallback = this.this$0.readerCallback;
        Log.i("xmpp/reader/on-delete-business-product-success");
        readerCallback.callback.onMessage(MessageBuilder.stringListMessage(this.productIds));

    }


    @Override
    public final void onError(int paramInt) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("delete-business-product/error: ");
        localStringBuilder.append(paramInt);
        Log.e(localStringBuilder.toString());
        StanzaDispatcher readerCallback = this.this$0.readerCallback;
        Log.i("xmpp/reader/on-delete-business-product-error");
        readerCallback.callback.onMessage(MessageBuilder.statusCodeMessage(paramInt));

    }
}
