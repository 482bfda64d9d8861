/*
 * Holds a call offer's transport endpoints as three parallel arrays, where index i of each array
 * describes the same endpoint.
 */
package com.NorviLin.protocol;

/** The transport endpoints of a call offer, from its &lt;te&gt; children, in node order. */
public final class KeyParams {
    public final byte[][] endpoints;
    public final int[] endpointPriorities;
    public final boolean[] endpointPortPredicting;

    /**
     * The arrays are kept as given, not copied.
     */
    KeyParams(byte[][] endpoints, int[] endpointPriorities, boolean[] endpointPortPredicting) {
        this.endpoints = endpoints;
        this.endpointPriorities = endpointPriorities;
        this.endpointPortPredicting = endpointPortPredicting;
    }
}
