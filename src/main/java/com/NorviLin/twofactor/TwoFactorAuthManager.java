/*
 * Links the two-step screens to the message channel. Requests go out as Messages whose arg1 names
 * the request, and replies come back through onState, onSaved and onSaveError. Each reply is
 * reposted to the main worker and delivered to every registered listener in turn.
 */
package com.NorviLin.twofactor;

import android.os.Bundle;
import android.os.Message;

import com.NorviLin.MessageWorker;
import com.NorviLin.messaging.MessageChannel;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two-step verification with the server: asks whether a PIN and an email are set (request REQUEST_GET,
 * &lt;iq get&gt;&lt;2fa/&gt;, answered through TwoFactorSettingsCallback) and sets them (REQUEST_SET, &lt;2fa&gt; with
 * &lt;code&gt; and &lt;email&gt; children; empty texts clear them). ConnectionHandler hands the answers
 * on to the listeners, on the main thread.
 */
public final class TwoFactorAuthManager {
    public static final int REQUEST_GET = 205;
    public static final int REQUEST_SET = 206;
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile TwoFactorAuthManager instance;
    /**
     * Copy-on-write, so a listener can add or remove itself during a delivery loop; the loop walks
     * the list as it was when it began.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final MessageWorker mainThread;
    private final MessageChannel channel;

    private TwoFactorAuthManager(MessageWorker mainThread, MessageChannel channel) {
        this.mainThread = mainThread;
        this.channel = channel;
    }

    public static TwoFactorAuthManager getInstance() {
        if (instance == null) {
            synchronized (TwoFactorAuthManager.class) {
                if (instance == null) {
                    instance = new TwoFactorAuthManager(MessageWorker.getInstance(), MessageChannel.getInstance());
                }
            }
        }
        return instance;
    }

    public void requestState() {
        // what is 0 and arg1 carries the request number; the message carries no data.
        channel.send(Message.obtain(null, 0, REQUEST_GET, 0));
    }

    /** Sets the PIN and the email; null leaves one as it is, "" clears it (an empty PIN turns the verification off). */
    public void set(String code, String email) {
        // A field is absent from the data when null, and present with an empty text when "";
        // textOf on the receiving side tells the two apart.
        Message message = Message.obtain(null, 0, REQUEST_SET, 0);
        if (code != null) {
            message.getData().putBundle("code", text(code));
        }
        if (email != null) {
            message.getData().putBundle("email", text(email));
        }
        channel.send(message);
    }

    /** A child node's text, as MessageChannel writes a Bundle holding bytes. */
    private static Bundle text(String value) {
        Bundle bundle = new Bundle();
        // Stored as UTF-8 bytes under "value"; textOf decodes with the same charset.
        bundle.putByteArray("value", value.getBytes(StandardCharsets.UTF_8));
        return bundle;
    }

    /** The text of a set request's child (code or email), or null when the request leaves it. */
    public static String textOf(Bundle data, String key) {
        Bundle child = data.getBundle(key);
        // Null when the key is absent, matching a null passed to set.
        return child == null ? null : new String(child.getByteArray("value"), StandardCharsets.UTF_8);
    }

    public void onState(boolean code, boolean email) {
        // Posted so listeners, which update views, run on the main worker whatever thread the
        // reply arrived on.
        mainThread.post(() -> {
            for (Listener listener : listeners) {
                listener.onState(code, email);
            }
        });
    }

    public void onSaved(String code, String email) {
        mainThread.post(() -> {
            for (Listener listener : listeners) {
                listener.onSaved(code, email);
            }
        });
    }

    public void onSaveError(int errorCode) {
        mainThread.post(() -> {
            for (Listener listener : listeners) {
                listener.onSaveError(errorCode);
            }
        });
    }

    public interface Listener {
        void onState(boolean code, boolean email);

        void onSaved(String code, String email);

        void onSaveError(int errorCode);
    }
}
