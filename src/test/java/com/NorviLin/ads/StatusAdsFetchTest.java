/*
 * Opens the status tab against a local ChatServer that serves one sponsored ad and checks that the
 * app fetches and stores it. Ads need an unmetered network, enough status updates in the list and
 * the server's stad props, so the test sets Wi-Fi, writes four contacts' updates straight into
 * status_list, and puts the props on the server before login. It waits on the main looper until
 * the props reach AppConfig, then attaches StatusesFragment and waits until the ad lands in the
 * store. The finally block disconnects and restores the static ad fields so later tests see the
 * defaults.
 */
package com.NorviLin.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.NorviLin.AppConfig;
import com.NorviLin.SingletonReset;
import com.NorviLin.StatusMuteStore;
import com.NorviLin.StatusTabStats;
import com.NorviLin.StatusesFragment;
import com.NorviLin.contact.ContactProvider;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.AppMessagingXmppHandler;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.testserver.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusAdsFetchTest {
    @Test
    public void openingTheStatusTabFetchesAndStoresTheServersAd() throws Exception {
        SingletonReset.resetConnectedApp(AppMessagingXmppHandler.class, StatusAdManager.class, AdStore.class, AdPreferences.class,
                StatusAdLogger.class, StatusAdGate.class, StatusMuteStore.class, StatusTabStats.class);
        // The contact provider is registered under its authority so the status list's contact
        // lookups resolve.
        Robolectric.setupContentProvider(ContactProvider.class, ContactProvider.AUTHORITY);
        // Ads are off on metered networks.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The app's own number, 15550100001, is set before login.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        long now = Clock.getInstance().currentTimeMillis();
        // Four contacts with five updates each meet the default policy (4 statuses, 20 media).
        for (int i = 1; i <= 4; i++) {
            ContentValues values = new ContentValues();
            // Jids 15550100021 to 15550100024, one contact per pass.
            values.put("key_remote_jid", "1555010002" + i + "@" + JidUtils.USER_SERVER);
            values.put("message_table_id", i);
            // Each contact's latest update is 1 to 4 seconds old, so all are recent.
            values.put("timestamp", now - 1000L * i);
            // Five unseen of five each: four contacts and 20 updates in all.
            values.put("unseen_count", 5);
            values.put("total_count", 5);
            // The rows go straight into the database, bypassing the status store.
            DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("status_list", values);
        }
        try (ChatServer server = new ChatServer(0)) {
            // The server sends these props at login: ads shown, and a stad_traffic of 2.
            server.props.put("stad_display", "true");
            server.props.put("stad_traffic", "2");
            // One sponsored ad with a ttl of 600: tracking token, actor with picture and links,
            // one image creative, and a profile action with its call to action.
            server.ads.add(new ProtocolNode("ad", new Attribute[]{new Attribute("type", "sponsored"), new Attribute("ttl", "600")}, new ProtocolNode[]{
                    text("tracking", "tok1"),
                    new ProtocolNode("actor", new Attribute[]{new Attribute("name", "Shop"), new Attribute("fbid", "fb1")}, new ProtocolNode[]{
                            new ProtocolNode("picture", new Attribute[]{new Attribute("url", "http://127.0.0.1/p.jpg"), new Attribute("mimetype", "image/jpeg")}),
                            text("fb_deeplink", "fb://page/1"), text("fb_url", "http://127.0.0.1/page")}),
                    new ProtocolNode("creative", null, new ProtocolNode[]{new ProtocolNode("media", new Attribute[]{new Attribute("media_id", "m1"),
                            new Attribute("url", "http://127.0.0.1/m1.jpg"), new Attribute("mimetype", "image/jpeg"), new Attribute("type", "image")})}),
                    new ProtocolNode("action", new Attribute[]{new Attribute("type", "profile")}, new ProtocolNode[]{text("cta", "Visit")})}));
            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
            try {
                org.junit.Assert.assertTrue(MessagingClient.getInstance().login());
                // Login returns before the props are applied, so this waits until the ad refresh
                // interval reads 2.
                await(() -> AppConfig.getAdRefreshInterval() == 2);
                FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                // commitNow attaches the fragment synchronously, so opening the tab has started
                // the fetch when the next wait begins.
                activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatusesFragment()).commitNow();

                AdStore store = StatusAdManager.getInstance().adDatabase;
                // The fetch and the store write are asynchronous; the wait ends once one unseen ad
                // is stored.
                await(() -> store.getUnseenAds().size() == 1);
                List<StatusAd> ads = store.getUnseenAds();
                assertEquals("tok1", ads.get(0).trackingToken);
                assertEquals("Shop", ads.get(0).actor.name);
            } finally {
                MessagingClient.getInstance().disconnect();
                // These are static fields written from the server's props, so they are put back
                // here rather than left for later tests.
                AppConfig.stadDisplay = AppConfig.stadDisplayDefault;
                AppConfig.stadTraffic = AppConfig.stadTrafficDefault;
            }
        }
    }

    private static ProtocolNode text(String tag, String content) {
        // A child node with no attributes and UTF-8 text as its content, as the ad's tracking,
        // fb_deeplink, fb_url and cta parts are.
        return new ProtocolNode(tag, null, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 500 times at 10 ms (about 5 s), idling the main looper each time so posted work
     * can change the condition; then asserts it, so a timeout fails the test instead of passing
     * silently.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }
}
