package com.NorviLin;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.protocol.media.StickerMessage;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The stores and services the message-pipeline background tasks share. messageDatabase,
 * messageCache and messageStore are the one message store under the names those tasks use, as
 * messageStatsReporter and statsLogger are the one stats reporter.
 */
public final class MessageDependencies {
    private static volatile MessageDependencies instance;
    public final StringResources context;
    public final Clock clock;
    public final JobQueue jobQueue;
    public final AbTestConfig preferences;
    public final MessageStore messageDatabase;
    public final MessageStore messageCache;
    public final MessageStore messageStore;
    public final ContactStore chatStore;
    public final AppConfig2 mediaContext;
    public final JidResolver mediaData;
    public final PaymentsManager mediaFactory;
    public final MessageStatsReporter messageStatsReporter;
    public final MessageStatsReporter statsLogger;
    /** Stickers rebuilt from future-proof messages within their first day, for whoever shows them next. */
    public final List<StickerMessage> futureMessages = Collections.synchronizedList(new LinkedList<StickerMessage>());

    private MessageDependencies(StringResources context, Clock clock, JobQueue jobQueue, AbTestConfig preferences, MessageStore messageStore,
            ContactStore chatStore, AppConfig2 mediaContext, JidResolver mediaData, PaymentsManager mediaFactory, MessageStatsReporter messageStatsReporter) {
        this.context = context;
        this.clock = clock;
        this.jobQueue = jobQueue;
        this.preferences = preferences;
        this.messageDatabase = this.messageCache = this.messageStore = messageStore;
        this.chatStore = chatStore;
        this.mediaContext = mediaContext;
        this.mediaData = mediaData;
        this.mediaFactory = mediaFactory;
        this.messageStatsReporter = this.statsLogger = messageStatsReporter;
    }

    public static MessageDependencies getInstance() {
        if (instance == null) {
            synchronized (MessageDependencies.class) {
                if (instance == null) {
                    instance = new MessageDependencies(StringResources.getInstance(), Clock.getInstance(), JobQueue.getInstance(),
                            AbTestConfig.getInstance(), MessageStore.getInstance(), ContactStore.getInstance(), AppConfig2.getInstance(),
                            JidResolver.getInstance(), PaymentsManager.getInstance(), MessageStatsReporter.getInstance());
                }
            }
        }
        return instance;
    }
}
