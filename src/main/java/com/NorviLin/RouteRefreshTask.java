/*
 * Sends the stored token for the registered user's jid when the token store says it is not yet
 * current for that jid, then refreshes routes or schedules a later refresh. The token goes out
 * only while the session is connected. If the route selector does not update routes now, any
 * pending timer task is cancelled and replaced with one timed against the routes' expiry.
 */
package com.NorviLin;

import android.os.Message;
import android.os.SystemClock;

import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.registration.RegistrationJid;
import com.NorviLin.routing.RouteSelector;
import com.NorviLin.routing.RouteSelectorTask;
import com.NorviLin.tokens.TokenStore;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

final class RouteRefreshTask implements Runnable {
    private final MessageDependencies routeManager;

    RouteRefreshTask(MessageDependencies routeManager) {
        this.routeManager = routeManager;
    }

    @Override
    public final void run() {
        MessageDependencies routeManager = this.routeManager;
        String jid = RegistrationJid.toJid(routeManager.registrationInfo.getUser());
        // send the stored token for this jid when it is not yet current
        if (!TokenStore.isCurrentFor(routeManager.app.context, jid)) {
            ConnectionSession session = routeManager.session;
            byte[] token = TokenStore.getToken();
            if (session.state.connected) {
                MessageChannel channel = session.channel;
                // The token and jid travel in the message's data bundle under the keys "rc" and
                // "rcJid".
                Message message = Message.obtain(null, 0, 35, 0);
                message.getData().putByteArray("rc", token);
                message.getData().putString("rcJid", jid);
                channel.send(message);
            }
        }
        RouteSelector routeSelector = routeManager.routeSelector;
        // The route work below must run off the main thread; this check enforces that.
        Preconditions.checkBackgroundThread();
        Log.i("routeselector/settimerorupdateroutes");
        if (!routeSelector.updateRoutesIfNeeded()) {
            // Holding the timer's lock makes the cancel and the replacement one step, so at most
            // one task stays pending.
            synchronized (routeSelector.timer) {
                if (routeSelector.timerTask != null) {
                    routeSelector.timerTask.cancel();
                    routeSelector.timerTask = null;
                }
                routeSelector.timerTask = new RouteSelectorTask(routeSelector);
                // fire one minute before the routes expire
                long delay = routeSelector.getRouteInfo().getExpiryTime() - SystemClock.elapsedRealtime() - 60000L;
                Log.i("routeselector/settimerorupdateroutes/creating timer task with delay " + delay);
                routeSelector.timer.schedule(routeSelector.timerTask, delay);
            }
        }
    }
}
