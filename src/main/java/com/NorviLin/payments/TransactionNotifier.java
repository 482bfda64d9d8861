/*
 * Holds the app context and the channel id that TransactionNotifyTask builds notifications with.
 * It also hands out the NotificationManager.
 */
package com.NorviLin.payments;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.NorviLin.R;
import com.NorviLin.core.AppComponent;
import com.lanvedor.util.AppInfo;

/** Tells the user, as a notification, of a payment that changed outside any chat message. */
public final class TransactionNotifier {
    /**
     * Also used as the tag in notify. Notifications are keyed by tag and id, so ids only need to
     * be unique among payment notifications.
     */
    static final String CHANNEL = "payments";
    private static volatile TransactionNotifier instance;
    public final AppInfo executor;
    final Context context;

    private TransactionNotifier(AppInfo executor, Context context) {
        this.executor = executor;
        this.context = context;
    }

    public static TransactionNotifier getInstance() {
        if (instance == null) {
            synchronized (TransactionNotifier.class) {
                if (instance == null) {
                    instance = new TransactionNotifier(AppInfo.getInstance(), AppComponent.instance.context);
                }
            }
        }
        return instance;
    }

    NotificationManager getManager() {
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O (API 26). Creating a channel with an existing id does
        // not add a second one, so doing this before every notify is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, this.context.getString(R.string.payments_activity_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }
}
