/*
 * Asynchronous results are delivered through onResult, which by default forwards to onResponse,
 * whose default ignores the result.
 */
package com.lanvedor.util;

/**
 * Receives the result of an asynchronous operation. Implementers override onResult or its alias
 * onResponse; callers call onResult.
 */
public interface Callback<T> {
    default void onResult(T result) {
        onResponse(result);
    }

    default void onResponse(T result) {
    }
}
