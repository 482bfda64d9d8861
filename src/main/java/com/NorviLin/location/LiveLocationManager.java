package com.NorviLin.location;

import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.NorviLin.protocol.LocatedMessage;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live-location sharing: the chats this device shares its location with (each until its expiry time), and per chat
 * the participants who share theirs, with their last position and expiry.
 */
public final class LiveLocationManager {
    /** Own sharing started or stopped in a chat. */
    public interface ParticipantSharingListener {
        void onSharingStarted(Jid chatJid);

        void onSharingStopped(Jid chatJid);
    }

    /** A participant's position or sharing changed in a chat. */
    public interface LocationSharingListener {
        void onLocationUpdated(LocatedMessage message);

        void onSharingEnded(Jid chatJid);

        void onSharingReplaced(Jid oldChatJid, Jid newChatJid);
    }

    private static final class Share {
        final LocatedMessage location;
        final long until;

        Share(LocatedMessage location, long until) {
            this.location = location;
            this.until = until;
        }
    }

    private static volatile LiveLocationManager instance;
    private final ConcurrentHashMap<Jid, Long> sharingUntil = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Jid, Map<String, Share>> sharers = new ConcurrentHashMap<>();
    private final List<ParticipantSharingListener> sharingListeners = new CopyOnWriteArrayList<>();
    private final List<LocationSharingListener> locationListeners = new CopyOnWriteArrayList<>();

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
        setSharedWith(chatJid, true);
        for (ParticipantSharingListener listener : sharingListeners) {
            listener.onSharingStarted(chatJid);
        }
    }

    public boolean isLiveSharing(Jid chatJid) {
        return getExpiry(chatJid) > Clock.getInstance().now();
    }

    /** When own sharing in the chat ends; 0 when not sharing. */
    public long getExpiry(Jid chatJid) {
        Long until = sharingUntil.get(chatJid);
        return until == null ? 0L : until;
    }

    /** Stops sharing with the chat; messageId names the live-location message that the user stopped. */
    public void stopSharing(String messageId, Jid chatJid) {
        Log.i("livelocation/stop " + chatJid + " " + messageId);
        notifyChat(chatJid, 2);
    }

    /** Ends own sharing in the chat and tells the listeners; reason 2 is the user stopping it. */
    public void notifyChat(Jid chatJid, int reason) {
        Log.i("livelocation/end " + chatJid + " reason " + reason);
        if (sharingUntil.remove(chatJid) == null) {
            return;
        }
        setSharedWith(chatJid, false);
        for (ParticipantSharingListener listener : sharingListeners) {
            listener.onSharingStopped(chatJid);
        }
    }

    private static void setSharedWith(Jid chatJid, boolean sharing) {
        LocationUpdateScheduler scheduler = LocationUpdateScheduler.getInstance();
        synchronized (scheduler.lock) {
            if (sharing) {
                scheduler.sharingRawIds.add(chatJid.raw);
            } else {
                scheduler.sharingRawIds.remove(chatJid.raw);
            }
        }
    }

    /** Stores a participant's new position, shared in the chat until the given time. */
    public void updateParticipant(Jid chatJid, LocatedMessage location, long until) {
        Map<String, Share> chat = sharers.get(chatJid);
        if (chat == null) {
            sharers.putIfAbsent(chatJid, new ConcurrentHashMap<>());
            chat = sharers.get(chatJid);
        }
        chat.put(location.jid, new Share(location, until));
        for (LocationSharingListener listener : locationListeners) {
            listener.onLocationUpdated(location);
        }
    }

    /** Whether the participant (by jid) shares a live location in the chat now. */
    public boolean isSharing(Jid chatJid, Jid participantJid) {
        Map<String, Share> chat = sharers.get(chatJid);
        Share share = chat == null ? null : chat.get(participantJid.raw);
        return share != null && share.until > Clock.getInstance().now();
    }

    /** The last positions of the participants who share their live location in the chat now. */
    public List<LocatedMessage> getParticipants(Jid chatJid) {
        List<LocatedMessage> result = new ArrayList<>();
        Map<String, Share> chat = sharers.get(chatJid);
        if (chat != null) {
            long now = Clock.getInstance().now();
            for (Share share : chat.values()) {
                if (share.until > now) {
                    result.add(share.location);
                }
            }
        }
        return result;
    }

    public void addSharingListener(ParticipantSharingListener listener) {
        sharingListeners.add(listener);
    }

    public void removeSharingListener(ParticipantSharingListener listener) {
        sharingListeners.remove(listener);
    }

    public void addLocationListener(LocationSharingListener listener) {
        locationListeners.add(listener);
    }

    public void removeLocationListener(LocationSharingListener listener) {
        locationListeners.remove(listener);
    }
}
