package com.NorviLin.payments;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Message;
import android.text.TextUtils;

import com.NorviLin.AppConfig2;
import com.NorviLin.MessageWorker;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.crypto.BackupCrypto;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.BalancePaymentMethod;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentMetadata;
import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.data.payments.PaymentMethodStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.ContextIdFactory;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.MessageFactory;
import com.NorviLin.tracking.AdTracker;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds payment protocol requests as android.os.Message objects whose Bundle carries an id from
 * the message channel. It sends them only while the connection session is connected and
 * authenticated. sendNetworkRequest wraps a message in a PendingRequestTask on the AppInfo
 * executor. That task waits for the connection, sends, then registers the id with PaymentNetwork
 * or posts an error. sendPayment checks its arguments, picks funding sources from the stored
 * payment methods, and then either stores the payment message or first sends a cash-in request.
 * Stored payment and request messages are followed by a contact update task.
 */
public class PaymentsActionManager {
    /**
     * Clock used for payment message timestamps and for building cash-in context ids.
     */
    public final Clock account;
    /**
     * Runs PendingRequestTask and the contact update tasks off the calling thread.
     */
    private final AppInfo asyncTaskRunner;
    private final Context context;
    public final JidResolver currencyConverter;
    public final PaymentsCountryManager countryInfo;
    /**
     * Read once from the content resolver at construction.
     */
    public final String deviceId;
    public final AppConfig2 paymentsState;
    public final PaymentsManager paymentsFeature;
    private final PaymentMethodStore paymentMethodStore;
    public final PaymentNetwork paymentNetwork;
    private final MessageStore requestValidator;
    public final MessageChannel messageSender;
    /**
     * Package-private so HandleRequestSyncTask and SendPaymentSyncTask can call updateContact.
     */
    final ContactStore transactionStore;
    private final AdTracker adTracker;
    /**
     * Its connected and authenticated flags gate every send in sendMessageWhenReady and the wait
     * loop in PendingRequestTask.
     */
    public final ConnectionSession.State connectionState;
    public final MessageWorker uiExecutor;
    public final MessageFactory protocolHelper;
    private PaymentsActionManager(AppComponent appComponent, Clock clock, MessageWorker messageWorker, AppConfig2 appConfig, AppInfo appInfo, JidResolver jidResolver, PaymentMethodStore paymentMethodStore, MessageChannel messageChannel, ContactStore contactStore, PaymentsManager paymentsManager, MessageStore messageStore, ConnectionSession.State connectionStatus, AdTracker adTracker, MessageFactory messageFactory, PaymentsCountryManager countryManager, PaymentNetwork paymentNetwork) {
        this.context = appComponent.context;
        this.account = clock;
        this.uiExecutor = messageWorker;
        this.paymentsState = appConfig;
        this.asyncTaskRunner = appInfo;
        this.currencyConverter = jidResolver;
        this.paymentMethodStore = paymentMethodStore;
        this.messageSender = messageChannel;
        this.transactionStore = contactStore;
        this.paymentsFeature = paymentsManager;
        this.requestValidator = messageStore;
        this.connectionState = connectionStatus;
        this.adTracker = adTracker;
        this.protocolHelper = messageFactory;
        this.countryInfo = countryManager;
        this.paymentNetwork = paymentNetwork;
        this.deviceId = BackupCrypto.getDeviceId(appComponent.context.getContentResolver());
    }


    /**
     * Double-checked locking on the volatile instance; the first call wires every dependency from
     * its singleton.
     */
    public static PaymentsActionManager getInstance() {
        if (instance == null) {
            synchronized (PaymentsActionManager.class) {
                if (instance == null) {
                    instance = new PaymentsActionManager(AppComponent.instance, Clock.getInstance(), MessageWorker.getInstance(), AppConfig2.getInstance(), AppInfo.getInstance(), JidResolver.getInstance(), PaymentMethodStore.getInstance(), MessageChannel.getInstance(), ContactStore.getInstance(), PaymentsManager.getInstance(), MessageStore.getInstance(), ConnectionSession.getInstance().state, AdTracker.getInstance(), MessageFactory.getInstance(), PaymentsCountryManager.getInstance(), PaymentNetwork.instance);
                }
            }
        }
        return instance;
    }

    /**
     * Message what 0, arg1 142, with withBalance false. The wrapper reports each outcome to the
     * stats logger under request code 12 before forwarding it. A null listener only gets the
     * logging.
     */
    public final void sendBalanceRequest(final PaymentNetwork.Callback listener) {
        Message message = Message.obtain(null, 0, 142, 0);
        Bundle data = message.getData();
        data.putString("id", this.messageSender.nextId());
        data.putBoolean("withBalance", false);
        PaymentNetwork.Callback callback = new PaymentNetwork.Callback() {
            @Override
            public final void onResponse(PaymentResponse response) {
                PaymentsActionManager.this.paymentsFeature.getPaymentService().getFieldsStatsLogger().onRequestFinished(12, null);
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public final void onError(PaymentError error) {
                PaymentsActionManager.this.paymentsFeature.getPaymentService().getFieldsStatsLogger().onRequestFinished(12, error);
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public final void onFailure(PaymentError error) {
                PaymentsActionManager.this.paymentsFeature.getPaymentService().getFieldsStatsLogger().onRequestFinished(12, error);
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        };
        // The start is logged before sendNetworkRequest, which returns without sending when
        // payments are disabled.
        this.paymentsFeature.getPaymentService().getFieldsStatsLogger().onRequestStarted();
        sendNetworkRequest(callback, (PaymentMethod) null, (String) null, message);
    }

    /**
     * Same pattern as sendBalanceRequest with arg1 144 and stats code 11. afterCursor goes into
     * the bundle as given, null included.
     */
    public final void sendTransactionListRequest(String afterCursor, final PaymentNetwork.Callback listener) {
        Message message = Message.obtain(null, 0, 144, 0);
        Bundle data = message.getData();
        data.putString("id", this.messageSender.nextId());
        data.putString("afterCursor", afterCursor);
        PaymentNetwork.Callback callback = new PaymentNetwork.Callback() {
            @Override
            public final void onResponse(PaymentResponse response) {
                PaymentsActionManager.this.paymentsFeature.getPaymentService().getFieldsStatsLogger().onRequestFinished(11, null);
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public final void onError(PaymentError error) {
                PaymentsActionManager.this.paymentsFeature.getPaymentService().getFieldsStatsLogger().onRequestFinished(11, error);
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public final void onFailure(PaymentError error) {
                PaymentsActionManager.this.paymentsFeature.getPaymentService().getFieldsStatsLogger().onRequestFinished(11, error);
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        };
        this.paymentsFeature.getPaymentService().getFieldsStatsLogger().onRequestStarted();
        sendNetworkRequest(callback, (PaymentMethod) null, (String) null, message);
    }

    /** Asks the server for the current state of one transaction (a transaction list filtered by id). */
    public final void syncTransaction(String transactionId, final PaymentRequestHandler.Callback callback) {
        // Uses the same arg1 144 as the list request; the transId key narrows it to one
        // transaction.
        Message message = Message.obtain(null, 0, 144, 0);
        Bundle data = message.getData();
        data.putString("id", this.messageSender.nextId());
        data.putString("transId", transactionId);
        // The three network outcomes map one-to-one to onResponseSuccess, onResponseError and
        // onRequestError. The callback is called without a null check.
        sendNetworkRequest(new PaymentNetwork.Callback() {
            @Override
            public final void onResponse(PaymentResponse response) {
                callback.onResponseSuccess(response);
            }

            @Override
            public final void onError(PaymentError error) {
                callback.onResponseError(error);
            }

            @Override
            public final void onFailure(PaymentError error) {
                callback.onRequestError(error);
            }
        }, (PaymentMethod) null, (String) null, message);
    }

    /**
     * arg1 145 with the transaction id. The callback goes straight to sendNetworkRequest with no
     * stats logging.
     */
    public final void sendRequestDecline(String transactionId, PaymentNetwork.Callback callback) {
        Message message = Message.obtain(null, 0, 145, 0);
        Bundle data = message.getData();
        data.putString("id", this.messageSender.nextId());
        data.putString("transId", transactionId);
        sendNetworkRequest(callback, (PaymentMethod) null, (String) null, message);
    }

    /**
     * Returns quietly, without calling the callback, when the bundle is empty or has no action.
     * The action is passed on so it is registered with the request id and copied into any send
     * error.
     */
    @Deprecated
    public final void sendCountrySpecificOperation(Bundle bundle, boolean asSet, PaymentNetwork.Callback callback) {
        if (bundle.isEmpty() || TextUtils.isEmpty(bundle.getString("action"))) {
            Log.w("PAY: PaymentsActionManager sendCountrySpecificOperation got empty attributes: " + bundle);
            return;
        }
        Message message = Message.obtain(null, 0, 152, 0);
        String id = this.messageSender.nextId();
        Bundle data = message.getData();
        data.putString("id", id);
        // set tells the server whether this is a set or a get of the country attributes in attrs.
        data.putBoolean("set", asSet);
        data.putBundle("attrs", bundle);
        sendNetworkRequest(callback, (PaymentMethod) null, bundle.getString("action"), message);
    }

    public static final class PaymentSendResult {
        /**
         * 0 means the payment was stored or the cash-in request was sent. Non-zero codes give the
         * reason sendPayment stopped: 1 disabled, 2 missing jid, receiver or amount, 8 invalid
         * amount, 7 no methods or no sources, 4 no primary, 3 primary type mismatch, 6 unsupported
         * primary type, 5 invalid balance, 9 unusable secondary, 11 no sources, 10 exception, 12
         * cash-in already ongoing, 13 cash-in not sent, 14 insert failed.
         */
        int statusCode;

        /**
         * Set only when source selection ends with status 0.
         */
        ArrayList<PaymentTransaction.Source> sources;

        PaymentSendResult() {}
    }

    /**
     * Checks run in a fixed order and the first failure returns its status code. If selection
     * yields two sources, a cash-in request is sent instead of the payment message. If it yields
     * one, the payment message is stored and queued.
     */
    public final PaymentSendResult sendPayment(Message2 message, PaymentAmount amount, PaymentMethod method, PaymentMetadata metadata, String memo) {
        PaymentMethod instrument;
        // Throws before any status is set if there is no self entry.
        ChatEntry2 chatEntry = Preconditions.checkNotNull(this.paymentsState.getSelf());
        PaymentSendResult result = new PaymentSendResult();
        if (!this.paymentsFeature.isEnabled()) {
            Log.w("PAY: PaymentsActionManager sendPayment is not enabled for country: " + this.countryInfo.getCountry());
            result.statusCode = 1;
            return result;
        } else if (JidUtils.isNullOrEmpty(message.key.jid) || ((JidUtils.isGroup(message.key.jid) && TextUtils.isEmpty(message.receiver)) || amount == null)) {
            // A group chat needs a receiver to pay, and any chat needs a non-null amount.
            Log.w("PAY: PaymentsActionManager sendPayment found null or empty args jid: " + message.key.jid + " amount: " + amount + " receiver: " + message.receiver + " payment methods: ");
            result.statusCode = 2;
            return result;
        } else if (!amount.isValid()) {
            Log.w("PAY: sendPayment not sending payment; got invalid amount: " + amount);
            result.statusCode = 8;
            return result;
        } else {
            PaymentTransaction transaction;
            try {
                Log.i("PAY: PaymentsActionManager sendPayment building payment to send amount: " + amount);
                Jid sender = chatEntry.jid;
                // In a group the payee is the resolved receiver; otherwise it is the chat jid
                // itself.
                Jid recipient = JidUtils.isGroup(message.key.jid) ? this.currencyConverter.resolve(message.receiver) : message.key.jid;
                PaymentCurrency currency = this.countryInfo.getCurrency();
                String countryCode = this.countryInfo.getCountry().countryCode;
                transaction = PaymentTransaction.createPayment(JidUtils.toRawString(sender), JidUtils.toRawString(recipient), currency, amount, countryCode);
                List methods = this.paymentMethodStore.getMethods();
                if (methods.size() <= 0) {
                    Log.w("PAY: sendPayment not sending payment; got no methods: " + methods);
                    result.statusCode = 7;
                } else {
                    // The primary method counts only with a non-empty credential id; otherwise the
                    // country's no-primary rule below applies.
                    PaymentMethod primaryMethod = this.paymentMethodStore.getPrimaryMethod();
                    if (primaryMethod != null && !TextUtils.isEmpty(primaryMethod.getCredentialId())) {
                        // The primary's type must equal the country's primary payment type, even
                        // before checking whether the type is supported.
                        if (primaryMethod.getType() != this.countryInfo.getCountry().primaryPaymentType) {
                            Log.w("PAY: sendPayment not sending payment; primary methods type " + primaryMethod.getType() + " does not match primary account type for country: " + this.countryInfo.getCountry().primaryPaymentType);
                            result.statusCode = 3;
                        } else {
                            int primaryType = primaryMethod.getType();
                            // Only type 3 is handled; any other matching primary type ends with
                            // status 6.
                            switch (primaryType) {
                                case 3:
                                    // Type 3 is read as a balance account, so its balance decides
                                    // how much it can cover.
                                    BalancePaymentMethod acct = (BalancePaymentMethod) primaryMethod;
                                    PaymentAmount balance = acct.balance;
                                    if (balance == null || !balance.isValid()) {
                                        Log.w("PAY: sendPayment not sending payment; got invalid balance: " + balance);
                                        result.statusCode = 5;
                                        break;
                                    } else {
                                        ArrayList<PaymentTransaction.Source> sources = new ArrayList<>(2);
                                        // Example: balance 50 and amount 30 gives one balance
                                        // source of 30. Balance 20 and amount 50 gives a balance
                                        // source of 20 plus 30 from the secondary method.
                                        int balanceCompare = balance.value.compareTo(amount.value);
                                        if (balanceCompare >= 0) {
                                            sources.add(new PaymentTransaction.Source(acct, amount, 1));
                                        } else if (balanceCompare < 0) {
                                            // A zero or negative balance adds no balance source,
                                            // so the secondary method then covers the whole
                                            // amount.
                                            if (balance.value.compareTo(BigDecimal.ZERO) > 0) {
                                                sources.add(new PaymentTransaction.Source(acct, balance, 1));
                                            }
                                            // The rest of the amount has to come from the secondary method.
                                            BigDecimal residual = amount.value.subtract(balance.value.max(BigDecimal.ZERO));
                                            if (residual.compareTo(BigDecimal.ZERO) > 0) {
                                                if (method == null) {
                                                    // An explicitly passed method takes precedence over
                                                    // the stored secondary method, here and in the
                                                    // no-primary branch.
                                                    instrument = this.paymentMethodStore.getSecondaryMethod();
                                                } else {
                                                    instrument = method;
                                                }
                                                if (instrument == null || TextUtils.isEmpty(instrument.getCredentialId()) || !this.countryInfo.getCountry().supportsPaymentType(instrument.getType())) {
                                                    Log.w("PAY: sendPayment not sending payment; got invalid secondary methods with insufficient balance: " + balance);
                                                    result.statusCode = 9;
                                                    break;
                                                } else {
                                                    // The residual keeps the scale of the requested
                                                    // amount.
                                                    sources.add(new PaymentTransaction.Source(instrument, new PaymentAmount(residual, amount.value.scale()), 1));
                                                }
                                            }
                                        }
                                        // Reached when no balance source was added and no residual
                                        // was needed, for example with an amount that is not
                                        // positive.
                                        if (sources.size() <= 0) {
                                            Log.w("PAY: sendPayment found 0 sources");
                                            result.statusCode = 11;
                                            break;
                                        } else {
                                            result.statusCode = 0;
                                            result.sources = sources;
                                            Log.i("PAY: PaymentsActionManager:findSourcesForTransfer returning sources: " + sources + " for amount: " + amount);
                                            break;
                                        }
                                    }
                                default:
                                    Log.w("PAY: sendPayment not sending payment; primary method type unsupported: " + primaryType);
                                    result.statusCode = 6;
                                    break;
                            }
                        }
                    } else if (this.countryInfo.getCountry().useSecondaryPaymentMethodIfNoPrimary) {
                        // Reached only when the primary is missing or has no credential id and the
                        // country allows paying from the secondary method alone.
                        if (method == null) {
                            instrument = this.paymentMethodStore.getSecondaryMethod();
                        } else {
                            instrument = method;
                        }
                        // The one source then covers the full amount.
                        if (instrument != null && !TextUtils.isEmpty(instrument.getCredentialId()) && this.countryInfo.getCountry().supportsPaymentType(instrument.getType())) {
                            ArrayList<PaymentTransaction.Source> sources2 = new ArrayList<>(1);
                            sources2.add(new PaymentTransaction.Source(instrument, amount, 1));
                            result.statusCode = 0;
                            result.sources = sources2;
                            Log.i("PAY PaymentsActionManager:findSourcesForTransfer found no primary but found secondary: " + sources2 + " for amount: " + amount);
                        } else {
                            Log.w("PAY: sendPayment not sending payment; got invalid secondary methods and no primary methods");
                            result.statusCode = 9;
                        }
                    } else {
                        // A missing primary is fatal when the country does not allow falling back
                        // to the secondary method.
                        Log.w("PAY: sendPayment not sending payment; got null primary methods or empty credential id: " + primaryMethod);
                        result.statusCode = 4;
                    }
                }
                // The memo is set before the status check; on a non-zero status the transaction is
                // dropped along with it.
                transaction.memo = memo;
                if (result.statusCode != 0) {
                    return result;
                }
                transaction.setSources(result.sources);
                transaction.requestDetails = metadata;
            } catch (Exception e) {
                // Any exception while building the transaction or choosing sources becomes status
                // 10.
                Log.w("PAY: PaymentsActionManager sendPayment blew up creating transaction info: ", e);
                result.statusCode = 10;
                return result;
            }
            PaymentTransaction.Source s1 = transaction.getSource(1);
            if (transaction.sources.size() > 1) {
                // More than one source: move money from the second source first (cash-in).
                PaymentTransaction.Source s2 = transaction.getSource(2);
                // In this branch the payment message itself is not stored, so status 0 here means
                // only that the cash-in was sent.
                Log.i("PAY: PaymentsActionManager sendPayment requesting cashin before payment");
                PaymentMethod src = s2.method;
                PaymentMethod dst = s1.method;
                PaymentCurrency currency2 = this.countryInfo.getCurrency();
                PaymentAmount amount2 = s2.amount;
                ChatEntry2 conversation2 = Preconditions.checkNotNull(this.paymentsState.getSelf());
                // Only one cash-in may be in flight; a second payment needing one gets status 12.
                PaymentTransaction cashTransaction = this.paymentNetwork.getOngoingCashIn();
                if (cashTransaction != null) {
                    Log.w("PAY: PaymentsActionManager sendPaymentCashIn already has ongoing cashin (2): " + cashTransaction.id);
                    result.statusCode = 12;
                    return result;
                }
                String selfJid = conversation2.rawJid;
                String countryCode = this.countryInfo.getCountry().countryCode;
                // The cash-in moves the second source's amount from its method to the primary
                // method, with self as both payer and payee.
                PaymentTransaction cashTransaction2 = PaymentTransaction.create(100, 301, selfJid, selfJid, currency2, amount2, -1L, null, countryCode, PaymentTransaction.countryDataFor(countryCode));
                ArrayList<PaymentTransaction.Source> sources3 = new ArrayList<>();
                sources3.add(new PaymentTransaction.Source(src, amount2, 1));
                sources3.add(new PaymentTransaction.Source(dst, amount2, 2));
                cashTransaction2.setSources(sources3);
                Message cashMessage = Message.obtain(null, 0, 148, 0);
                Bundle data = cashMessage.getData();
                data.putString("id", this.messageSender.nextId());
                // The context id is built and encoded outside the try above, so a null from create
                // throws instead of returning a status.
                data.putString("contextId", BackupCrypto.encode(Preconditions.checkNotNull(ContextIdFactory.create(this.account, this.paymentsState, false))));
                data.putString("source", src.getCredentialId());
                data.putString("dst", dst.getCredentialId());
                data.putString("amount", amount2.toString());
                data.putString("currency", currency2.currency.getCurrencyCode());
                // Unlike sendNetworkRequest, this does not wait: if the session is not connected
                // and authenticated yet, the result is null and the status is 13.
                String cashId = sendMessageWhenReady(this, cashMessage);
                Log.i("PAY: PaymentsActionManager sendPaymentCashIn sent request: " + (cashId != null ? "success" : "failed"));
                if (cashId != null) {
                    result.statusCode = 0;
                    // The cash-in transaction is tracked under the sent id with no callback.
                    this.paymentNetwork.addTransactionRequest(cashId, cashTransaction2, (PaymentNetwork.Callback) null);
                } else {
                    result.statusCode = 13;
                }
            } else if (transaction.sources.size() == 1) {
                // The receiver is cleared and the credential comes from the only source. The
                // message and its transaction share one timestamp taken from account.
                message.receiver = null;
                transaction.credentialId = transaction.sources.get(0).method.getCredentialId();
                Log.i("PAY: PaymentsActionManager /userActionSendPayment");
                message.timestamp = this.account.now();
                message.paymentTransaction = transaction;
                message.paymentTransaction.timestamp = message.timestamp;
                message.paymentTransactionId = "UNSET";
                // Storing the message is what sends the payment; the contact refresh follows only
                // if the insert succeeded.
                boolean ok = this.requestValidator.insertMessage(message, -1);
                if (ok) {
                    ContentResolver contentResolver = this.context.getContentResolver();
                    this.asyncTaskRunner.execute(new SendPaymentSyncTask(this, contentResolver, message));
                }
                // The transaction is registered under the message key id even when the insert
                // failed, and that case reports status 14.
                this.paymentNetwork.addTransactionRequest(message.key.id, transaction, (PaymentNetwork.Callback) null);
                Log.i("PAY: PaymentsActionManager sendPayment sent request to : " + message.key + " " + (ok ? "success" : "failed"));
                result.statusCode = !ok ? 14 : 0;
                return result;
            } else {
                // Reached only if the transaction holds no sources at this point.
                Log.w("PAY: PaymentsActionManager sendPayment could not send. no correct sources found.");
                result.statusCode = 7;
            }
            return result;
        }
    }

    /**
     * Returns the bundle's id after handing the message to the channel. It returns null without
     * sending when the session is not both connected and authenticated, and null when the channel
     * rejects the id as a duplicate. Nothing is retried.
     */
    public static String sendMessageWhenReady(PaymentsActionManager paymentActions, Message message) {
        if (paymentActions.connectionState.connected && paymentActions.connectionState.authenticated) {
            try {
                String id = message.getData().getString("id");
                paymentActions.messageSender.send(id, message, false);
                return id;
            } catch (MessageChannel.DuplicateIdException e) {
                Log.e("PAY: PaymentActions/sendPaymentIqWhenReady: id is a duplicate.");
                return null;
            }
        }
        return null;
    }

    /** Stores the request's answer (a decline or cancel message), which sends it like any outgoing message. */
    public final boolean sendMediaRequest(Message2 message) {
        // The insert result is returned as is; this path checks neither the payments flag nor the
        // jid and queues no contact update.
        return this.requestValidator.insertMessage(message, -1);
    }

    /**
     * Returns false without storing when payments are disabled or the chat jid is null or empty;
     * otherwise it returns handlePaymentRequest's result.
     */
    public final boolean cancelPaymentRequest(Message2 message) {
        if (!this.paymentsFeature.isEnabled()) {
            Log.w("PAY: PaymentsActionManager decline/cancelPaymentRequest is not enabled for country: " + this.countryInfo.getCountry());
            return false;
        } else if (!JidUtils.isNullOrEmpty(message.key.jid)) {
            return handlePaymentRequest(message);
        } else {
            Log.w("PAY: PaymentsActionManager requestPayment found null or empty args jid");
            return false;
        }
    }

    /**
     * Returns false if the message store rejects the insert; only a stored message gets its
     * contact refresh queued.
     */
    public final boolean handlePaymentRequest(Message2 message) {
        Log.i("PAY: PaymentsActionManager/userActionHandlePaymentRequest");
        if (!this.requestValidator.insertMessage(message, -1)) {
            return false;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        this.asyncTaskRunner.execute(new HandleRequestSyncTask(this, contentResolver, message));
        return true;
    }

    /**
     * When payments are disabled it returns without sending and without calling the listener.
     * Otherwise the send happens later on the AppInfo executor, so this returns before any outcome
     * is known.
     */
    public final void sendNetworkRequest(final PaymentNetwork.Callback listener, final PaymentMethod instrument, final String action, final Message networkMessage) {
        if (!this.paymentsFeature.isEnabled()) {
            Log.w("PAY: PaymentsActionManager Payments is not enabled for country: " + this.countryInfo.getCountry());
            return;
        }
        PendingRequestTask task = new PendingRequestTask(instrument, action, listener) {
            @Override
            public final String doRequest() {
                String id = PaymentsActionManager.sendMessageWhenReady(PaymentsActionManager.this, networkMessage);
                Log.i("PAY: PaymentsActionManager sendPaymentNetworkRequest sent request: " + (id != null ? "success" : "failed"));
                return id;
            }
        };
        this.asyncTaskRunner.execute(task);
    }

    private static volatile PaymentsActionManager instance;

    /**
     * Inner class so it can reach the manager's connection state, network and uiExecutor.
     */
    abstract class PendingRequestTask implements Runnable {
        final PaymentNetwork.Callback callback;
        PaymentMethod paymentMethod;
        String requestId;
        /**
         * Nothing opens this private condition, so each block call waits its full second.
         */
        private final ConditionVariable readyCondition = new ConditionVariable();

        /**
         * requestId receives the action string passed in, not a network id.
         */
        public PendingRequestTask(PaymentMethod instrument, String action, PaymentNetwork.Callback cb) {
            this.paymentMethod = instrument;
            this.requestId = action;
            this.callback = cb;
        }

        public abstract String doRequest();

        @Override
        public void run() {
            // Wait up to ten seconds for the connection to become ready.
            int i = 0;
            // A session already connected and authenticated skips the wait. One that never becomes
            // ready costs ten one-second waits, after which doRequest still runs and returns null.
            while ((!PaymentsActionManager.this.connectionState.connected || !PaymentsActionManager.this.connectionState.authenticated) && i < 10) {
                this.readyCondition.block(1000L);
                i++;
            }
            PaymentError error = new PaymentError();
            String id = doRequest();
            // With no callback the outcome is dropped and the id is not registered.
            if (this.callback != null) {
                if (id != null) {
                    // Requests made for a payment method are tracked by method; all others are
                    // tracked by action, which may be null.
                    if (this.paymentMethod != null) {
                        PaymentsActionManager.this.paymentNetwork.addMethodRequest(id, this.paymentMethod, this.callback);
                        return;
                    }
                    PaymentsActionManager.this.paymentNetwork.addActionRequest(id, this.requestId, this.callback);
                    return;
                }
                // A code still 0 becomes 6; the error also carries the action so the callback can
                // tell which request failed.
                error.code = error.code == 0 ? 6 : error.code;
                error.action = this.requestId;
                // The error reaches the callback through uiExecutor rather than on this executor
                // thread.
                PaymentsActionManager.this.uiExecutor.post(new ErrorReportTask(this, error));
            }
        }
    }


}
