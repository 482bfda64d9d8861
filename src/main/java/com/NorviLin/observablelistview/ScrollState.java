/*
 * Holds three int constants, 1 to 3, in a private static array, and has only a protected
 * constructor.
 */
package com.NorviLin.observablelistview;

public final class ScrollState {

    protected ScrollState() {
    }

    private static final int[] stateValues = {
        1, 2, 3
    };

}
