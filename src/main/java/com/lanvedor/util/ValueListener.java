/*
 * A single-method callback that receives each value of type T, one call per value.
 */
package com.lanvedor.util;

/** Told each value a source produces. */
public interface ValueListener<T> {
    void accept(T value);
}
