/*
 * The states run NONE, REQUESTED, AVAILABLE, DOWNLOADED and are stored under gdpr_report_state.
 * request, download and delete each send one account iq through send, and change the state only in
 * their success callbacks; onAvailable changes it when the server says so. Every change goes
 * through setState, which writes the preferences and then notifies listeners on the main thread.
 * Errors leave the state unchanged and go to failed with a message for the user.
 */
package com.NorviLin;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.lanvedor.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account report (GDPR) with the server: requested (&lt;iq set xmlns="urn:xmpp:whatsapp:account"&gt;&lt;gdpr
 * gdpr="request"/&gt;, answered with the time it will be ready), available once the server's gdpr
 * notification says so (until its expiration), downloaded (&lt;gdpr gdpr="download"/&gt;, the report as its
 * answer's payload) into the report file, and deleted (&lt;gdpr gdpr="delete"/&gt;). The state is kept in the
 * preferences; listeners hear of each change (and of a failed request or delete) on the main thread.
 */
public final class GdprReportManager {
    /**
     * Ordered values: callers compare them with >= as well as ==.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_REQUESTED = 1;
    public static final int STATE_AVAILABLE = 2;
    public static final int STATE_DOWNLOADED = 3;
    private static volatile GdprReportManager instance;
    /**
     * Copy-on-write, so screens can add or remove themselves while a posted notification loops
     * over the list.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Context context;
    private final SharedPreferences preferences;
    private final MessageWorker mainThread;
    private final MessageChannel channel;

    private GdprReportManager(Context context, SharedPreferences preferences, MessageWorker mainThread, MessageChannel channel) {
        this.context = context;
        this.preferences = preferences;
        this.mainThread = mainThread;
        this.channel = channel;
    }

    public static GdprReportManager getInstance() {
        if (instance == null) {
            synchronized (GdprReportManager.class) {
                if (instance == null) {
                    // Built once from the app context, the preferences of AbTestConfig, the
                    // main-thread worker and the message channel.
                    instance = new GdprReportManager(AppComponent.instance.context, AbTestConfig.getInstance().preferences, MessageWorker.getInstance(), MessageChannel.getInstance());
                }
            }
        }
        return instance;
    }

    public int getState() {
        return preferences.getInt("gdpr_report_state", STATE_NONE);
    }

    /** When a requested report will be ready, in ms. */
    public long getReadyTime() {
        return preferences.getLong("gdpr_report_ready", 0L);
    }

    /** Until when an available report can be downloaded, in ms. */
    public long getExpiration() {
        return preferences.getLong("gdpr_report_expiration", 0L);
    }

    public File getReportFile() {
        // The name comes from a string resource with .txt added, and the file lives in the app's
        // private files dir.
        return new File(context.getFilesDir(), context.getString(R.string.gdpr_report_file_name) + ".txt");
    }

    public void request() {
        send("set", "request", new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String id) throws ProtocolException2 {
                // The server's timestamp is in seconds and is stored in ms, so 1000 becomes
                // 1,000,000; a missing attribute gives 0.
                setState(STATE_REQUESTED, preferences.edit().putLong("gdpr_report_ready", node.getChild("gdpr").getLongAttribute("timestamp", 0L) * 1000L));
            }

            @Override
            public void onError(int code) {
                Log.w("gdpr/request/error " + code);
                failed(R.string.gdpr_report_failed_request);
            }
        });
    }

    /** The server's notification: the report can be downloaded until expiration. */
    public void onAvailable(long timestamp, long expiration) {
        // The timestamp is only logged; only the expiration is kept.
        Log.i("gdpr/available " + timestamp + " " + expiration);
        setState(STATE_AVAILABLE, preferences.edit().putLong("gdpr_report_expiration", expiration));
    }

    public void download() {
        send("get", "download", new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String id) {
                try (FileOutputStream out = new FileOutputStream(getReportFile())) {
                    out.write(node.getChild("gdpr").data);
                } catch (IOException e) {
                    Log.w("gdpr/download/write", e);
                    // A failed write returns before setState, so the state stays as it was and no
                    // listener hears of it.
                    return;
                }
                setState(STATE_DOWNLOADED, preferences.edit());
            }

            @Override
            public void onError(int code) {
                Log.w("gdpr/download/error " + code);
                failed(R.string.gdpr_download_expired);
            }
        });
    }

    public void delete() {
        send("set", "delete", new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String id) {
                // The file is removed before the state goes back to NONE, and both times are
                // cleared.
                getReportFile().delete();
                setState(STATE_NONE, preferences.edit().remove("gdpr_report_ready").remove("gdpr_report_expiration"));
            }

            @Override
            public void onError(int code) {
                Log.w("gdpr/delete/error " + code);
                failed(R.string.gdpr_report_failed_delete);
            }
        });
    }

    private void send(String type, String action, ResponseCallback callback) {
        try {
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", type), new Attribute("xmlns", "urn:xmpp:whatsapp:account")},
                    new ProtocolNode[]{new ProtocolNode("gdpr", new Attribute[]{new Attribute("gdpr", action)})}), callback);
        } catch (MessageChannel.DuplicateIdException e) {
            // A duplicate id is rethrown unchecked to the caller of request, download or delete.
            throw new IllegalStateException(e);
        }
    }

    private void setState(int state, SharedPreferences.Editor editor) {
        // apply writes in the background; the posted loop runs later on the main thread, where the
        // listeners update their views.
        editor.putInt("gdpr_report_state", state).apply();
        mainThread.post(() -> {
            for (Listener listener : listeners) {
                listener.onReportChanged();
            }
        });
    }

    private void failed(int messageId) {
        // A failure leaves the stored state alone; only onReportFailed is called, with the string
        // resource to show.
        mainThread.post(() -> {
            for (Listener listener : listeners) {
                listener.onReportFailed(messageId);
            }
        });
    }

    public interface Listener {
        void onReportChanged();

        void onReportFailed(int messageId);
    }
}
