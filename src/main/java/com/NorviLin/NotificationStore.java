package com.NorviLin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatInfo;
import com.NorviLin.data.ChatListEditor;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStoreListener;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.message.SystemMessage;
import com.lanvedor.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's message notifications, one for each chat with unseen messages that is not open and not
 * muted: the chat's name, its newest message and the unseen count; a tap opens the chat. A chat
 * with custom notifications on (ChatPreferenceStore) gets its light and vibration. Reading the chat
 * (ChatListEditor) clears its notification; with the server's remove_old_chat_notifications a new
 * notification also removes the other chats' ones.
 */
public final class NotificationStore extends MessageStoreListener implements Runnable {
    static final String CHANNEL = "messages";
    private static volatile NotificationStore instance;
    /** The chats that have a notification up. */
    private final Set<Jid> notified = new LinkedHashSet<>();

    public static NotificationStore getInstance() {
        if (instance == null) {
            synchronized (NotificationStore.class) {
                if (instance == null) {
                    instance = new NotificationStore();
                }
            }
        }
        return instance;
    }

    /** From the app's start: follows the stored messages. */
    public void start() {
        MessageStoreObservers.INSTANCE.register(this);
    }

    /** A message stored (codes 4 and 5 of the store's dispatcher). */
    @Override
    public void onMessageStatusSet(Message2 message, int value) {
        Jid jid = message.key.jid;
        if (message.key.fromMe || message instanceof SystemMessage || JidUtils.isStatus(jid)
                || Conversation.getOpenConversations().isOpen(jid) || ChatMuteStore.getInstance().isMuted(jid)) {
            return;
        }
        int count = ChatStore.getInstance().getUnseenCount(jid);
        if (count <= 0) {
            return;
        }
        Context context = AppComponent.instance.context;
        ChatInfo chat = ChatStore.getInstance().get(jid);
        String name = JidUtils.isGroup(jid) && chat != null && chat.subject != null ? chat.subject
                : ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(jid), jid.rawJid);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(name).setContentText(message.getText())
                .setNumber(count).setWhen(message.timestamp).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, jid.raw.hashCode(), Conversation.createIntent(context, jid), PendingIntent.FLAG_UPDATE_CURRENT));
        applyChatSettings(builder, ChatPreferenceStore.getSettings(ChatPreferenceStore.getInstance(), jid.rawString));
        NotificationManager manager = getManager(context);
        synchronized (notified) {
            if (AppConfig.removeOldChatNotifications) {
                for (Jid old : notified) {
                    if (!old.equals(jid)) {
                        manager.cancel(old.raw, 1);
                    }
                }
                notified.clear();
            }
            notified.add(jid);
        }
        // While a notification is up, reading chats is followed.
        ChatListEditor.getInstance().register(this);
        manager.notify(jid.raw, 1, builder.build());
        Log.i("notification/message " + jid + " count=" + count);
    }

    /** The chat's own light and vibration while its custom notifications are on; the defaults otherwise. */
    static void applyChatSettings(Notification.Builder builder, ChatPreferenceStore.ChatSettingsEntry settings) {
        if (settings.disabled) {
            builder.setDefaults(Notification.DEFAULT_ALL);
            return;
        }
        int defaults = Notification.DEFAULT_SOUND;
        String light = settings.messageLight;
        if (light == null) {
            defaults |= Notification.DEFAULT_LIGHTS;
        } else if (!"000000".equals(light)) {
            builder.setLights(0xff000000 | Integer.parseInt(light, 16), 1000, 3000);
        }
        // The values of R.array.vibrate_options: off, default, short, long.
        String vibrate = settings.messageVibrate == null ? "1" : settings.messageVibrate;
        if ("1".equals(vibrate)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        } else if ("2".equals(vibrate)) {
            builder.setVibrate(new long[]{0L, 200L});
        } else if ("3".equals(vibrate)) {
            builder.setVibrate(new long[]{0L, 1000L});
        }
        builder.setDefaults(defaults);
    }

    /** A chat was read (or the list changed): the notifications of chats with nothing unseen go. */
    @Override
    public void run() {
        NotificationManager manager = getManager(AppComponent.instance.context);
        synchronized (notified) {
            for (java.util.Iterator<Jid> it = notified.iterator(); it.hasNext(); ) {
                Jid jid = it.next();
                if (ChatStore.getInstance().getUnseenCount(jid) <= 0) {
                    manager.cancel(jid.raw, 1);
                    it.remove();
                }
            }
        }
    }

    private static NotificationManager getManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        return manager;
    }
}
