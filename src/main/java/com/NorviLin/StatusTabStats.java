/*
 * Records what happens on the status tab and feeds ranking signals into the AdRanker. It is a
 * lazily created singleton that holds the current TabSession and, once startSession has run, a
 * ViewerSession with per-contact ViewerStats. The record methods log field-stats events tagged
 * with the current session id; a view result of 1 also raises error and impression counters.
 * StatusAdsEvaluator and StatusViewReporter later read these sessions to turn them into signals.
 */
package com.NorviLin;

import android.os.SystemClock;
import android.text.TextUtils;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.core.Clock;
import com.NorviLin.data.ViewRecord;
import com.NorviLin.protocol.Message2;
import com.NorviLin.ranking.AdRanker;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.StatusActionEvent;
import com.lanvedor.fieldstats.events.StatusCountsEvent;
import com.lanvedor.fieldstats.events.StatusViewEvent;
import com.lanvedor.fieldstats.events.TabOpenEvent;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StatusTabStats {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile StatusTabStats instance = null;
    /**
     * Supplies the random ids of both TabSession and ViewerSession.
     */
    public static final Random random = new Random();
    public final Clock config;
    public final FieldStatsLogger fieldStats;
    public final AppInfo prefs;
    final JidResolver jidStore;
    private final AppConfig sessionStore;
    final AdRanker statusAds;
    /**
     * Null when no tab session exists; the record methods then log events with session id 0.
     */
    public TabSession session;
    public ViewerSession viewerSession;

    private StatusTabStats(Clock clock, AppInfo appInfo, JidResolver jidStore, FieldStatsLogger fieldStatsLogger, AppConfig dataStore, AdRanker adRanker) {
        this.config = clock;
        this.prefs = appInfo;
        this.jidStore = jidStore;
        this.fieldStats = fieldStatsLogger;
        this.sessionStore = dataStore;
        this.statusAds = adRanker;
    }

    public static StatusTabStats getInstance() {
        if (instance == null) {
            synchronized (StatusTabStats.class) {
                if (instance == null) {
                    instance = new StatusTabStats(Clock.getInstance(), AppInfo.getInstance(), JidResolver.getInstance(), FieldStatsLogger.getInstance(), AppConfig.getInstance(), AdRanker.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * checkOrLog reports a repeated call rather than blocking it; the event is still logged, and
     * the session is then marked closed so isSessionActive turns false.
     */
    public final void recordTabOpen(int entryPoint) {
        Preconditions.checkOrLog(this.isSessionActive(), "Report tab open only once per session");
        TabOpenEvent tabOpenEvent = new TabOpenEvent();
        tabOpenEvent.sessionId = this.getSessionId();
        tabOpenEvent.entryPoint = entryPoint;
        this.fieldStats.logEvent(tabOpenEvent);
        if (this.session != null) {
            this.session.closed = true;
        }
    }

    public final void recordStatusEvent(Message2 message2, int result) {
        StatusViewEvent statusViewEvent = new StatusViewEvent();
        statusViewEvent.sessionId = this.getSessionId();
        statusViewEvent.viewResult = result;
        this.fieldStats.logEvent(statusViewEvent);
        // Only result 1 updates counters. It raises the tab's errorCount and, when a matching
        // ViewerStats and counter exist for the message's contact and key, that counter's
        // impressions.
        if (result == 1) {
            if (this.session != null) {
                TabSession tabSession = this.session;
                ++tabSession.errorCount;
            }
            if (this.viewerSession != null && message2 != null) {
                ViewerSession viewerSession = this.viewerSession;
                ViewerStats viewerStats = viewerSession.viewerStats.get(ViewerSession.resolveJid(viewerSession.jidRegistry, message2));
                if (viewerStats != null) {
                    ViewerCounters counters = viewerStats.statsByKey.get(message2.key);
                    if (counters != null) {
                        ++counters.impressions;
                    }
                }
            }
        }
    }

    public final void recordStatusAction(Message2 message2, int position, int action) {
        int messageStatus;
        StatusActionEvent statusActionEvent = new StatusActionEvent();
        statusActionEvent.sessionId = this.getSessionId();
        statusActionEvent.messageType = MessageStatsReporter.getMessageType(message2);
        statusActionEvent.position = position;
        // Maps message status 5 to 2, 4 to 1 and 3 to 3; every other status becomes 4.
        switch (message2.status) {
            default: {
                messageStatus = 4;
                break;
            }
            case 5: {
                messageStatus = 2;
                break;
            }
            case 4: {
                messageStatus = 1;
                break;
            }
            case 3: {
                messageStatus = 3;
            }
        }
        statusActionEvent.messageStatus = messageStatus;
        statusActionEvent.action = action;
        this.fieldStats.logEvent(statusActionEvent);
    }

    /**
     * Records with an empty lastStatusId are skipped. Example: one record with totalCount 5 and
     * viewedCount 2 adds 1 contact, 1 unviewed contact, 5 statuses and 3 unviewed statuses.
     */
    public final void recordStatusCounts(List<ViewRecord> list) {
        StatusCountsEvent statusCountsEvent = new StatusCountsEvent();
        statusCountsEvent.contactCount = 0L;
        statusCountsEvent.unviewedContactCount = 0L;
        statusCountsEvent.totalCount = 0L;
        statusCountsEvent.unviewedCount = 0L;
        for (ViewRecord viewRecord : list) {
            if (TextUtils.isEmpty(viewRecord.lastStatusId)) continue;
            statusCountsEvent.contactCount = statusCountsEvent.contactCount + 1L;
            if (viewRecord.totalCount != viewRecord.viewedCount) {
                statusCountsEvent.unviewedContactCount = statusCountsEvent.unviewedContactCount + 1L;
            }
            statusCountsEvent.totalCount = statusCountsEvent.totalCount + (long) viewRecord.totalCount;
            statusCountsEvent.unviewedCount = statusCountsEvent.unviewedCount + (long) (viewRecord.totalCount - viewRecord.viewedCount);
        }
        this.fieldStats.logEvent(statusCountsEvent);
    }

    /**
     * Does nothing without a tab session; otherwise it replaces any earlier ViewerSession and
     * passes the tab session's id as its startTime.
     */
    public final void startSession(List<ViewRecord> list, List<ViewRecord> list2, List<ViewRecord> list3) {
        if (this.session != null) {
            this.viewerSession = new ViewerSession(this.session.sessionId, list, list2, list3);
        }
    }

    public final boolean isSessionActive() {
        boolean active = this.session != null && !this.session.closed;
        return active;
    }

    final long getSessionId() {
        long sessionId = this.session == null ? 0L : this.session.sessionId;
        return sessionId;
    }

    public final void markSessionFinished() {
        if (this.session != null) {
            this.session.finished = true;
        }
    }

    /**
     * Case 0 falls through to return 1, so 0 maps to 1, 1 maps to 2 and every other value to 3.
     */
    public static int toEventValue(int value) {
        switch (value) {
            default: {
                return 3;
            }
            case 1: {
                return 2;
            }
            case 0: 
        }
        return 1;
    }

    /**
     * Per-tab-open state: a random id, its start on the elapsed-realtime clock, and sets of
     * contact raw strings. StatusViewReporter reads these sets; StatusAdsEvaluator adds to
     * skippedJids.
     */
    public static final class TabSession {
        boolean closed;
        int errorCount;
        boolean finished;
        final long sessionId = StatusTabStats.random.nextLong();
        final long startedAt = SystemClock.elapsedRealtime();
        final Set<String> seenJids = new HashSet<String>();
        public final Set<String> reportedJids = new HashSet<String>();
        final Set<String> skippedJids = new HashSet<String>();
        public int uploadCount;

        TabSession() {
        }

        /**
         * Stores each record's raw string; sets drop duplicates, so a contact present in several
         * lists is kept once.
         */
        static void addSeenJids(TabSession tabSession, List list) {
            for (ViewRecord viewRecord : (List<ViewRecord>) list) {
                tabSession.seenJids.add(viewRecord.getJid().rawString);
            }
        }
    }

    /**
     * Per-message counters for one contact. StatusAdsEvaluator reads isActive, totalAge,
     * totalDelay, viewCount, reportedValue and impressions; reportedValue is unboxed there, so it
     * must not be null for scored counters.
     */
    public static final class ViewerCounters {
        public int clicks;
        public long createdMs;
        public long firstSeenMs;
        public int impressions;
        public boolean isActive;
        public Integer reportedValue;
        public int replyCount;
        public int skipCount;
        public long totalAge;
        public long totalDelay;
        public int viewCount;

    }

    /**
     * Holds the three contact lists given to startSession and a map of per-contact stats, filled
     * as statuses are viewed.
     */
    public static final class ViewerSession {
        public final List<ViewRecord> mutedList;
        public final List<ViewRecord> pendingList;
        public final List<ViewRecord> recentList;
        public final long sessionId = StatusTabStats.random.nextLong();
        public final long startTime;
        public final Map<Jid, ViewerStats> viewerStats;
        public Jid viewerContext;
        public final JidResolver jidRegistry = JidResolver.getInstance();

        ViewerSession(long startTime, List<ViewRecord> list, List<ViewRecord> list2, List<ViewRecord> list3) {
            this.startTime = startTime;
            this.recentList = list;
            this.pendingList = list2;
            this.mutedList = list3;
            this.viewerStats = new HashMap<Jid, ViewerStats>();
        }

        /**
         * Searches recentList, then pendingList, then mutedList and returns the viewedCount of the
         * first match, or 0 if the contact is in none.
         */
        public final int getImpressionCount(Jid jid) {
            for (ViewRecord viewRecord : this.recentList) {
                if (jid.equals(viewRecord.getJid())) {
                    return viewRecord.viewedCount;
                }
            }
            for (ViewRecord viewRecord : this.pendingList) {
                if (jid.equals(viewRecord.getJid())) {
                    return viewRecord.viewedCount;
                }
            }
            for (ViewRecord viewRecord : this.mutedList) {
                if (jid.equals(viewRecord.getJid())) {
                    return viewRecord.viewedCount;
                }
            }
            return 0;
        }

        /**
         * The user's own jid wins with 4. Otherwise pending gives 2 and muted gives 3, checked in
         * that order; anything else, including recent-only contacts, gives 1.
         */
        public final int getViewerStatus(Jid jid) {
            if (jid.isMe()) {
                return 4;
            }
            if (ViewerSession.indexOf(jid, this.pendingList) >= 0) {
                return 2;
            }
            if (ViewerSession.indexOf(jid, this.mutedList) >= 0) {
                return 3;
            }
            return 1;
        }

        /**
         * Returns the position of the first record whose jid equals the given one, or -1 when none
         * matches.
         */
        public static int indexOf(Jid jid, List<ViewRecord> list) {
            int index = 0;
            for (ViewRecord viewRecord : list) {
                if (jid.equals(viewRecord.getJid())) {
                    return index;
                }
                ++index;
            }
            return -1;
        }

        /**
         * Messages sent by the user map to ME without a lookup; all others are resolved from their
         * remote resource.
         */
        public static Jid resolveJid(JidResolver jidResolver, Message2 message2) {
            if (message2.key.fromMe) {
                return JidResolver.ME;
            }
            return jidResolver.resolve(message2.remoteResource);
        }

    }

    /**
     * Per-contact aggregate: count, kind and eventCount feed the evaluator's average, and
     * statsByKey holds one ViewerCounters per message key.
     */
    public static final class ViewerStats {
        public int age;
        public int count;
        public long lastUpdateMs;
        public int kind;
        public int level;
        public int eventCount;
        public final Map<Message2.MessageKey, ViewerCounters> statsByKey = new HashMap<Message2.MessageKey, ViewerCounters>();
        public long totalTime;

        /**
         * Filled by StatusAdsEvaluator for one contact and used only to choose which signals to
         * send.
         */
        static final class ViewerScore {
            boolean hasAny;
            boolean hasImpressions;
            int count;
            double value;
            double weight;

            public ViewerScore() {
            }
        }

    }

}
