/*
 * Holds one shared instance of each store and service the message-pipeline tasks use, built once
 * on the first getInstance call. That call in turn fetches every listed singleton. Fields assigned
 * in the constructor come from getInstance's arguments. The initialised fields fetch their own
 * singletons, and they are set before the constructor body runs. The inner RouteChecker binds to
 * this holder and passes it to each RouteRefreshTask it queues, so route tasks reach the session,
 * state and selector through it.
 */
package com.NorviLin;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.payments.PaymentsMessageHandler;
import com.NorviLin.protocol.TransactionProcessor;
import com.NorviLin.protocol.media.StickerMessage;
import com.NorviLin.routing.RouteSelector;
import com.lanvedor.util.AppInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The stores and services the message-pipeline background tasks share. messageDatabase,
 * messageCache and messageStore are the one message store under the names those tasks use, as
 * messageStatsReporter and statsLogger are the one stats reporter. The route tasks use the
 * account (registrationInfo), the chat connection (session; networkState is its state) and the
 * media route selector; routeChecker runs their refresh off the main thread.
 */
public final class MessageDependencies {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built holder.
     */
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
    public final AppComponent app = AppComponent.instance;
    public final AppConfig2 registrationInfo = AppConfig2.getInstance();
    public final ConnectionSession session = ConnectionSession.getInstance();
    /**
     * The state object is read once, at construction. If session.state were later assigned a new
     * object, this field would still point to the old one.
     */
    public final ConnectionSession.State networkState = session.state;
    public final RouteSelector routeSelector = RouteSelector.getInstance();
    /**
     * Created with this holder as its outer instance, so every refresh it queues sees these same
     * dependencies.
     */
    public final RouteChecker routeChecker = new RouteChecker();
    public final PaymentTransactionStore paymentTransactionStore = PaymentTransactionStore.getInstance();
    public final TransactionProcessor transactionProcessor = PaymentsMessageHandler.getInstance();
    /**
     * Wrapped in a synchronized list so several background tasks can add and remove without their
     * own lock. Iterating over it still needs a lock on the list.
     */
    public final List<StickerMessage> futureMessages = Collections.synchronizedList(new LinkedList<StickerMessage>());

    private MessageDependencies(StringResources context, Clock clock, JobQueue jobQueue, AbTestConfig preferences, MessageStore messageStore,
            ContactStore chatStore, AppConfig2 mediaContext, JidResolver mediaData, PaymentsManager mediaFactory, MessageStatsReporter messageStatsReporter) {
        this.context = context;
        this.clock = clock;
        this.jobQueue = jobQueue;
        this.preferences = preferences;
        // The chained assignment makes all three names refer to the same MessageStore object.
        this.messageDatabase = this.messageCache = this.messageStore = messageStore;
        this.chatStore = chatStore;
        this.mediaContext = mediaContext;
        this.mediaData = mediaData;
        this.mediaFactory = mediaFactory;
        // Both names refer to the same reporter.
        this.messageStatsReporter = this.statsLogger = messageStatsReporter;
    }

    /** Runs a route refresh (RouteRefreshTask) on the background pool. */
    public final class RouteChecker {
        public void check() {
            // Every call queues a new task; nothing here skips a call while an earlier refresh is
            // still running.
            AppInfo.getInstance().execute(new RouteRefreshTask(MessageDependencies.this));
        }
    }

    /**
     * The first call also creates every singleton passed to the constructor, so it can be costly.
     */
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
