/*
 * Immutable value that carries one connectivity flag.
 */
package com.NorviLin.network;

/** The device's network came up (connected) or went away. */
public final class ConnectivityEvent {
    public final boolean connected;

    public ConnectivityEvent(boolean connected) {
        this.connected = connected;
    }
}
