package com.facebook.maps.tiles.overlay.diagnostics;

import com.facebook.maps.tiles.overlay.stats.Profiler;

/** Stand-in for the vendor maps SDK's diagnostics (not rebuilt): counters kept like the profiler's. */
public final class Diagnostics {
    public static final Profiler.Counter pruneTime = new Profiler.Counter();
    public static final Profiler.Counter missingLocationPermission = new Profiler.Counter();

    public static long now() {
        return Profiler.now();
    }
}
