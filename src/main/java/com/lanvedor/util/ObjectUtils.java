/*
 * Wraps Objects.equals: two nulls are equal, while a null and a non-null are not.
 */
package com.lanvedor.util;

import java.util.Objects;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    /** Null-safe equality. */
    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
