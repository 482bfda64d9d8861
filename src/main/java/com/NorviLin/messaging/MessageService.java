/*
 * A started service whose every start command asks the shared MessagingClient to connect, and
 * connect itself logs in on a separate thread. START_STICKY has the system recreate the service
 * after it is killed, which runs the start command and its connect again.
 */
package com.NorviLin.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.NorviLin.service.ServiceHelper;

/**
 * Keeps the chat connection while the app is in use: each start has MessagingClient connect (it
 * stays offline, quietly, while no chat host or account is set).
 */
public class MessageService extends Service {
    /**
     * The start goes through ServiceHelper, not Context.startService. The intent carries no extras
     * because onStartCommand reads none.
     */
    public static void start(Context context, ServiceHelper serviceHelper) {
        serviceHelper.startService(context, new Intent(context, MessageService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is not a reconnect, so a live connection is kept: login returns at once when a
        // socket is already open.
        MessagingClient.getInstance().connect(false, false, false, null, "service", true, 1);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only ever started.
        return null;
    }
}
