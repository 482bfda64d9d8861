/*
 * Keeps the current list of media hosts and refreshes it from the chat server.
 * updateRoutesIfNeeded sends a media_conn iq when there are no routes or they expire within a
 * minute. The answer goes to onRoutes, which stores the hosts with an expiry of now plus ttl. It
 * then schedules a RouteSelectorTask that calls updateRoutesIfNeeded again. routeInfo is volatile
 * and replaced whole, so readers see the old host list or the new one, never a mix. Expiry uses
 * elapsedRealtime, so wall-clock changes don't move it.
 */
package com.NorviLin.routing;

import android.os.SystemClock;

import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.lanvedor.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Media routes of the account. timer runs the pending route request; timerTask, the one
 * scheduled on it, is swapped only while holding timer's monitor. The routes come from the chat
 * server (&lt;iq get xmlns="w:m"&gt;&lt;media_conn/&gt;, answered with &lt;media_conn ttl&gt;&lt;host hostname/&gt;)
 * and are asked for again one minute before they expire.
 */
public final class RouteSelector {
    private static volatile RouteSelector instance;
    /**
     * The timer's thread is a daemon, so it does not keep the process alive.
     */
    public final Timer timer = new Timer("routeselector", true);
    public TimerTask timerTask;
    private volatile RouteInfo routeInfo;

    /** The media hosts the server gave, until expiryTime (elapsedRealtime ms). */
    public static final class RouteInfo {
        public final String[] hosts;
        private final long expiryTime;

        RouteInfo(String[] hosts, long expiryTime) {
            this.hosts = hosts;
            this.expiryTime = expiryTime;
        }

        public long getExpiryTime() {
            return expiryTime;
        }
    }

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

    public RouteInfo getRouteInfo() {
        return routeInfo;
    }

    /** The first media host of the current routes, or null while there are none. */
    public String getHost() {
        // Reads the volatile field once, so the null check, the length check and hosts[0] all see
        // the same RouteInfo.
        RouteInfo info = routeInfo;
        return info == null || info.hosts.length == 0 ? null : info.hosts[0];
    }

    /** Asks the server for routes when there are none or they expire within a minute; true when it asked. */
    public boolean updateRoutesIfNeeded() {
        RouteInfo info = routeInfo;
        // Example: routes expiring 90 s from now return false; at 60 s or less, or with no routes,
        // a request is sent.
        if (info != null && info.getExpiryTime() - SystemClock.elapsedRealtime() > 60000L) {
            return false;
        }
        Log.i("routeselector/updateroutes");
        MessageChannel channel = MessageChannel.getInstance();
        try {
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "get"), new Attribute("xmlns", "w:m")},
                    new ProtocolNode[]{new ProtocolNode("media_conn", null)}), new ResponseCallback() {
                @Override
                public void onSuccess(ProtocolNode node, String id) throws ProtocolException2 {
                    onRoutes(node.getChild("media_conn"));
                }
            });
        } catch (MessageChannel.DuplicateIdException e) {
            // A clashing id is only logged; the method still returns true below.
            Log.w("routeselector/updateroutes/duplicate-id", e);
        }
        return true;
    }

    /** Keeps the answered routes and arms the refresh for one minute before they expire. */
    private void onRoutes(ProtocolNode mediaConn) throws ProtocolException2 {
        if (mediaConn == null) {
            Log.w("routeselector/onroutes/no media_conn");
            return;
        }
        List<ProtocolNode> hostNodes = mediaConn.getChildren("host");
        String[] hosts = new String[hostNodes.size()];
        for (int i = 0; i < hosts.length; i++) {
            hosts[i] = hostNodes.get(i).getAttribute("hostname");
        }
        // ttl arrives in seconds. A missing ttl gives 0 ms, so the routes expire at once and the
        // refresh is scheduled with no delay.
        long ttl = mediaConn.getLongAttribute("ttl", 0L) * 1000L;
        RouteInfo info = new RouteInfo(hosts, SystemClock.elapsedRealtime() + ttl);
        Log.i("routeselector/onroutes hosts:" + hosts.length + " ttl:" + ttl);
        // Cancelling the old task and arming the new one under the timer's monitor leaves one
        // refresh pending, even when answers arrive together.
        synchronized (timer) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new RouteSelectorTask(this);
            // Example: ttl 3600 s fires the refresh after 3,540,000 ms; a ttl under 60 s is
            // clamped to 0 and fires at once.
            timer.schedule(timerTask, Math.max(0L, ttl - 60000L));
        }
        routeInfo = info;
    }
}
