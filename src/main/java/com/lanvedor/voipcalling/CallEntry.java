/*
 * Holds one call from a call-log message: an immutable Call identity and video flag, plus outcome
 * fields that are filled in after construction.
 */
package com.lanvedor.voipcalling;

/**
 * One call of a call-log message: the call's identity and how it went (a call_logs row).
 */
public final class CallEntry {
    public final Call call;
    public final boolean video;
    /**
     * duration, result and bytesTransferred stay at zero until they are set.
     */
    public int duration;
    public int result;
    public long bytesTransferred;

    public CallEntry(Call call, boolean video) {
        this.call = call;
        this.video = video;
    }

    /** A call as the server names it: its transaction id and start time in seconds. */
    public static final class Call {
        public final int transactionId;
        public final int timestamp;

        public Call(int transactionId, int timestamp) {
            this.transactionId = transactionId;
            this.timestamp = timestamp;
        }
    }
}
