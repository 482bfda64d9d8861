/*
 * A TimerTask that calls the selector's updateRoutesIfNeeded, which itself skips the request while
 * the routes have over a minute left.
 */
package com.NorviLin.routing;

import java.util.TimerTask;

/** The selector's timer task: asks for fresh routes once the current ones are about to expire. */
public final class RouteSelectorTask extends TimerTask {
    private final RouteSelector routeSelector;

    public RouteSelectorTask(RouteSelector routeSelector) {
        this.routeSelector = routeSelector;
    }

    @Override
    public void run() {
        routeSelector.updateRoutesIfNeeded();
    }
}
