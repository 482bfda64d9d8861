/*
 * Turns the reply to a verified-name certificate request into reader callback events: on error the
 * code and a reason or text, on success the certificate's id wrapped as a string data message.
 */
package com.NorviLin.protocol;

import com.NorviLin.messaging.MessageBuilder;
import com.NorviLin.messaging.ReaderThread.StanzaDispatcher;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

/**
 * Handles the reply to setting a business verified-name certificate.
 */
public final class SetBizVnameCertCallback extends ResponseCallback {
    final CallCrypto crypto;

    public SetBizVnameCertCallback(CallCrypto crypto) {
        super();
        this.crypto = crypto;
    }

    @Override
    public final void onErrorResponse(ProtocolNode node) {
        // From here node is the error child, not the reply itself.
        node = node.getChild("error");
        // An error reply without an error child produces no callback.
        if (node != null) {
            String code = node.getAttributeValue("code", null);
            // Example: an error with code="400" text="bad" and a violation child with reason="r"
            // reports (400, "r"); without the violation child it reports (400, "bad"). A violation
            // child without a reason gives null even when text is present.
            ProtocolNode errorNode = node.getChild("violation");
            // The violation reason is preferred over the generic error text.
            String text = errorNode != null ? errorNode.getAttributeValue("reason", null) : node.getAttributeValue("text", null);
            // Integer.valueOf throws when code is missing or not numeric.
            this.crypto.readerCallback.onSetBizVnameCertError(Integer.valueOf(code).intValue(), text);
        }
    }

    @Override
    public final void onSuccess(ProtocolNode node, String id) {
        // A success without a verified_name child throws, and the id may be null.
        node = Preconditions.checkNotNull(node.getChild("verified_name"));
        // The iq id passed in is discarded; id now holds the certificate's id.
        id = node.getAttributeValue("id", null);
        StanzaDispatcher readerCallback = this.crypto.readerCallback;
        Log.i("xmpp/reader/on-set-biz-vname-cert-success");
        readerCallback.callback.onMessage(MessageBuilder.stringDataMessage(id));
    }
}
