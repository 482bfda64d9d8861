/*
 * Builds field-stats events for message delivery and request latency, and holds static tables that
 * turn internal message, media, chat and download codes into stats codes. A single shared instance
 * is created lazily from the global Clock, AppConfig2 and FieldStatsLogger. reportMessageStats
 * derives type, category and country data from a message and logs a MessageStatsEvent, plus a
 * MessageStatsAggregate when flag 1 is set. logLatency logs a RequestLatencyEvent. Several static
 * methods only delegate to others and return the same results.
 */
package com.NorviLin;

import android.text.TextUtils;

import com.NorviLin.core.Clock;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.MessageFlags;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.media.StickerMessage;
import com.lanvedor.MediaData;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.MessageStatsAggregate;
import com.lanvedor.fieldstats.events.MessageStatsEvent;
import com.lanvedor.fieldstats.events.RequestLatencyEvent;
import com.lanvedor.media.transfer.MediaTransfer;
import com.lanvedor.perf.Histogram;
import com.lanvedor.stickers.Sticker;

public class MessageStatsReporter {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MessageStatsReporter instance;
    /**
     * appState and clock refer to the same Clock, and contactCache and store to the same
     * AppConfig2, because the constructor assigns each pair from one argument.
     */
    final Clock appState;
    final Clock clock;
    final AppConfig2 contactCache;
    final AppConfig2 store;
    public final FieldStatsLogger fieldStats;
    public final Histogram latencyTracker = new Histogram(1, 5);

    private MessageStatsReporter(Clock clock, AppConfig2 config2, FieldStatsLogger fieldStats) {
        this.appState = this.clock = clock;
        this.contactCache = this.store = config2;
        this.fieldStats = fieldStats;
    }

    /**
     * Maps a media type code to its stats code. For example, 0 gives 12 when
     * mediaData.alternateType is set and 1 otherwise, 14 also gives 1, and any code not listed,
     * such as 1, gives 2.
     */
    public static int mapMediaType(int type, MediaData mediaData) {
        switch (type) {
            case 0: {
                return mediaData.alternateType ? 12 : 1;
            }
            case 2: {
                return 4;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 5;
            }
            case 5: {
                return 6;
            }
            case 6: {
                return 7;
            }
            case 7: {
                return 8;
            }
            case 8: {
                return 9;
            }
            case 9: {
                return 10;
            }
            case 10: {
                return 13;
            }
            case 11: {
                return 17;
            }
            case 12: {
                return 18;
            }
            case 13: {
                return 11;
            }
            case 14: {
                return 1;
            }
        }
        return 2;
    }

    /**
     * COMPLETE maps to 3, RESUME to 1, and every other status to 2.
     */
    public static int mapDownloadState(MediaTransfer.Progress.Status status) {
        switch (status) {
            case COMPLETE:
                return 3;
            case RESUME:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Chat category of an incoming message, from its remoteJid: 3 broadcast, 2 group, 4 status, 1
     * otherwise. Broadcast is tested first, so it wins even if the jid is a group or status jid.
     */
    static int mapMessageMedia(IncomingMessage m) {
        if (m.broadcast) {
            return 3;
        }
        if (JidUtils.isGroupJid(m.remoteJid)) {
            return 2;
        }
        if (JidUtils.isStatusJid(m.remoteJid)) {
            return 4;
        }
        return 1;
    }

    /**
     * Type code from the message's type byte, its status and whether MessageFlags reports media;
     * the mapping is in mapReceiptType.
     */
    public static int getMessageType(Message2 m) {
        return mapReceiptType(m.type, m.status, MessageFlags.hasMedia(m));
    }

    /**
     * Returns exactly the getMessageType result.
     */
    public static int getMediaType(Message2 m) {
        return getMessageType(m);
    }

    /**
     * Same result as mapMessageMedia.
     */
    static int getChatType(IncomingMessage m) {
        return mapMessageMedia(m);
    }

    /**
     * Returns the isCountryMismatch result unchanged, including null.
     */
    static Boolean isKnownKey(AppConfig2 config2, Message2.MessageKey key) {
        return isCountryMismatch(config2, key);
    }

    /**
     * The second null check inside the lock keeps two threads that both saw null from each
     * building an instance.
     */
    public static MessageStatsReporter getInstance() {
        if (instance == null) {
            synchronized (MessageStatsReporter.class) {
                if (instance == null) {
                    instance = new MessageStatsReporter(Clock.getInstance(), AppConfig2.getInstance(), FieldStatsLogger.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when me or the key's jid is missing. It returns FALSE when the key's raw jid
     * starts with me.cc and TRUE otherwise. For example, with cc "44", raw jid "44123" gives FALSE
     * and "33123" gives TRUE.
     */
    static Boolean isCountryMismatch(AppConfig2 config2, Message2.MessageKey key) {
        Me me = config2.me;
        if (me != null && key.jid != null) {
            return key.jid.rawJid.startsWith(me.cc) ? false : true;
        }
        return null;
    }

    /**
     * Logs one MessageStatsEvent per non-null message; null is ignored. cachedStatus works as a
     * count: values above 1 set duplicateCount to cachedStatus minus 1, so 3 gives 2, while 0 or 1
     * leave it unset. MessageKeyBatchReporter passes the cache's send count here.
     */
    public final void reportMessageStats(Message2 message, int status, int cachedStatus, long latency, boolean sampled) {
        if (message == null) {
            return;
        }
        // Flag 1 sets hasData and also triggers the aggregate event below.
        boolean isSent = message.hasFlag(1);
        MessageStatsEvent event = new MessageStatsEvent();
        event.status = status;
        event.latency = latency;
        event.messageType = getMessageType(message);
        event.messageCategory = getMessageCategory(message);
        event.sampled = sampled;
        // Country data is looked up only for category 1 (not broadcast, group or status). A null
        // result leaves isInContacts unset.
        if (event.messageCategory.intValue() == 1) {
            Boolean isInContacts = isCountryMismatch(this.contactCache, message.key);
            if (isInContacts != null)
                event.isInContacts = isInContacts;
        }
        if (message instanceof MediaMessage) {
            event.isCaptionEmpty = TextUtils.isEmpty(((MediaMessage) message).caption);
        }
        if (message instanceof StickerMessage) {
            Sticker sticker = ((StickerMessage) message).sticker;
            event.isPremade = sticker != null && sticker.premade;
        }
        event.hasData = isSent;
        if (cachedStatus > 1) {
            event.duplicateCount = (long)(cachedStatus - 1);
        }
        this.fieldStats.logEvent(event, null);
        // The aggregate repeats type, category and country data but carries no status, latency or
        // duplicate count.
        if (isSent) {
            MessageStatsAggregate aggregateEvent = new MessageStatsAggregate();
            aggregateEvent.messageType = getMessageType(message);
            aggregateEvent.messageCategory = getMessageCategory(message);
            if (aggregateEvent.messageCategory.intValue() == 1) {
                Boolean isCountryMismatch = isCountryMismatch(this.contactCache, message.key);
                if (isCountryMismatch != null) {
                    aggregateEvent.isInContacts = isCountryMismatch;
                }
            }
            this.fieldStats.log(aggregateEvent);
        }
    }

    /**
     * One latency sample of a request: its type, its result (1 failed, 2 succeeded), the time it
     * took in ms, and a second measure of the request (0 when the caller has none).
     */
    public final void logLatency(int requestType, int result, long latency, long detail) {
        RequestLatencyEvent event = new RequestLatencyEvent();
        event.requestType = requestType;
        event.result = result;
        event.latency = latency;
        event.detail = detail;
        this.fieldStats.logEvent(event, null);
    }

    /**
     * Same effect as calling reportMessageStats directly.
     */
    public final void reportDelivery(Message2 message, int status, int cachedStatus, long latency, boolean sampled) {
        reportMessageStats(message, status, cachedStatus, latency, sampled);
    }

    /**
     * Uses the same codes as mapMessageMedia, but reads key.jid of a Message2 instead of
     * remoteJid.
     */
    public static int getMessageCategory(Message2 m) {
        if (m.broadcast) {
            return 3;
        }
        if (JidUtils.isGroupJid(m.key.jid)) {
            return 2;
        }
        if (JidUtils.isStatusJid(m.key.jid)) {
            return 4;
        }
        return 1;
    }

    /**
     * Translates a stats type code. 5 and 21 both give 9, 20 gives null (no stats code), and any
     * unlisted code gives 2, the same as 17.
     */
    public static Integer mapFieldStatsType(int statsType) {
        switch (statsType) {
            case 17:
                return 2;
            case 2:
                return 10;
            case 4:
                return 6;
            case 7:
                return 11;
            case 0:
                return 1;
            case 1:
                return 12;
            case 10:
                return 14;
            case 9:
                return 4;
            case 5:
            case 21:
                return 9;
            case 3:
                return 7;
            case 20:
                return null;
            case 8:
                return 13;
            case 11:
                return 15;
            case 12:
                return 16;
            case 6:
                return 8;
            case 13:
                return 17;
            default:
                return 2;
        }
    }

    /**
     * Maps a message type byte. For example, type 2 gives 5 when status is 1 and 4 otherwise, and
     * an unlisted type such as 0 gives 9 with media and 1 without.
     */
    public static int mapReceiptType(byte receiptType, int status, boolean hasMedia) {
        switch (receiptType) {
            case 9: {
                return 8;
            }
            case 16: {
                return 14;
            }
            case 20: {
                return 16;
            }
            case 14: {
                return 13;
            }
            case 13: {
                return 11;
            }
            case 12: {
                return 12;
            }
            case 5: {
                return 6;
            }
            case 4: {
                return 7;
            }
            case 3: {
                return 3;
            }
            case 2: {
                if (status != 1) return 4;
                return 5;
            }
            case 1: {
                return 2;
            }
        }
        return hasMedia ? 9 : 1;
    }

    /**
     * Only 1 and 15 are not reportable; every other code is.
     */
    public static boolean isReportable(int type) {
        switch (type) {
            case 1: 
            case 15: {
                return false;
            }
        }
        return true;
    }
}
