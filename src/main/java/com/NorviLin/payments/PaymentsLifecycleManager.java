/*
 * Starts and restarts payments as a whole. initializeIfEnabled starts the
 * PaymentConnectivityManager once the country is enabled and remembers that it did. reinitialize
 * clears that flag, resets the shared PaymentsManager state under its lock, stops connectivity and
 * then calls initializeIfEnabled again. The message handlers call reinitialize for error codes 440
 * and 404.
 */
package com.NorviLin.payments;

import com.NorviLin.data.payments.SyncMethodsTask;
import com.NorviLin.data.payments.TransactionRepository;
import com.lanvedor.util.Log;

public class PaymentsLifecycleManager {
    private final PaymentConnectivityManager countryManager;
    private boolean initialized;
    private final PaymentsManager paymentsManager;
    private static volatile PaymentsLifecycleManager instance;

    private PaymentsLifecycleManager(PaymentsManager paymentsManager,
            PaymentConnectivityManager countryManager) {
        this.paymentsManager = paymentsManager;
        this.countryManager = countryManager;
    }

    public static PaymentsLifecycleManager getInstance() {
    	
    	if(instance ==null) {
    		synchronized (PaymentsLifecycleManager.class) {
    			if(instance == null) {
    				PaymentsManager paymentsInstance = PaymentsManager.getInstance();
    				PaymentConnectivityManager  payConnectivityMnger    = 	PaymentConnectivityManager.getInstance();
    				instance = new PaymentsLifecycleManager(paymentsInstance,payConnectivityMnger);
    			}
    		}
    	}
    	return instance;
    }
    public final synchronized void reinitialize(boolean possibleSyncError) {
    	
    	Log.i("PAY: PaymentsLifecycleManager reinitializing payments");
    	this.initialized = false;
    	
    	synchronized(this.paymentsManager) {
    				Log.i("PAY: PaymentsManager reset");
    				// initialize runs first and builds the account helper and repository only if
    				// they are missing. The flag is then cleared, so the next PaymentsManager
    				// accessor rebuilds them.
    				PaymentsManager.initialize(this.paymentsManager);
    				this.paymentsManager.initialized = false;
    				PaymentsCountryManager paymentCountryManager = this.paymentsManager.countryManager;
    				
    				// Clearing the country fields and flag makes the next PaymentsCountryManager
    				// getter reread the country code and phone number.
    				synchronized (paymentCountryManager) {
						paymentCountryManager.currency = null;
						paymentCountryManager.country = null;
						paymentCountryManager.initialized = false;
					}
    				
    				// A method resync task is queued only if the method store was already set up.
    				if(this.paymentsManager.methodStore.initialized) {
    					TransactionRepository tanscRepo = this.paymentsManager.transactionStore;
    					final Void[] voArr = new Void[0];
    					
    					tanscRepo.executor.execute(new SyncMethodsTask(tanscRepo), voArr);
    				}
    				
    				 this.paymentsManager.callbackRegistry.clear();
    				
    				 // true clears the saved sync state under the preferences lock; false
    				 // schedules a new sync instead.
    				 if(possibleSyncError) {
    					 PaymentPreferences2 paymentPref;

    					 paymentPref = this.paymentsManager.callbackSync;
    					 synchronized (paymentPref) {
						paymentPref.syncState.clearSyncState();
					}
    				 }else {
    					 
    					 this.paymentsManager.callbackSync.scheduleSync();
    				 }
    				 
    				 
    				 CountryAccountHelper countryAccountHelper = this.paymentsManager.accountHelper.getCountryAccountHelper();
    				 if(countryAccountHelper != null) {
    					 countryAccountHelper.reset();
    				 }
    				 
    				 CountryBlockListManager countryBlockManager = this.paymentsManager.accountHelper.getCountryBlockListManager();
    				 if(countryBlockManager != null) {
    					 // The block list is emptied in memory and in prefs, then its fetch
    					 // timestamp is set to -1 in both, in two separate locked blocks.
    					 synchronized(countryBlockManager) {
    						 Log.i("PAY: IndiaUpiBlockListManager clear");
       					 	countryBlockManager.blockList.clear();
       					countryBlockManager.prefs.setString("");
    					 }
    					 synchronized (countryBlockManager) {
							
    						 Log.i("PAY: IndiaUpiBlockListManager setShouldFetch called");
    						 final long timeStamp = -1L;
    						 countryBlockManager.fetchTimestamp = timeStamp;
    						 countryBlockManager.prefs.setLong(countryBlockManager.fetchTimestamp);
						}
    				 }
    				
    				}
    				// Connectivity is stopped after the PaymentsManager lock is released.
    				// initializeIfEnabled restarts it only if the freshly reloaded country is
    				// enabled.
    				this.countryManager.stop();
    				 this.initializeIfEnabled();
    			}
    	
    
    public final synchronized void initializeIfEnabled() {
        // A repeated call with no reinitialize in between does nothing. If the country isn't
        // enabled, initialized stays false, so a later call can retry.
        if (this.initialized) {
            Log.i("PAY: PaymentsLifecycleManager payments was already initialized");
            return;
        }
    
        if (this.paymentsManager.isCountryEnabled()) {
            Log.i("PAY: PaymentsLifecycleManager initializing payments");
            
            this.countryManager.start();
            this.initialized = true;
        }
    }
}
