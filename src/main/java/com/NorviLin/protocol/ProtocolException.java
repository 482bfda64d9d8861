/*
 * Checked exception with a fixed type, plus mutable code, retry and expiry fields that the thrower
 * sets.
 */
package com.NorviLin.protocol;

public final class ProtocolException extends Exception {
    private static final long serialVersionUID = 1;
    public int code;
    public long expiration_time;
    public int expire_time_out;
    public int retry;
    public final int type;
    
    public ProtocolException(int type) {
        this.type = type;
    }
}
