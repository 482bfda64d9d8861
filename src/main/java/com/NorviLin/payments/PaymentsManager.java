/*
 * Central holder of the payment services. One lazily created instance wires the clock, connection,
 * method store, preferences, country manager, callback registry and settings store, then builds
 * the account helper and transaction repository on first use. Most accessors call initialize(this)
 * before returning a component. Enablement is layered: isCountryEnabled defers to
 * PaymentsCountryManager, and isPaymentsEnabled adds either the p2pPay config flag or an expiry
 * time stored in preferences. isCountrySupported checks whether a contact's country can pay with
 * the user's own country.
 */
package com.NorviLin.payments;

import android.content.SharedPreferences;

import com.NorviLin.AppConfig;
import com.NorviLin.AppConfig2;
import com.NorviLin.ConnectionManager;
import com.NorviLin.PhoneNumberHelper;
import com.NorviLin.core.Clock;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.payments.PaymentCountry;
import com.NorviLin.data.payments.PaymentMethodStore;
import com.NorviLin.data.payments.PaymentMethodSyncer;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.data.payments.TransactionRepository;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.messages.PaymentMessageFormatter;
import com.NorviLin.protocol.MessageFactory;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PaymentsManager {
	 public final PaymentMethodStore methodStore;
	    public AccountHelper accountHelper;
	    public final PaymentNetwork callbackRegistry;
	    private final PaymentTransactionStore settingsStore;
	    public final PaymentPreferences2 callbackSync;
	    private final ConnectionManager connectionManager;
	    private final AppInfo appInfo;
	    private static volatile PaymentsManager instance;
	    private final PaymentPreferences paymentPreferences;
	    private final Clock clock;
	    /**
	     * Maps a contact's country to the user countries it can transact with. UNSET maps to an
	     * empty set, and India and Mexico each map only to themselves.
	     */
	    private final Map<PaymentCountry, Set<PaymentCountry>> countryOperations;
	    public final PaymentsCountryManager countryManager;
	    public boolean initialized;
	    public TransactionRepository transactionStore;
	    /** What PaymentTransactionUpdateTask makes a payment's status-change message from; statusNotifier is set once this is published. */
	    public final ChatStore contactManager = ChatStore.getInstance();
	    public PaymentMessageFormatter statusNotifier;
	    public final MessageFactory messageFactory = MessageFactory.getInstance();
	    public final AppConfig2 meManager = AppConfig2.getInstance();

    /**
     * The constructor fills only the injected parts. accountHelper, transactionStore and
     * statusNotifier stay null until getInstance and initialize set them.
     */
    private PaymentsManager(Clock clock2, ConnectionManager connectionManager2, 
    		AppInfo appInfo2, PaymentMethodStore methodStore2, PaymentPreferences paymentPrefs,
            PaymentPreferences2 paymentPrefs2, PaymentsCountryManager countryManager2,
            PaymentNetwork callbackRegistry2, PaymentTransactionStore settingsStore2) {
    	this.clock = clock2;
        this.connectionManager = connectionManager2;
        this.appInfo = appInfo2;
        this.methodStore = methodStore2;
        this.paymentPreferences = paymentPrefs;
        this.callbackSync = paymentPrefs2;
        this.countryManager = countryManager2;
        this.callbackRegistry = callbackRegistry2;
        this.settingsStore = settingsStore2;
        this.countryOperations = new HashMap<>();
        this.countryOperations.put(PaymentCountry.UNSET, Collections.emptySet());
        this.countryOperations.put(PaymentCountry.INDIA,
                Collections.singleton(PaymentCountry.INDIA));
        this.countryOperations.put(PaymentCountry.MEXICO,
                Collections.singleton(PaymentCountry.MEXICO));
    }

    public static PaymentsManager getInstance() {
        if (instance == null) {
            synchronized (PaymentsManager.class) {
                if (instance == null) {
                    instance = new PaymentsManager(Clock.getInstance(), ConnectionManager.getInstance(),
                            AppInfo.getInstance(), PaymentMethodStore.getInstance(),
                            PaymentPreferences.getInstance(), PaymentPreferences2.getInstance(),
                            PaymentsCountryManager.getInstance(), PaymentNetwork.instance,
                            PaymentTransactionStore.getInstance());
                    instance.statusNotifier = PaymentMessageFormatter.getInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the callback with the registry, whether or not it already holds callbacks.
     */
    public final void registerCallback(PaymentNetwork.Callback callback) {
        PaymentsManager wrapper = this;
        // The services are built before the callback is added to the registry.
        initialize(wrapper);
        if (this.callbackRegistry != null) {
            this.callbackRegistry.register(callback);
        }
    }

    public final boolean isCountrySupported(String jid) {
        String countryCode;
        // Resolves the jid to a phone number and its country code. For example, a contact
        // resolving to India passes only when the user's own country is India. A null country
        // finds no map entry and UNSET finds the empty set, so both give false.
        String phoneNumber = JidUtils.getUser(JidResolver.getInstance().resolve(jid));
        
        countryCode = PhoneNumberHelper.extractCountryCode(phoneNumber);
        
        PaymentCountry countryFromCode = PaymentCountry.fromCountryCode(countryCode);
        Set<PaymentCountry> paymentSet = this.countryOperations.get(countryFromCode);
        
        return paymentSet != null && paymentSet.contains(this.countryManager.getCountry());
    }

    public final PaymentMethodStore getMethodStore() {
        initialize(this);
        return this.methodStore;
    }

    public final TransactionRepository getTransactionStore() {
        initialize(this);
        return Preconditions.checkNotNull(this.transactionStore);
    }

    public final PaymentTransactionStore getSettingsStore() {
        initialize(this);
        return this.settingsStore;
    }

    /**
     * Synchronized on this manager, the same lock initialize takes, so the helper returned is the
     * one a finished initialize set.
     */
    public final synchronized AccountHelper getAccountHelper() {
        initialize(this);
        return Preconditions.checkNotNull(this.accountHelper);
    }

    public final AccountHelper getPaymentService() {
        return getAccountHelper();
    }
    /**
     * Without p2pPay the country must also be inside a time window. payments_enabled_till defaults
     * to -1, so with no stored value any current time is past it and the result is false. For
     * example, a stored 2000 with a clock of 1500 gives true.
     */
    public final boolean isPaymentsEnabled() {
        boolean enabled = false;
        if (isCountryEnabled()) {
            if (AppConfig.p2pPay) {
            	
                enabled = true;
            } else {
            	final long currentTimeMillis = this.clock.currentTimeMillis();
            	final PaymentPreferences paymentPrefs = this.paymentPreferences;
            	final SharedPreferences prefs = paymentPrefs.getPrefs();
            	 final long defaultValue = -1L;
            	final long paymentsEnabledTill = prefs.getLong("payments_enabled_till", defaultValue);
                if (currentTimeMillis < paymentsEnabledTill) {
                    enabled = true;
                }
            }
        }
        return enabled;
    }

    public final boolean isEnabled() {
        return isPaymentsEnabled();
    }

    /** The country payments run in, and what its answers are read with. */
    public final PaymentsCountryManager getCountryConfig() {
        return this.countryManager;
    }

    public final synchronized boolean isCountryEnabled() {
        return this.countryManager.isPaymentsAvailable();
    }

    /**
     * Runs once under the manager lock. The first call builds a new AccountHelper, hands it to the
     * method store only if that store isn't initialized yet, and creates the TransactionRepository
     * from it. Later calls do nothing until reinitialize clears initialized. Locks are taken in
     * manager-then-store order.
     */
    public static void initialize(PaymentsManager paymentsManager) {
        synchronized (paymentsManager) {
            if (!paymentsManager.initialized) {
                paymentsManager.accountHelper = new AccountHelper(paymentsManager.connectionManager,
                        paymentsManager.countryManager);
                PaymentMethodStore methodStore = paymentsManager.methodStore;
                AccountHelper accountHelper = paymentsManager.accountHelper;
                synchronized (methodStore) {
                    // A method store initialized earlier keeps its previous account helper and
                    // syncer, even though a new AccountHelper was just made.
                    if (!methodStore.initialized) {
                        methodStore.accountHelper = accountHelper;
                        methodStore.syncer = new PaymentMethodSyncer(methodStore.deps.clock, methodStore);
                        methodStore.initialized = true;
                    }
                }
                PaymentsManager wrapper = paymentsManager;
                paymentsManager.transactionStore = new TransactionRepository(wrapper.appInfo,
                        wrapper.methodStore, wrapper.accountHelper, wrapper.settingsStore);
                paymentsManager.initialized = true;
                Log.i("PAY: PaymentsManager initialized");
            }
        }
    }
}
