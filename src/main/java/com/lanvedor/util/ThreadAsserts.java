/*
 * Gives callers a main-thread check by delegating to Preconditions.checkMainThread.
 */
package com.lanvedor.util;

/**
 * Asserts that the caller runs on the main thread.
 */
public final class ThreadAsserts {
    public static void check() {
        Preconditions.checkMainThread();
    }
}
