/*
 * Single-method callback that receives a failed request's numeric error code.
 */
package com.NorviLin.protocol;

/** Told the error code when a request fails. */
public interface ErrorListener {
    void onError(int code);
}
