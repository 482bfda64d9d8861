/*
 * Callback interface receiving one boxed Long result, which can be null.
 */
package com.NorviLin.protocol;

public interface ResultCallback {
    void onResult(Long result);
}
