/*
 * Base for iq reply handlers: subclasses must implement onSuccess and may override any step of the
 * error chain, which by default ends in a log line.
 */
package com.NorviLin.protocol;

import com.lanvedor.util.Log;

/**
 * Answer handler of one iq request, registered under the request's id. A type="error" reply goes
 * to onErrorResponse, which by default hands its error child's code and text on to
 * onErrorWithText and then onError.
 */
public abstract class ResponseCallback {
    public abstract void onSuccess(ProtocolNode node, String id) throws ProtocolException2;

    public void onErrorResponse(ProtocolNode node) throws ProtocolException2 {
        ProtocolNode error = node.getChild("error");
        // With no error child, or no code attribute, the code passed on is 0 and the text null.
        onErrorWithText(error == null ? 0 : error.getAttributeInt("code", 0), error == null ? null : error.getAttributeValue("text", null));
    }

    public void onErrorWithText(int code, String text) {
        onError(code);
    }

    public void onError(int code) {
        Log.w("xmpp/reader/iq-error code=" + code);
    }
}
