package com.NorviLin.protocol.media;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.NorviLin.DeviceListStore;
import com.NorviLin.JobQueue;
import com.NorviLin.MessageWorker;
import com.NorviLin.core.AppComponent;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStatusStore;
import com.NorviLin.data.MessageStore2;
import com.NorviLin.data.MessageStore3;
import com.NorviLin.data.StoreManager;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.SendTask;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Callback;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Message upkeep around the connection: sends the pending own messages again once connected,
 * deletes status media once it is older than a day, tracks the status of group and broadcast
 * messages, and plays the message tone for a chat that is not open.
 */
public final class MediaController {
    private static volatile MediaController instance;
    final MessageStore2 store;
    final JidResolver account = JidResolver.getInstance();
    final ConnectionSession database = ConnectionSession.getInstance();
    final JobQueue messageIndex = JobQueue.getInstance();
    final DeviceListStore receiptStore = DeviceListStore.getInstance();
    final MessageWorker handler = MessageWorker.getInstance();
    final AxolotlStore keySender = AxolotlStore.getInstance();
    final MessageStatusStore config = MessageStatusStore.getInstance();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final Handler worker;
    final Limits limits = new Limits();
    final Filter filter = new Filter();
    final Cleaner cleaner = new Cleaner(StoreManager.getInstance());
    final Dao dao = new Dao();
    final StatusTracker statusTracker = new StatusTracker();
    final State state = new State();
    final Preferences preferences;
    final Navigator navigator;
    final RecentChats chatStore = new RecentChats();

    private MediaController(Context context) {
        HandlerThread thread = new HandlerThread("media-controller");
        thread.start();
        this.worker = new Handler(thread.getLooper());
        this.store = MessageStore2.getInstance();
        this.preferences = new Preferences(context);
        this.navigator = new Navigator(context);
    }

    public static MediaController getInstance() {
        if (instance == null) {
            synchronized (MediaController.class) {
                if (instance == null) {
                    instance = new MediaController(AppComponent.instance.context);
                }
            }
        }
        return instance;
    }

    /** Connected: the pending own messages go out again, one by one on the worker. */
    public final void onConnected() {
        worker.post(new ScheduleTask(this));
    }

    /** Deletes the status media older than a day, with their files. */
    public final void cleanUpMedia() {
        worker.post(new LoadRecentTask(this));
    }

    /** The listener for status changes (MessageStore3.StatusEvent) of stored messages. */
    public final Callback statusListener() {
        return new MediaEventListener(this);
    }

    /** A message came into a chat: the chat hears it on the event bus; its tone plays when the chat is not open. */
    public final void onMessage(Message2.MessageKey key) {
        mainHandler.post(new EventPostTask(new MediaControllerHelper(this), key));
        mainHandler.post(new OpenUriTask(this, key));
    }

    /** Sends one stored own message again. */
    public final void resend(Message2.MessageKey key) {
        Message2 message = MessageLoader.getInstance().loadByKey(key);
        if (message != null) {
            worker.post(new SendTask(account, database, messageIndex, receiptStore, handler, keySender, config, message, null, null, null, true));
        }
    }

    public final void post(Message2.MessageKey key) {
        worker.post(new SendKeyTask(this, key));
    }

    public final void setPaused(boolean paused) {
        state.paused = paused;
    }

    /** How old media may get before it is deleted, in ms: a day for statuses, 30 days otherwise. */
    static final class Limits {
        final long getLimit(boolean status) {
            return status ? 86400000L : 30 * 86400000L;
        }
    }

    static final class Filter {
        /** A status's media that is on this device. */
        final boolean accept(MediaMessage message) {
            return JidUtils.isStatus(message.key.jid) && message.mediaData != null && message.mediaData.file != null;
        }

        final boolean accept(long maxAgeMs, MediaMessage message) {
            return System.currentTimeMillis() - message.timestamp > maxAgeMs;
        }
    }

    static final class Cleaner {
        private final StoreManager storeManager;

        Cleaner(StoreManager storeManager) {
            this.storeManager = storeManager;
        }

        final void remove(MediaMessage message) {
            Log.i("mediacontroller/cleanup " + message.key);
            storeManager.delete(message);
        }
    }

    /** The stored status image, video and gif messages sent before a time. */
    static final class Dao {
        final ArrayList<MediaMessage> findBefore(long time) {
            ArrayList<MediaMessage> found = new ArrayList<>();
            try (Cursor cursor = DatabaseLocks.getInstance().databaseHelper.getReadableDatabase().rawQuery("SELECT key_id, key_from_me FROM messages WHERE key_remote_jid=? AND media_wa_type IN (1,3,13) AND timestamp<?",
                    new String[]{JidUtils.STATUS_RAW_JID, Long.toString(time)})) {
                Jid status = JidResolver.getInstance().resolve(JidUtils.STATUS_RAW_JID);
                while (cursor.moveToNext()) {
                    Message2 message = MessageLoader.getInstance().loadByKey(new Message2.MessageKey(status, cursor.getInt(1) == 1, cursor.getString(0)));
                    if (message instanceof MediaMessage) {
                        found.add((MediaMessage) message);
                    }
                }
            }
            return found;
        }
    }

    /** The latest status of each group and broadcast message. */
    static final class StatusTracker {
        private final Map<Message2.MessageKey, Integer> statuses = new HashMap<>();

        final synchronized void update(Message2.MessageKey key, int status) {
            statuses.put(key, status);
        }
    }

    static final class State {
        volatile boolean paused;
    }

    static final class Preferences {
        private final Context context;

        Preferences(Context context) {
            this.context = context;
        }

        final boolean isEnabled() {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("conversation_sound", true);
        }
    }

    /** Plays a tone given by its uri. */
    static final class Navigator {
        private final Context context;

        Navigator(Context context) {
            this.context = context;
        }

        final void open(Uri uri) {
            Ringtone tone = RingtoneManager.getRingtone(context, uri);
            if (tone != null) {
                tone.play();
            }
        }
    }

    /** The chats that had a message event, latest last. */
    static final class RecentChats {
        private final Set<Jid> jids = new LinkedHashSet<>();

        final synchronized void add(Jid jid) {
            jids.remove(jid);
            jids.add(jid);
        }
    }
}
