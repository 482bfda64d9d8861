/*
 * A single-method contract; what cancel stops, and whether it may be called again, is up to each
 * implementer.
 */
package com.lanvedor.media.task;

/** A task that can be told to stop. */
public interface Cancelable {
    void cancel();
}
