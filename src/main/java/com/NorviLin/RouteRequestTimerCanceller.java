/*
 * Cancels the route selector's pending request-timer task. It must run on a background thread. It
 * holds the timer's monitor while cancelling and then purging, so code synchronizing on the same
 * timer cannot interleave.
 */
package com.NorviLin;

import com.NorviLin.routing.RouteSelector;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

public final class RouteRequestTimerCanceller implements Runnable {
    private final RouteSelector routeSelector;

    public RouteRequestTimerCanceller(RouteSelector routeSelector) {
        this.routeSelector = routeSelector;
    }

    @Override
    public final void run() {
        RouteSelector selector = this.routeSelector;
        Preconditions.checkBackgroundThread();
        Log.i("routeselector/cancelrouterequesttimer");
        synchronized (selector.timer) {
            // The null check makes repeated runs harmless. Clearing the field records that no task
            // is pending.
            if (selector.timerTask != null) {
                selector.timerTask.cancel();
                selector.timerTask = null;
            }
            selector.timer.purge();
        }
    }
}
