/*
 * Clears the static "instance" field of chosen singleton classes by reflection and rebuilds
 * AppComponent on the current test's Application, because Robolectric makes a new Application per
 * test while static singletons outlive it in the JVM. A test calls reset with only the classes it
 * touches, or resetConnectedApp for the fixed list of stores and connection objects a logged-in
 * app uses plus its own extras. Both must run before the test first touches those singletons, so
 * that each one is created again against the new Application.
 */
package com.NorviLin;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.sync.BusinessSyncStore;
import com.NorviLin.contact.sync.ContactSyncManager;
import com.NorviLin.contact.sync.ContactSyncResultUpdater;
import com.NorviLin.contact.sync.ContactSyncStore;
import com.NorviLin.contact.sync.IdentitySyncUpdater;
import com.NorviLin.contact.sync.SidelistSyncStore;
import com.NorviLin.contact.sync.StatusSyncStore;
import com.NorviLin.contact.sync.StatusSyncUpdater;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.CallLogStore;
import com.NorviLin.data.ChatDeletionManager;
import com.NorviLin.data.ChatListEditor;
import com.NorviLin.data.ChatListWriter;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactBlocker;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.FrequentsStore;
import com.NorviLin.data.JidStore;
import com.NorviLin.data.LinkIndexer;
import com.NorviLin.data.MentionStore;
import com.NorviLin.data.MessageCacheHolder;
import com.NorviLin.data.MessageDispatcher;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatements;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStore3;
import com.NorviLin.data.MissedCallLogStore;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.data.SidecarStore;
import com.NorviLin.data.SpamManager;
import com.NorviLin.data.StatusStore;
import com.NorviLin.data.ThumbnailStore;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.MessagingClient;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

/** Test helper: Robolectric gives each test a new Application, while the app's singletons live per JVM. */
public final class SingletonReset {
    /** The singletons of a logged-in app: the connection, the message, chat and contact stores with their helpers, contact sync. */
    private static final Class<?>[] CONNECTED_APP = {
            MessagingClient.class, ConnectionSession.class, MessageChannel.class, MessageAcker.class, AppConfig2.class, AbTestConfig.class,
            ConnectionHandler.class, AxolotlStore.class, DeviceListStore.class, GroupParticipantsStore.class, ReadReceiptStore.class,
            MessageStore.class, DatabaseLocks.class, MessageCacheHolder.class, MessageLoader.class, MessageStatements.class, JidStore.class,
            ChatListWriter.class, ChatStore.class, StatusStore.class, FrequentsStore.class, ThumbnailStore.class, SidecarStore.class,
            SpamManager.class, LinkIndexer.class, MentionStore.class, ChatDeletionManager.class, CallLogStore.class, MissedCallLogStore.class,
            ContactStore.class, ChatRepository.class, ReceiptStore.class, MessageStore3.class, ChatManager.class, ChatListEditor.class,
            ContactBlocker.class, GroupLeaveManager.class, ChatMuteStore.class, ReadReceiptsHelper.class,
            ContactSyncManager.class, ChatListManager.class, ContactSyncResultUpdater.class, StatusSyncStore.class, ContactSyncStore.class,
            IdentitySyncUpdater.class, SidelistSyncStore.class, StatusSyncUpdater.class, BusinessSyncStore.class,
            MessageDispatcher.class, ChatList.class, ContactCache.class, ContactNames.class};

    /**
     * Only static helpers; there is nothing to instantiate.
     */
    private SingletonReset() {
    }

    /** Like {@link #reset}, for the shared {@link #CONNECTED_APP} list plus the test's own {@code more}. */
    public static void resetConnectedApp(Class<?>... more) throws ReflectiveOperationException {
        // Builds one array holding the shared list followed by the extras. copyOf pads the new
        // tail with nulls, and arraycopy then fills it; with StatusPostTest's eight extras, the
        // array has eight more slots than CONNECTED_APP.
        Class<?>[] all = Arrays.copyOf(CONNECTED_APP, CONNECTED_APP.length + more.length);
        System.arraycopy(more, 0, all, CONNECTED_APP.length, more.length);
        // A class listed in both parts is simply cleared twice, which is harmless.
        reset(all);
        // A chat an earlier test left open would stay open (no notifications, read on arrival).
        Conversation.getOpenConversations().open.clear();
    }

    /** Points AppComponent at this test's Application and drops the given singletons' cached instance. */
    public static void reset(Class<?>... singletons) throws ReflectiveOperationException {
        // Order does not matter, because each class only has its own field set to null.
        for (Class<?> c : singletons) {
            // Every listed class must declare a field named exactly "instance"; otherwise
            // getDeclaredField throws NoSuchFieldException and the whole reset fails at that
            // class.
            Field instance = c.getDeclaredField("instance");
            // Needed because the field may be private.
            instance.setAccessible(true);
            // Passing null as the target works only for a static field; on an instance field,
            // Field.set throws NullPointerException, and on a final field it throws
            // IllegalAccessException.
            instance.set(null, null);
        }
        // Runs after the fields are cleared, even for an empty list; this is what moves
        // AppComponent.instance onto the Application of the running test.
        AppComponent.instance = new AppComponent(RuntimeEnvironment.getApplication());
    }
}
