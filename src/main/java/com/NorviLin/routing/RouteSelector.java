package com.NorviLin.routing;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Media routes of the account. timer runs the pending route request; timerTask, the one
 * scheduled on it, is swapped only while holding timer's monitor.
 */
public final class RouteSelector {
    private static volatile RouteSelector instance;
    public final Timer timer = new Timer("routeselector", true);
    public TimerTask timerTask;

    public static RouteSelector getInstance() {
        if (instance == null) {
            synchronized (RouteSelector.class) {
                if (instance == null) {
                    instance = new RouteSelector();
                }
            }
        }
        return instance;
    }
}
