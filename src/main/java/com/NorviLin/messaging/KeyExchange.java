/*
 * Holds only the nested Request value type; the private constructor keeps the outer class from
 * being instantiated.
 */
package com.NorviLin.messaging;

/**
 * Key exchange payloads carried by reader events.
 */
public final class KeyExchange {
    private KeyExchange() {
    }

    /** Named key data from the server, and the callback of the request that asked for it. */
    public static final class Request {
        public final String name;
        public final byte[] keyData;
        public final byte[] extraData;
        /**
         * The arrays are kept exactly as passed, so later changes by the caller show through.
         */
        public final Runnable callback;

        public Request(String name, byte[] keyData, byte[] extraData, Runnable callback) {
            this.name = name;
            this.keyData = keyData;
            this.extraData = extraData;
            this.callback = callback;
        }
    }
}
