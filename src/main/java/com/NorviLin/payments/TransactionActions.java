/*
 * Lazy singleton that gathers the collaborators a decline needs and exposes them as package
 * fields. TransactionDeclineRequest reaches them through this object, and StatusCallback reaches
 * them through that request. declineRequest builds a new TransactionDeclineRequest per call and
 * runs it at once on the caller's thread. The Callback fires only later, when the answer comes
 * back.
 */
package com.NorviLin.payments;

import com.NorviLin.core.Clock;
import com.NorviLin.data.MessageDispatcher;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.MessageFactory;
import com.NorviLin.protocol.ProtocolHelper;
import com.lanvedor.util.AppInfo;

/**
 * Declines a received payment request: the server is asked (StatusCallback hears its answer), then
 * the transaction and its request message are marked rejected (status 18).
 */
public final class TransactionActions {
    /** onComplete runs on the main thread once the decline is stored; onFailed when the server refused it. */
    public interface Callback {
        void onComplete();

        void onFailed();
    }

    private static volatile TransactionActions instance;
    final AppInfo asyncTaskRunner;
    final Clock clock;
    final JidResolver jidResolver;
    final MessageDispatcher dataStore;
    final ProtocolHelper paymentProtocol;
    final PaymentsManager paymentsManager;
    final MessageStore messageStore;
    final PaymentsActionManager paymentsActionManager;

    private TransactionActions(AppInfo asyncTaskRunner, Clock clock, JidResolver jidResolver, MessageDispatcher dataStore, ProtocolHelper paymentProtocol,
            PaymentsManager paymentsManager, MessageStore messageStore, PaymentsActionManager paymentsActionManager) {
        this.asyncTaskRunner = asyncTaskRunner;
        this.clock = clock;
        this.jidResolver = jidResolver;
        this.dataStore = dataStore;
        this.paymentProtocol = paymentProtocol;
        this.paymentsManager = paymentsManager;
        this.messageStore = messageStore;
        this.paymentsActionManager = paymentsActionManager;
    }

    public static TransactionActions getInstance() {
        if (instance == null) {
            synchronized (TransactionActions.class) {
                if (instance == null) {
                    // The ProtocolHelper is created here rather than fetched. Since this runs only
                    // once, every decline shares it.
                    instance = new TransactionActions(AppInfo.getInstance(), Clock.getInstance(), JidResolver.getInstance(), MessageDispatcher.getInstance(),
                            new ProtocolHelper(MessageFactory.getInstance(), JidResolver.getInstance()), PaymentsManager.getInstance(), MessageStore.getInstance(),
                            PaymentsActionManager.getInstance());
                }
            }
        }
        return instance;
    }

    public void declineRequest(PaymentTransaction transaction, Callback callback) {
        // The transaction's id serves as the request id sent to the server. A null transaction
        // throws here, before anything is sent.
        new TransactionDeclineRequest(this, transaction, transaction.id, callback).run();
    }
}
