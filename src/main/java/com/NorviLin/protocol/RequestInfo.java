/*
 * An immutable pair of strings set once in the constructor and read through its public final
 * fields.
 */
package com.NorviLin.protocol;

/** A server request made for a web client request: the client's tag and the iq type. */
public final class RequestInfo {
    public final String tag;
    public final String type;

    public RequestInfo(String tag, String type) {
        this.tag = tag;
        this.type = type;
    }
}
