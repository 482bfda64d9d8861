/*
 * Fails fast with an IllegalStateException when a required condition is false; a true condition
 * does nothing.
 */
package com.lanvedor.util;

/** Checks of conditions the code relies on. */
public final class AssertUtil {
    private AssertUtil() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("assertion failed");
        }
    }
}
