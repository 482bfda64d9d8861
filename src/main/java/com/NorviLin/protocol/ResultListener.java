/*
 * A single-method callback that receives a result string.
 */
package com.NorviLin.protocol;

/** Told the id of the answer when a request succeeds. */
public interface ResultListener {
    void onResult(String result);
}
