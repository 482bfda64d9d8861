/*
 * Single-method callback that receives the exception that stopped a request from being sent.
 */
package com.NorviLin.protocol;

/** Told the exception when a request could not be made. */
public interface ExceptionListener {
    void onException(Exception exception);
}
