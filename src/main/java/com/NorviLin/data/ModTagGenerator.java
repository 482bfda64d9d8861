/*
 * Hands out increasing positive int tags from one process-wide counter, seeded with the low 16
 * bits of the clock.
 */
package com.NorviLin.data;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Mod tags mark chat rows changed by this process; each change gets the next positive tag.
 */
final class ModTagGenerator {
    private static final AtomicInteger last = new AtomicInteger((int) (System.currentTimeMillis() & 0xffff));

    private ModTagGenerator() {
    }

    static int next() {
        // At Integer.MAX_VALUE the counter wraps to 1 instead of overflowing to a negative value;
        // updateAndGet gives each concurrent caller its own value.
        return last.updateAndGet(tag -> tag == Integer.MAX_VALUE ? 1 : tag + 1);
    }
}
