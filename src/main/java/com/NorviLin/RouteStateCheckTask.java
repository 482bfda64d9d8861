/*
 * Runs the route checker only while the network state reports a connection; when disconnected, a
 * run does nothing.
 */
package com.NorviLin;

final class RouteStateCheckTask implements Runnable {
    private final MessageDependencies routeManager;

    RouteStateCheckTask(MessageDependencies routeManager) {
        this.routeManager = routeManager;
    }

    @Override
    public final void run() {
        MessageDependencies routeManager = this.routeManager;
        if (routeManager.networkState.connected) {
            routeManager.routeChecker.check();
        }
    }
}
