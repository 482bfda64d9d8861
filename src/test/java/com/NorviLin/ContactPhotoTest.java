/*
 * Runs the app against a loopback ChatServer and checks that a contact's photo held by the server
 * reaches the photo cache and the contact's row in Home. The app logs in, and an incoming message
 * creates the chat. The sync that follows fetches the photo, and only after the file exists is
 * Home built, so its list reads the cached file. The finally block disconnects and closes the
 * server even when an assertion fails.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.testserver.ChatServer;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ContactPhotoTest {
    /**
     * The contact's JID, used as the key of the server's photo map, for the peer's login and for
     * the message's chat.
     */
    private static final String CONTACT = "15550100002@s.whatsapp.net";

    /** A contact's photo on the server is fetched by the contact sync of its chat and shown in Home's chat list. */
    @Test
    public void contactsPhotoFromTheServerIsShownInTheChatList() throws Exception {
        // resetConnectedApp also resets the contact loader factory, so photo loading starts fresh.
        SingletonReset.resetConnectedApp(com.NorviLin.contact.photos.ContactLoaderFactory.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        // Port 0 lets the system choose a free port, which getPort reads back.
        ChatServer server = new ChatServer(0);
        // A blank 64 by 64 image encoded as PNG is enough, because only the kind of drawable in
        // the row is checked.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.photos.put(CONTACT, png.toByteArray());
        // Points the app's chat host at the loopback server before login.
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        try (PeerSocket peer = new PeerSocket(server.getPort(), CONTACT)) {
            peer.next(10);
            MessagingClient.getInstance().login();
            TextMessage hello = new TextMessage(new MessageKey(JidResolver.getInstance().resolve(CONTACT), false, "id1"), 1000L);
            hello.setText("hello");
            MessageStore.getInstance().addMessage(hello);
            File photo = ContactCache.getInstance().getPhotoFile(JidResolver.getInstance().resolve(CONTACT));
            // Polls for the cached file for up to ten seconds, sleeping 10 ms and idling the main
            // looper each time so the sync's posted steps run.
            for (long deadline = System.currentTimeMillis() + 10000; !photo.exists() && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(photo.exists());

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Position 0 of the pager is the conversations fragment, found by the tag
            // FragmentPagerAdapter gives it.
            ListView chats = ((ConversationsFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")).listView;
            shadowOf(Looper.getMainLooper()).idle();
            // A RoundedBitmapDrawable in the row's photo view shows the cached bitmap was loaded
            // into the row.
            assertTrue(((ImageView) chats.getChildAt(0).findViewById(R.id.conversations_row_photo)).getDrawable() instanceof RoundedBitmapDrawable);
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }
}
