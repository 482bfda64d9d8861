/*
 * Builds a table, indexed by method code minus one, that gives the case number the Telemetry
 * messages switch on; slots not set stay zero.
 */
package com.NorviLin.localizedtext;

import com.google.c.k;

// Maps the library's method codes to the cases handled by the messages in Telemetry (same mapping as ContactMethodIndex).
final class TelemetryMethodIndex {
    static final int[] INDEX = new int[k.i.a().length];

    static {
        INDEX[5 - 1] = 1;
        INDEX[1 - 1] = 2;
        INDEX[4 - 1] = 3;
        INDEX[6 - 1] = 4;
        INDEX[2 - 1] = 5;
        INDEX[3 - 1] = 6;
        INDEX[7 - 1] = 7;
        INDEX[8 - 1] = 8;
    }
}
