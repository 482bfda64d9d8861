/*
 * Holds the connection the app talks to and lets callers drop it and, if asked, open it again;
 * soft errors are only logged. setConnection must be called first, or disconnect and refresh do
 * nothing.
 */
package com.NorviLin;

import com.lanvedor.util.Log;

/** Drops and re-opens the connection (MessagingClient) on the app's behalf, and records soft errors. */
public final class ConnectionManager {
    private static volatile ConnectionManager instance;
    private volatile Connection connection;

    /** What the connection's owner lets the app do with it. */
    public interface Connection {
        void connect(boolean reconnect, boolean fromPush, boolean fromAlarm, String pushId, String reason, boolean foreground, int attempt);

        void disconnect();
    }

    public enum CrashFileType {
        NATIVE
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** Closes the connection, and opens a new one when reconnect is set. */
    public void disconnect(boolean reconnect, boolean flag1, boolean flag2, boolean flag3, boolean foreground, String reason, String detail) {
        Log.i("connection-manager/disconnect reconnect=" + reconnect + " flags=" + flag1 + "," + flag2 + "," + flag3 + " foreground=" + foreground + " reason=" + reason + " detail=" + detail);
        // Read once into a local, so a concurrent setConnection cannot swap the connection between
        // disconnect and connect.
        Connection client = connection;
        if (client == null) {
            return;
        }
        client.disconnect();
        if (reconnect) {
            // A plain reconnect: not from push or alarm, no push id, attempt 1. Only reason and
            // foreground carry over; the three flags and detail are just logged.
            client.connect(false, false, false, null, reason, foreground, 1);
        }
    }

    public void refresh(boolean reconnect, boolean flag1, boolean flag2, boolean flag3, boolean foreground, String reason, String detail) {
        // Same effect as disconnect with the same arguments.
        disconnect(reconnect, flag1, flag2, flag3, foreground, reason, detail);
    }

    public void report(String problem, int count) {
        Log.w("connection-manager/report " + problem + " x" + count);
    }
}
