/*
 * Stores a first bound and a step, both fixed at construction; with 100 and 50 the bounds run 100,
 * 150, 200.
 */
package com.lanvedor.perf;

/** Buckets of a measured value: the first bucket's bound and the step between bounds. */
public final class Histogram {
    private final int firstBound;
    private final int step;

    public Histogram(int firstBound, int step) {
        this.firstBound = firstBound;
        this.step = step;
    }
}
