/*
 * Logs MessagingClient in to a local ChatServer that advertises a media host, and checks what
 * login leaves behind. RouteSelector must take the server's host, TokenStore must hold a current
 * recovery token for the account, and a refresh timer task must be armed. The local await helper
 * polls these conditions while idling the main looper, because they are set asynchronously after
 * login returns. The server sits in try-with-resources and the client disconnects in an inner
 * finally, so the client shuts down before the server closes.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.routing.RouteSelector;
import com.NorviLin.testserver.ChatServer;
import com.NorviLin.tokens.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteRefreshTest {
    @Test
    public void loginSendsTheRecoveryTokenAndTakesTheServersMediaRoute() throws Exception {
        SingletonReset.resetConnectedApp(MessageDependencies.class, RouteSelector.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        try (ChatServer server = new ChatServer(0)) {
            // Set before login so the server hands this media host to the client.
            server.mediaHost = "127.0.0.1:8443";
            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
            try {
                assertTrue(MessagingClient.getInstance().login());
                RouteSelector routes = RouteSelector.getInstance();
                // The account jid 15550100001 is the "cc" value "1" joined to the "ph" value
                // "5550100001" stored above.
                await(() -> routes.getHost() != null && TokenStore.isCurrentFor(AppComponent.instance.context, "15550100001@" + JidUtils.USER_SERVER));
                assertEquals("127.0.0.1:8443", routes.getHost());
                // the refresh is armed for a minute before the hour's routes expire
                synchronized (routes.timer) {
                    assertNotNull(routes.timerTask);
                }
                // 3,500,000 ms is about 58 minutes, so the route info must expire nearly an hour
                // after login.
                assertTrue(routes.getRouteInfo().getExpiryTime() - android.os.SystemClock.elapsedRealtime() > 3500000L);
            } finally {
                MessagingClient.getInstance().disconnect();
            }
        }
    }

    /**
     * Checks the condition up to 500 times with a 10 ms sleep each, about 5 s, idling the main
     * looper each round; the final assert fails the test if it never held.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
