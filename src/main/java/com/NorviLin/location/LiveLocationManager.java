/*
 * Keeps live-location sharing state in both directions and carries it over the message channel.
 * Own shares are held in sharingUntil (chat to expiry) and mirrored in the scheduler's
 * sharingRawIds. startSharing sends the location key to each member, follows the device and arms
 * an expiry timer; notifyChat undoes all of that and sends <disabled/>. The on... methods take
 * what other members send (keys, points, retries and disables), fill sharers and notify the
 * location listeners. Every sender-key store access runs under one shared lock object.
 */
package com.NorviLin.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.NorviLin.AppConfig2;
import com.NorviLin.EncryptionTask;
import com.NorviLin.GroupParticipantsStore;
import com.NorviLin.LocationCallbacks;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.CallCrypto;
import com.NorviLin.protocol.EncryptedKey;
import com.NorviLin.protocol.LocatedMessage;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

import org.whispersystems.libsignal.NoSessionException;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.groups.GroupCipher;
import org.whispersystems.libsignal.groups.GroupSessionBuilder;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.protocol.SenderKeyDistributionMessage;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;
import org.whispersystems.libsignal.protocol.SignalMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live-location sharing: the chats this device shares its location with (each until its expiry time), and per chat
 * the participants who share theirs, with their last position and expiry. A share goes to every other member of the
 * chat as &lt;notification type="location" to&gt;: first the own location key (a sender key, "location") in the
 * member's session, &lt;key&gt;&lt;enc/&gt;&lt;/key&gt;; then the last known fix and each significant one
 * (MapProvider.isSignificantChange) as an skmsg &lt;enc&gt; of that key around the &lt;location [chat] lat lng t
 * accuracy speed bearing until&gt; node (chat only for a group); at its end (stopped or expired) &lt;disabled/&gt;,
 * which ends the sender's points in every chat it shared in with the member. A point that comes before its sender's
 * key asks the sender for it with &lt;retry count/&gt;; the sender answers with its key when it shares with the asker
 * now, else with &lt;deny/&gt;, which ends the sender's points as &lt;disabled/&gt; does.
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

    /**
     * One participant's last point in a chat, with the time it stops counting; expired entries
     * stay in the map, and readers filter them against the clock.
     */
    private static final class Share {
        final LocatedMessage location;
        final long until;

        Share(LocatedMessage location, long until) {
            this.location = location;
            this.until = until;
        }
    }

    /**
     * Lazily created singleton; volatile so that the double-checked creation in getInstance
     * publishes a fully built object.
     */
    private static volatile LiveLocationManager instance;
    /**
     * Chat to the clock-millis expiry of this device's own share there, absent when not sharing;
     * an entry stays past its expiry until notifyChat removes it.
     */
    private final ConcurrentHashMap<Jid, Long> sharingUntil = new ConcurrentHashMap<>();
    /**
     * Chat to participant raw jid to that participant's last Share; an inner map is made on a
     * chat's first point and is never dropped by this class.
     */
    private final ConcurrentHashMap<Jid, Map<String, Share>> sharers = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists, so a listener may add or remove itself while a notification loop is
     * running.
     */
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
        // Expiry is now plus the duration, e.g. a 15-minute share started at clock 1,000,000 ends
        // at 1,900,000. A second start in the same chat overwrites the expiry, and that disarms
        // the earlier timer, which checks for its own value.
        long until = Clock.getInstance().now() + durationMs;
        Log.i("livelocation/start " + chatJid + " until " + until);
        // The expiry goes in before device updates start, because onDeviceLocation and the resend
        // in notifyChat only reach chats listed here.
        sharingUntil.put(chatJid, until);
        setSharedWith(chatJid, true);
        for (ParticipantSharingListener listener : sharingListeners) {
            listener.onSharingStarted(chatJid);
        }
        startDeviceUpdates(chatJid, until, durationMs);
    }

    public boolean isLiveSharing(Jid chatJid) {
        // A share past its expiry but not yet ended by the timer already reads as not sharing
        // here.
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

    /** Ends own sharing in the chat and tells the listeners and the chat's members; reason 2 is the user stopping it, 1 its expiry. */
    public void notifyChat(Jid chatJid, int reason) {
        Log.i("livelocation/end " + chatJid + " reason " + reason);
        // Only the first end of a share does the work; a second stop, or the timer firing after a
        // manual stop, returns here, so listeners and members hear it once.
        if (sharingUntil.remove(chatJid) == null) {
            return;
        }
        setSharedWith(chatJid, false);
        for (ParticipantSharingListener listener : sharingListeners) {
            listener.onSharingStopped(chatJid);
        }
        // Members get <disabled/> before the resends below, so their maps drop this device first
        // and then pick it up again from the newer points.
        List<String> stopped = members(chatJid);
        for (String member : stopped) {
            sendNotification(member, new ProtocolNode("disabled", null));
        }
        // <disabled/> ends the points of every chat shared with the member; the still-active shares send their last fix again.
        Location last = lastSent;
        long now = Clock.getInstance().now();
        for (Map.Entry<Jid, Long> share : sharingUntil.entrySet()) {
            // A still-running share is resent only if its members overlap the stopped chat's
            // members. For example, stopping a group while a one-to-one share with one of its
            // members runs sends the last fix to that one-to-one chat again.
            if (last != null && share.getValue() > now && !Collections.disjoint(members(share.getKey()), stopped)) {
                sendLocation(share.getKey(), share.getValue(), last);
            }
        }
        // With no chat left, device updates stop and lastSent is cleared, so the next share's
        // first fix counts as significant.
        if (sharingUntil.isEmpty()) {
            deviceLocations().removeUpdates(deviceListener);
            lastSent = null;
        }
    }

    /**
     * Updates the scheduler's plain set under the scheduler's own lock, the same lock its schedule
     * method takes.
     */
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
            // putIfAbsent followed by get handles two threads creating the same chat's map at
            // once: both end up writing into the map that won.
            sharers.putIfAbsent(chatJid, new ConcurrentHashMap<>());
            chat = sharers.get(chatJid);
        }
        // Keyed by the participant's raw jid, so a newer point replaces the older one together
        // with its expiry.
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
                // Expired shares are skipped rather than removed, so a participant drops off the
                // list at its until time with no removal step.
                if (share.until > now) {
                    result.add(share.location);
                }
            }
        }
        return result;
    }

    /** The device's fixes while this device shares a live location. */
    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onDeviceLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Created on first use by deviceLocations, under that method's lock.
     */
    private LocationCallbacks locationCallbacks;
    /** The last fix sent; the next goes only when it is a significant change from it. */
    private Location lastSent;

    private synchronized LocationCallbacks deviceLocations() {
        if (locationCallbacks == null) {
            locationCallbacks = new LocationCallbacks(AppComponent.instance.context);
        }
        return locationCallbacks;
    }

    /** Gives the chat the own location key, follows the device's location, sends its last known one now, and ends the share at its expiry. */
    private void startDeviceUpdates(Jid chatJid, long until, long durationMs) {
        // The key goes out first so members can read the points that follow; a member with no
        // session gets nothing from sendKey and must ask with <retry/>.
        for (String member : members(chatJid)) {
            sendKey(member);
        }
        LocationCallbacks locations = deviceLocations();
        locations.requestUpdates(3, 5000L, 1000L, deviceListener);
        // The last known fix goes out at once, so members see a position before any new fix; it
        // becomes lastSent, so after it only a significant change is sent.
        Location last = locations.getLastLocation();
        if (last != null) {
            sendLocation(chatJid, until, last);
            lastSent = last;
        }
        // Runs on the main thread once the full duration has passed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // A newer share of the chat has a later expiry of its own; reason 1 is the share running out.
            if (getExpiry(chatJid) == until) {
                notifyChat(chatJid, 1);
            }
        }, durationMs);
    }

    /** A significant fix goes to every chat this device still shares with. */
    void onDeviceLocation(Location location) {
        // While lastSent is null every fix passes. For example, a fix 12 m from the last one is
        // sent, as is one 5 m away but 60 s newer, while one 5 m away and 30 s newer is dropped.
        if (!MapProvider.isSignificantChange(location, lastSent)) {
            return;
        }
        lastSent = location;
        long now = Clock.getInstance().now();
        // Each chat gets the point with its own expiry as until; chats already past expiry but not
        // yet ended are skipped.
        for (Map.Entry<Jid, Long> share : sharingUntil.entrySet()) {
            if (share.getValue() > now) {
                sendLocation(share.getKey(), share.getValue(), location);
            }
        }
    }

    private void sendLocation(Jid chatJid, long until, Location location) {
        // Starts from the chat attribute, so a group point names its group; the flat array then
        // adds name/value pairs two at a time. Accuracy and bearing are cut to whole numbers, e.g.
        // an accuracy of 12.7 m goes as 12.
        List<Attribute> attributes = new ArrayList<>(java.util.Arrays.asList(chatAttributes(chatJid)));
        String[] values = {"lat", String.valueOf(location.getLatitude()), "lng", String.valueOf(location.getLongitude()),
                "t", String.valueOf(location.getTime()), "accuracy", String.valueOf((int) location.getAccuracy()),
                "speed", String.valueOf(location.getSpeed()), "bearing", String.valueOf((int) location.getBearing()), "until", String.valueOf(until)};
        for (int i = 0; i < values.length; i += 2) {
            attributes.add(new Attribute(values[i], values[i + 1]));
        }
        AxolotlStore store = AxolotlStore.getInstance();
        byte[] ciphertext;
        try {
            synchronized (org.whispersystems.a.c.c.a) {
                // The point is encrypted once with this device's own location key under the shared
                // lock, and the same ciphertext goes to every member, since the key they got from
                // sendKey reads it.
                ciphertext = new GroupCipher(store.senderKeyStore, locationKey(AppConfig2.getInstance().getMeJid().raw))
                        .encrypt(new ProtocolNode("location", attributes.toArray(new Attribute[0])).toBytes());
            }
        } catch (NoSessionException e) {
            // Without an own key in the store nothing is sent for this chat; onDeviceLocation has
            // already recorded the fix as lastSent by then.
            Log.w("livelocation/send no location key", e);
            return;
        }
        ProtocolNode enc = CallCrypto.buildEncNode(new EncryptedKey(2, 2, ciphertext), 0, null, null);
        for (String member : members(chatJid)) {
            sendNotification(member, enc);
        }
    }

    /** A group's points name the group; a one-to-one chat's are the sender's own. */
    private static Attribute[] chatAttributes(Jid chatJid) {
        return JidUtils.isGroup(chatJid) ? new Attribute[]{new Attribute("chat", chatJid.raw)} : new Attribute[0];
    }

    /** The chat's other members: a group's participants but this device's account, or the one user. */
    private static List<String> members(Jid chatJid) {
        // Raw jids are returned so they compare with the raw keys used in sharers, in
        // sharingRawIds and in onLocationKeyRetry.
        List<String> members = new ArrayList<>();
        if (JidUtils.isGroup(chatJid)) {
            Jid me = AppConfig2.getInstance().getMeJid();
            for (Jid member : GroupParticipantsStore.getInstance().getParticipants(chatJid).getJids()) {
                if (!member.equals(me)) {
                    members.add(member.raw);
                }
            }
        } else {
            members.add(chatJid.raw);
        }
        return members;
    }

    private static void sendNotification(String to, ProtocolNode content) {
        MessageChannel channel = ConnectionSession.getInstance().channel;
        // The t attribute is in seconds: clock millis divided by 1000, e.g. 5,432 ms gives 5.
        channel.sendNode(new ProtocolNode("notification", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("to", to),
                new Attribute("type", "location"), new Attribute("t", String.valueOf(Clock.getInstance().now() / 1000L))}, new ProtocolNode[]{content}));
    }

    /** The location key of the sharer jid. */
    private static SenderKeyName locationKey(String jid) {
        // Every sharer's key uses the same group name, location, and keys are told apart by the
        // sharer's address.
        return new SenderKeyName("location", AxolotlStore.createAddress(jid));
    }

    /** The own location key to the member, in its session (nothing without one). */
    private static void sendKey(String member) {
        AxolotlStore store = AxolotlStore.getInstance();
        byte[] distribution;
        synchronized (org.whispersystems.a.c.c.a) {
            // create returns the distribution message for the own sender key, making the key when
            // the store has none, so every member gets the same key.
            distribution = new GroupSessionBuilder(store.senderKeyStore).create(locationKey(AppConfig2.getInstance().getMeJid().raw)).serialize();
        }
        // Encrypted separately for each member in its pairwise session; a null result means there
        // is no session, and that member then gets nothing.
        ProtocolNode enc = EncryptionTask.encrypt(store, member, distribution);
        if (enc != null) {
            sendNotification(member, new ProtocolNode("key", null, new ProtocolNode[]{enc}));
        }
    }

    /** A sharer's location key, in its session with this device: its points can be read from now on. */
    public void onLocationKey(String sharerJid, EncryptedKey encrypted) {
        try {
            AxolotlStore store = AxolotlStore.getInstance();
            SessionCipher cipher = new SessionCipher(store, store, store.signedPreKeyStore, store, AxolotlStore.createAddress(sharerJid));
            // Type 1 is read as a prekey message and any other type as a normal session message;
            // either way the result is the sharer's key distribution.
            byte[] distribution = encrypted.type == 1 ? cipher.decrypt(new PreKeySignalMessage(encrypted.data)) : cipher.decrypt(new SignalMessage(encrypted.data));
            synchronized (org.whispersystems.a.c.c.a) {
                new GroupSessionBuilder(store.senderKeyStore).process(locationKey(sharerJid), new SenderKeyDistributionMessage(distribution));
            }
        } catch (Exception e) {
            Log.w("livelocation/key unreadable from " + sharerJid, e);
        }
    }

    /** Someone asks for the own location key: given when this device shares with it now, else denied. */
    public void onLocationKeyRetry(String requesterJid, int count) {
        Jid requester = JidResolver.getInstance().resolve(requesterJid);
        long now = Clock.getInstance().now();
        // The key is resent only if the requester is a member of some chat this device shares with
        // now; one match is enough, and the loop stops there.
        for (Map.Entry<Jid, Long> share : sharingUntil.entrySet()) {
            if (share.getValue() > now && members(share.getKey()).contains(requester.raw)) {
                Log.i("livelocation/key again to " + requesterJid + " count " + count);
                sendKey(requester.raw);
                return;
            }
        }
        // There is no current share with the requester, so <deny/> tells it to drop this device's
        // points.
        sendNotification(requester.raw, new ProtocolNode("deny", null));
    }

    /** A sharer's point, in its location key: the participant moves on the chat's map; without the key, it is asked for. */
    public void onLocationUpdate(String sharerJid, long timestamp, EncryptedKey encrypted) {
        Jid sharer = JidResolver.getInstance().resolve(sharerJid);
        try {
            byte[] plaintext;
            synchronized (org.whispersystems.a.c.c.a) {
                // Decrypting needs the sharer's key from onLocationKey; without it,
                // NoSessionException leads to the <retry/> below.
                plaintext = new GroupCipher(AxolotlStore.getInstance().senderKeyStore, locationKey(sharerJid)).decrypt(encrypted.data);
            }
            ProtocolNode point = ProtocolNode.fromBytes(plaintext);
            LocatedMessage location = new LocatedMessage(sharer);
            location.latitude = Double.parseDouble(point.getAttribute("lat"));
            location.longitude = Double.parseDouble(point.getAttribute("lng"));
            // Missing attributes fall back: t to the notification's timestamp, and accuracy, speed
            // and bearing to 0. A missing until gives 0, which makes the point already expired for
            // isSharing and getParticipants.
            location.timestamp = point.getLongAttribute("t", timestamp);
            location.accuracy = point.getIntAttribute("accuracy", 0);
            location.speed = Float.parseFloat(point.getAttribute("speed", "0"));
            location.bearing = point.getIntAttribute("bearing", 0);
            // A group point carries its chat; a one-to-one point has none, so the chat is then the
            // sharer itself.
            String chat = point.getAttribute("chat");
            updateParticipant(chat != null ? JidResolver.getInstance().resolve(chat) : sharer, location, point.getLongAttribute("until", 0L));
        } catch (NoSessionException e) {
            Log.i("livelocation/update no key of " + sharerJid);
            // Asks the sharer for its key with count 1; this point is not kept, and later points
            // show once the key arrives.
            sendNotification(sharer.raw, new ProtocolNode("retry", new Attribute[]{new Attribute("count", "1")}));
        } catch (Exception e) {
            Log.w("livelocation/update unreadable from " + sharerJid, e);
        }
    }

    /** A sharer stopped (or its share ran out): it leaves the maps of the chats it shared in, until its next point. */
    public void onLocationDisabled(String sharerJid) {
        String sharer = JidResolver.getInstance().resolve(sharerJid).raw;
        for (Map.Entry<Jid, Map<String, Share>> chat : sharers.entrySet()) {
            // Removes the sharer from every chat, notifying listeners only for the chats where it
            // had a point.
            if (chat.getValue().remove(sharer) != null) {
                for (LocationSharingListener listener : locationListeners) {
                    listener.onSharingEnded(chat.getKey());
                }
            }
        }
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
