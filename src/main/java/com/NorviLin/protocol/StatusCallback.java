/*
 * A single-method callback that receives an integer status.
 */
package com.NorviLin.protocol;

/** Told the status code a server request ended with. */
public interface StatusCallback {
    void onStatus(int status);
}
