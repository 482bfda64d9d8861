/*
 * An immutable name and value pair from which ProtocolNode attributes are built, as in
 * CallCrypto.buildEncNode.
 */
package com.NorviLin.protocol;

/** One name="value" pair of a ProtocolNode. */
public final class Attribute {
    public final String name;
    public final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
