/*
 * Runs an end-to-end Robolectric test of sponsored content in status playback. A local ChatServer
 * sends display props and one ad node, the app logs in, and the status tab's session fetches that
 * ad. A contact's text status plays first, then the playback activity moves to the ad page. The
 * test exercises that page's call-to-action label, link preview and hide menu in turn. Singletons
 * are reset first so state from other tests cannot leak in. The finally block disconnects and
 * restores the two AppConfig fields that the server props change.
 */
package com.NorviLin.statusplayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.AppConfig;
import com.NorviLin.ads.AdNetworkState;
import com.NorviLin.ads.AdPreferences;
import com.NorviLin.ads.AdStore;
import com.NorviLin.ads.StatusAdGate;
import com.NorviLin.ads.StatusAdLogger;
import com.NorviLin.ads.StatusAdManager;
import com.NorviLin.HomeActivity;
import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.StatusMuteStore;
import com.NorviLin.StatusTabStats;
import com.NorviLin.StatusesFragment;
import com.NorviLin.contact.ContactProvider;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.data.ContactSettings;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.AppMessagingXmppHandler;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.testserver.ChatServer;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatusAdsPlaybackTest {
    /**
     * For i = 1 the status_list row's JID ("1555010002" + 1) equals this value, so the first
     * contact's row matches the poster of the status that addStatus writes.
     */
    private static final String POSTER = "15550100021@" + JidUtils.USER_SERVER;

    @Test
    public void adFetchedByTheTabPlaysAfterAContactsStatusOpensItsLinkAndHides() throws Exception {
        // Returns the listed classes' singletons to a fresh state so ad, mute and tab-stat data
        // left by earlier tests cannot change what plays.
        SingletonReset.resetConnectedApp(AppMessagingXmppHandler.class, StatusAdManager.class, AdStore.class, AdPreferences.class,
                StatusAdLogger.class, StatusAdGate.class, StatusMuteStore.class, StatusTabStats.class, AdNetworkState.class, ContactSettings.class);
        Robolectric.setupContentProvider(ContactProvider.class, ContactProvider.AUTHORITY);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager reports a connected Wi-Fi network, so code that checks
        // connectivity sees the device as online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Writes the "cc" and "ph" entries with commit() before login runs.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        long now = Clock.getInstance().currentTimeMillis();
        // Four contacts with five updates each meet the default ad policy; the first one's newest is a text status.
        for (int i = 1; i <= 4; i++) {
            ContentValues values = new ContentValues();
            values.put("key_remote_jid", "1555010002" + i + "@" + JidUtils.USER_SERVER);
            // For i = 1 the row points at the real "New shoes" message id returned by addStatus.
            // Rows 2 to 4 carry i itself.
            values.put("message_table_id", i == 1 ? addStatus("s1", "New shoes", now - 1000L) : i);
            // Timestamps step back 1 s per contact (now - 1000, now - 2000, ...). The first
            // contact's list time matches its status's timestamp.
            values.put("timestamp", now - 1000L * i);
            values.put("unseen_count", 5);
            values.put("total_count", 5);
            DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("status_list", values);
        }
        // The server is created with port 0, and the port actually used is read back through
        // getPort() when the client is pointed at it.
        try (ChatServer server = new ChatServer(0)) {
            // These props reach AppConfig through the server, which is why the finally block
            // resets stadDisplay and stadTraffic afterwards.
            server.props.put("stad_display", "true");
            server.props.put("stad_traffic", "2");
            // The ad holds a tracking token, an actor with picture and links, one image creative,
            // and a link action. Its cta "Shop now" is later expected in upper case, and its
            // link_url is the data of the intent that the preview opens.
            server.ads.add(new ProtocolNode("ad", new Attribute[]{new Attribute("type", "sponsored"), new Attribute("ttl", "600")}, new ProtocolNode[]{
                    text("tracking", "tok1"),
                    new ProtocolNode("actor", new Attribute[]{new Attribute("name", "Shop"), new Attribute("fbid", "fb1")}, new ProtocolNode[]{
                            new ProtocolNode("picture", new Attribute[]{new Attribute("url", "http://127.0.0.1/p.jpg"), new Attribute("mimetype", "image/jpeg")}),
                            text("fb_deeplink", "fb://page/1"), text("fb_url", "http://127.0.0.1/page")}),
                    new ProtocolNode("creative", null, new ProtocolNode[]{new ProtocolNode("media", new Attribute[]{new Attribute("media_id", "m1"),
                            new Attribute("url", "http://127.0.0.1/m1.jpg"), new Attribute("mimetype", "image/jpeg"), new Attribute("type", "image")})}),
                    new ProtocolNode("action", new Attribute[]{new Attribute("type", "link")}, new ProtocolNode[]{text("cta", "Shop now"),
                            text("link_url", "https://shop.example/sale"), text("link_domain", "shop.example"), text("link_title", "Sale")})}));
            ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
            try {
                assertTrue(MessagingClient.getInstance().login());
                // Waits until the "stad_traffic" value of "2" has reached AppConfig, which shows
                // the server's props were applied before the UI is built.
                await(() -> AppConfig.getAdRefreshInterval() == 2);
                // Sets "auto_updates_check" in the Utils preferences file before HomeActivity is
                // built.
                RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
                HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
                // The status tab opens: its session asks for an ad.
                ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
                // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives
                // its pages, so this finds the fragment at index 1.
                StatusesFragment tab = (StatusesFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
                // readyAd becomes non-null once the tab's ad request has been answered.
                await(() -> AdNetworkState.getInstance().readyAd != null);
                ListView list = tab.getView().findViewById(android.R.id.list);
                // Waits for at least three rows so that position 2 exists. Clicking that row
                // starts playback, whose intent is taken from the home activity's shadow.
                await(() -> list.getAdapter().getCount() >= 3);
                list.getAdapter().getView(2, null, list).performClick();
                StatusPlaybackActivity playback = Robolectric.buildActivity(StatusPlaybackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
                await(() -> text(playback, R.id.status_text).equals("New shoes"));

                // The status's time runs out and the ad's page follows.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                // Index 1 is the page after the contact's status. reply_btn appearing shows that
                // the ad page has been laid out.
                await(() -> playback.getCurrentIndex() == 1 && playback.findViewById(R.id.reply_btn) != null);
                // Shown, the ad is marked seen in the store.
                await(() -> StatusAdManager.getInstance().adDatabase.getUnseenAds().isEmpty());
                TextView cta = currentPage(playback).findViewById(R.id.reply_btn);
                // The "Shop now" cta from the ad node is displayed as "SHOP NOW".
                assertEquals("SHOP NOW", cta.getText().toString());
                cta.performClick();
                // The preview click must start an activity whose data string is the ad's link_url.
                playback.findViewById(R.id.web_page_preview).performClick();
                Intent opened = shadowOf(playback).getNextStartedActivity();
                assertEquals("https://shop.example/sale", opened.getDataString());

                android.view.View menu = currentPage(playback).findViewById(R.id.menu);
                menu.performClick();
                ((BaseStatusPlaybackFragment.PopupMenuOpener) shadowOf(menu).getOnClickListener()).popupMenu.getMenu().performIdentifierAction(R.id.menuitem_status_ad_hide_ad, 0);
                shadowOf(Looper.getMainLooper()).idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Confirming the hide ends the playback activity.
                assertTrue(playback.isFinishing());
            } finally {
                MessagingClient.getInstance().disconnect();
                AppConfig.stadDisplay = AppConfig.stadDisplayDefault;
                AppConfig.stadTraffic = AppConfig.stadTrafficDefault;
            }
        }
    }

    /**
     * Returns the view of the first attached StatusAdsPlaybackFragment. get() throws if none is
     * attached, which fails the test.
     */
    private static android.view.View currentPage(StatusPlaybackActivity playback) {
        return playback.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StatusAdsPlaybackFragment).findFirst().get().getView();
    }

    /**
     * Returns "" instead of failing when the view is absent, so await conditions can call equals
     * directly.
     */
    private static String text(StatusPlaybackActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Inserts a text status (media_wa_type 0, chat status@broadcast, from POSTER) into messages
     * and returns the new row id, which becomes message_table_id.
     */
    private static long addStatus(String id, String text, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("key_remote_jid", "status@broadcast");
        values.put("key_from_me", 0);
        values.put("key_id", id);
        values.put("status", 0);
        values.put("data", text);
        values.put("timestamp", timestamp);
        values.put("media_wa_type", 0);
        values.put("remote_resource", POSTER);
        return DatabaseLocks.getInstance().databaseHelper.getWritableDatabase().insert("messages", values);
    }

    /**
     * Builds an attribute-less node whose content is the string's UTF-8 bytes.
     */
    private static ProtocolNode text(String tag, String content) {
        return new ProtocolNode(tag, null, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round. That gives
     * roughly 5 s plus idle time before the final assert fails with the condition still false.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
