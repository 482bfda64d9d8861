package com.NorviLin.location;

import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/** The chats this device shares its live location with, each until its expiry time. */
public final class LiveLocationManager {
    private static volatile LiveLocationManager instance;
    private final ConcurrentHashMap<Jid, Long> sharingUntil = new ConcurrentHashMap<>();

    public static LiveLocationManager getInstance() {
        if (instance == null) {
            synchronized (LiveLocationManager.class) {
                if (instance == null) {
                    instance = new LiveLocationManager();
                }
            }
        }
        return instance;
    }

    public void startSharing(Jid chatJid, long durationMs) {
        long until = Clock.getInstance().now() + durationMs;
        Log.i("livelocation/start " + chatJid + " until " + until);
        sharingUntil.put(chatJid, until);
    }

    public boolean isLiveSharing(Jid chatJid) {
        Long until = sharingUntil.get(chatJid);
        return until != null && until > Clock.getInstance().now();
    }

    /** Stops sharing with the chat; messageId names the live-location message that the user stopped. */
    public void stopSharing(String messageId, Jid chatJid) {
        Log.i("livelocation/stop " + chatJid + " " + messageId);
        sharingUntil.remove(chatJid);
    }
}
