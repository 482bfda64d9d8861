/*
 * Three-way outcome callback for one iq request, with each method given the request id.
 */
package com.NorviLin.protocol;

/** Answer handler of one iq request, with the request's id: its result, its error reply, or no answer at all. */
public interface MessageCallback {
    void onSuccess(String id, ProtocolNode node) throws ProtocolException2;

    void onError(String id, ProtocolNode node);

    void onFailure(String id);
}
