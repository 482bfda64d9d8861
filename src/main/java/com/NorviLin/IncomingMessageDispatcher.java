/*
 * Routes incoming protocol messages from the connection's message loop into message processing.
 * getHandledMessageTypes registers interest in type 0 only, and handleMessage builds a fresh
 * IncomingMessageHandler for every message, wires in the app's singleton stores, senders and
 * managers, then runs it to completion on the calling thread. No state is kept between messages
 * apart from the lazily created singleton itself.
 */
package com.NorviLin;

import android.os.Message;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.crypto.AxolotlStore;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStatusStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.data.NameCertStore;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageHandler;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.messaging.SessionManager;
import com.NorviLin.payments.PaymentConnectivityManager;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.ranking.RankingHandler;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.AppInfo;

/**
 * Takes the reader's message events (code 0, an IncomingMessage in obj) and runs an
 * IncomingMessageHandler on each, on the connection thread.
 */
public final class IncomingMessageDispatcher implements MessageHandler {
    /**
     * Volatile so the double-checked locking in getInstance never hands a partly built dispatcher
     * to another thread.
     */
    private static volatile IncomingMessageDispatcher instance;

    public static IncomingMessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (IncomingMessageDispatcher.class) {
                if (instance == null) {
                    instance = new IncomingMessageDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] getHandledMessageTypes() {
        // A new array on each call, so a caller that changes it cannot alter which types this
        // handler claims.
        return new int[]{0};
    }

    @Override
    public boolean handleMessage(int type, Message message) {
        // Each store is fetched once and passed into every constructor slot that needs it, so one
        // message sees a single instance of each throughout.
        ContactStore contactStore = ContactStore.getInstance();
        MessageStore messageStore = MessageStore.getInstance();
        GroupParticipantsStore participants = GroupParticipantsStore.getInstance();
        PaymentTransactionStore transactions = PaymentTransactionStore.getInstance();
        // The handler runs synchronously, so the next message is not dispatched until this one's
        // processing returns; message.obj must be an IncomingMessage or the cast throws.
        new IncomingMessageHandler(Clock.getInstance(), MessageWorker.getInstance(), AppConfig2.getInstance(), AppComponent.instance, AppInfo.getInstance(),
                ChatRepository.getInstance(), JidResolver.getInstance(), Statistics.getInstance(), FieldStatsLogger.getInstance(), ChatStore.getInstance(),
                ConnectionSession.getInstance(), ChatStore.getInstance(), MessageAcker.getInstance(), JobQueue.getInstance(), contactStore,
                MessageStatsReporter.getInstance(), MessageSender.getInstance(), StringResources.getInstance(), PaymentsManager.getInstance(),
                ContactChangeNotifier.instance, messageStore, messageStore, participants, MessageStoreObservers.INSTANCE, DeviceListStore.getInstance(),
                ChatMessageCounts.getInstance(), MessageWorker.getInstance(), ReadReceiptStore.getInstance(), AxolotlStore.getInstance(),
                NameCertStore.getInstance(), AppComponent.instance, RankingHandler.getInstance(), contactStore, SessionManager.getInstance(),
                transactions, participants, contactStore, MessageStatusStore.getInstance(), transactions, PaymentConnectivityManager.getInstance(),
                (IncomingMessage) message.obj).run();
        // Always reports the message as consumed, whatever the handler did with it.
        return true;
    }
}
