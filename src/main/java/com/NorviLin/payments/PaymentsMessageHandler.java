/*
 * Receives decoded replies to payment requests and routes each one to the callback registered in
 * PaymentNetwork, after isCallbackAvailable confirms the id is non-empty, the country is enabled
 * and the registry holds callbacks. Results are wrapped in PaymentResponse, MethodListResult or
 * TransactionListResult, and errors become PaymentError. Code 440 triggers
 * PaymentsLifecycleManager.reinitialize(true), and in every error handler but the terms-of-service
 * reply, 404 triggers reinitialize(false). Returned methods and transactions are persisted through
 * the TransactionRepository's executor, and sync times are stamped into PaymentPreferences.
 * StatusUpdateTask sends a decline or cancel message for a transaction and records the new status
 * in the background.
 */
package com.NorviLin.payments;

import com.NorviLin.protocol.TransactionProcessor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.NorviLin.jid.JidResolver;
import com.NorviLin.MessageAcker;
import com.NorviLin.MessageWorker;
import com.NorviLin.core.Clock;
import com.NorviLin.data.MessageDispatcher;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.PageInfo;
import com.NorviLin.data.payments.PaymentAttr;
import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.data.payments.PaymentMethodStore;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.data.payments.SaveTransactionsTask;
import com.NorviLin.data.payments.SyncMethodsTask;
import com.NorviLin.data.payments.TransactionRepository;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.ProtocolHelper;
import com.NorviLin.protocol.StanzaKey;
import com.NorviLin.protocol.media.CancelledRequestMessage;
import com.NorviLin.protocol.media.DeclinedRequestMessage;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class PaymentsMessageHandler implements TransactionProcessor {
    private final MessageAcker methodSync;
    private final PaymentsManager paymentsManager;
    private final PaymentPreferences syncTimes;
    private final PaymentsActionManager methodRepository;
    private final PaymentNetwork callbackRegistry;
    private final PaymentTransactionStore settingsStore;
    private final PaymentsLifecycleManager lifecycleManager;
    /**
     * Package-private so TransactionUpdateRunnable can report updated transactions through it.
     */
    final PaymentsNotifier callbacks;
    private final TransactionNotifier transactionNotifier;
    /**
     * Package-private worker on which MethodSuccessRunnable and TransactionUpdateRunnable
     * deliveries are posted.
     */
    final MessageWorker transactionSync;
    private static volatile PaymentsMessageHandler instance;

    private PaymentsMessageHandler(MessageWorker transactionSync2, MessageAcker methodSync2, 
    		PaymentsManager paymentsManager2, PaymentPreferences syncTimes2, PaymentsActionManager methodRepository2, 
    		PaymentNetwork callbackRegistry2, PaymentTransactionStore settingsStore2,
    		PaymentsLifecycleManager lifecycleManager2, PaymentsNotifier callbacks2, 
    		TransactionNotifier transactionNotifier2) {
        this.transactionSync = transactionSync2;
        this.methodSync = methodSync2;
        this.paymentsManager = paymentsManager2;
        this.syncTimes = syncTimes2;
        this.methodRepository = methodRepository2;
        this.callbackRegistry = callbackRegistry2;
        this.settingsStore = settingsStore2;
        this.lifecycleManager = lifecycleManager2;
        this.callbacks = callbacks2;
        this.transactionNotifier = transactionNotifier2;
    }

    /**
     * Sends the message for a declined (status 15) or cancelled (status 18) transaction and
     * records the new status. The background step sends the request, updates the transaction
     * object in place and saves it through the settings store. onPostExecute then copies the
     * status onto the stored message, dispatches it with code 16 and runs onComplete.
     */
    public static final class StatusUpdateTask extends AsyncTask {
        PaymentsManager paymentsManager;
        int status;
        MessageDispatcher contactStore;
        PaymentsActionManager messageHandler;
        JidResolver paymentsPrefs;
        ProtocolHelper protocolHelper;
        MessageStore transactionRepository;
        Runnable onComplete;
        String transactionId;
        Clock coreContext;
        PaymentTransaction transaction;

        public StatusUpdateTask(Clock coreContext2, JidResolver paymentsPrefs2, MessageDispatcher contactStore2,
                                ProtocolHelper protocolHelper2, PaymentsManager paymentsManager2, MessageStore transactionRepository2,
                                PaymentsActionManager messageHandler2, PaymentTransaction transaction2, String transactionId2, int status2,
                                Runnable runnable) {
            this.coreContext = coreContext2;
            this.paymentsPrefs = paymentsPrefs2;
            this.contactStore = contactStore2;
            this.protocolHelper = protocolHelper2;
            this.paymentsManager = paymentsManager2;
            this.transactionRepository = transactionRepository2;
            this.messageHandler = messageHandler2;
            this.transaction = transaction2;
            this.transactionId = transactionId2;
            this.status = status2;
            this.onComplete = runnable;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Both branches build the message key from the transaction's jid with the fromMe flag
            // true. For example, status 18 sends a CancelledRequestMessage carrying the
            // transaction's messageId and the given transactionId.
            if (this.status == 15) {
                DeclinedRequestMessage paymentCancelRequest = new DeclinedRequestMessage(
                        this.protocolHelper.keyFactory.createMessageKey(
                                this.protocolHelper.jidParser.parse(this.transaction.messageJid), true),
                        this.coreContext.currentTimeMillis(), this.status);
               
                paymentCancelRequest.transactionKey = this.transaction.messageId;
                paymentCancelRequest.paymentTransactionId = this.transactionId;
                this.messageHandler.sendMediaRequest(paymentCancelRequest);
            } else if (this.status == 18) {
                CancelledRequestMessage paymentRejectRequest = new CancelledRequestMessage(
                        this.protocolHelper.keyFactory.createMessageKey(
                                this.protocolHelper.jidParser.parse(this.transaction.messageJid), true),
                        this.coreContext.currentTimeMillis(), this.status);
               
                paymentRejectRequest.transactionKey = this.transaction.messageId;
                paymentRejectRequest.paymentTransactionId = this.transactionId;
                this.messageHandler.sendMediaRequest(paymentRejectRequest);
            } else {
                // Any status other than 15 or 18 throws before anything is sent or changed.
                throw new IllegalStateException("PAY: Transaction status is not cancelled or rejected, status: " + this.status);
            }
            // The old status is captured before it is overwritten, so updateForMessage receives
            // both the previous and the new state.
            int oldStatus = this.transaction.status;
            this.transaction.status = this.status;
            this.transaction.updatedTime = this.coreContext.currentTimeMillis();
            // getSettingsStore initializes PaymentsManager if needed. The key rebuilt from the
            // transaction's jid, fromMe flag and messageId identifies the message to update.
            return this.paymentsManager.getSettingsStore().updateForMessage(
            		 new Message2.MessageKey(paymentsPrefs.resolve(this.transaction.messageJid), this.transaction.messageFromMe, this.transaction.messageId),this.transaction, oldStatus, -1L, 0);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread. A transaction with no stored message only skips
            // the dispatch, and onComplete still runs.
            Message2 message = this.transactionRepository.getMessageForTransaction(this.transaction);
            if (message != null) {
                message.paymentTransaction.status = this.status;
                message.paymentTransaction.updatedTime = this.coreContext.currentTimeMillis();
                this.contactStore.dispatch(message, 16);
            }
            this.onComplete.run();
        }
    }

    /**
     * TransactionProcessor entry point; it does the same as updatePaymentInfoWithoutMessage.
     */
    @Override
    public final void process(PaymentTransaction transaction) {
        updatePaymentInfoWithoutMessage(transaction);
    }

    public final void updatePaymentInfoWithoutMessage(PaymentTransaction paymentTransaction) {
        // The stored row, possibly null, is read first and passed to updateRequest with the
        // incoming one. The row is reread only after a successful update, and a null reread
        // notifies no one. Notification goes two ways: a TransactionNotifyTask on the notifier's
        // executor, and a TransactionUpdateRunnable posted to transactionSync.
        PaymentTransaction transactionType = this.settingsStore.getTransaction(paymentTransaction.messageId, paymentTransaction.transactionId);
        PaymentsMessageHandler wrapper = this;
		if (this.settingsStore.updateRequest(paymentTransaction.messageId, paymentTransaction, transactionType)) {
            PaymentTransaction updatedTransactionType = this.settingsStore.getTransaction(paymentTransaction.messageId, paymentTransaction.transactionId);
            if (updatedTransactionType != null) {
                Log.i("PAY: updatePaymentInfoWithoutMessage updated transaction with trans id: " + updatedTransactionType.transactionId);
               
                  TransactionNotifier transactionNotifier = this.transactionNotifier;
                  
                  transactionNotifier.executor.execute((new TransactionNotifyTask(transactionNotifier, updatedTransactionType)));
                  // When transactionSync runs it, TransactionUpdateRunnable passes the row to
                  // callbacks.notifyTransactionUpdated.
                  this.transactionSync.post(new TransactionUpdateRunnable(wrapper,updatedTransactionType));
            }
            return;
        }
        Log.w("PAY: updatePaymentInfoWithoutMessage transaction was not updated: " + paymentTransaction.transactionId);
    }

    public final void onPaymentMethodUpdate(StanzaKey stanzaKey, PaymentMethod paymentMethod) {
        Log.i("PAY: app/xmpp/recv/message/onPaymentMethodUpdate: " + paymentMethod);
        // The update is only logged and the stanza acknowledged; the method itself is not stored
        // here.
        this.methodSync.acknowledge(stanzaKey);
    }

    public final void onRecvPaymentCreateAccount(String id) {
        if (isCallbackAvailable(id)) {
            // A create-account success carries no data; a fresh PaymentResponse with default
            // fields signals completion.
            PaymentResponse paymentResponse = new PaymentResponse();
            PaymentNetwork.Callback callback = this.callbackRegistry.getCallback(id);
            Log.i("PAY: PaymentsMessageHandler onRecvPaymentCreateAccount: success and found callback: " + callback);
            
        	if(callback != null) {
        		callback.onResult(paymentResponse);
        	}
        }
    }

    public final void onRecvPaymentCancelRequestState(String id, int state) {
        if (isCallbackAvailable(id)) {
            PaymentResponse paymentResponse = new PaymentResponse();
            // Only state 1 counts as success. For example, state 0 or 2 delivers success false
            // through onResult, not onError.
            paymentResponse.success = state == 1;
            PaymentNetwork.Callback callback = this.callbackRegistry.getCallback(id);
            Log.i("PAY: PaymentsMessageHandler onRecvPaymentCancelRequestState: success and found callback: " + callback);
           
            if(callback != null) {
            	 callback.onResult(paymentResponse);
            }
        }
    }

    public final void onRecvPaymentTosState(String id, int op, int accept, int outage, int sandbox) {
        PaymentNetwork.Callback callback = null;
        if (isCallbackAvailable(id)) {
            callback = this.callbackRegistry.getCallback(id);
            Log.i("PAY: PaymentsMessageHandler onRecvPaymentTosState got: op " + op + " accept: " + accept + " outage: " + outage + " sandbox: " + sandbox + " callback: " + callback);
            
            if(callback != null) {
            	 // accept values 0 and 1 are answers: success, outage and sandbox are each true
            	 // only for 1, and the sandbox flag is persisted before the callback runs. Any
            	 // other value is treated as an error code; for example, 440 reinitializes
            	 // payments and drops sync state before onError.
            	 if (accept == 0 || accept == 1) {
 	                PaymentResponse paymentTosStateResponse = new PaymentResponse();
 	                paymentTosStateResponse.success = accept == 1;
 	                paymentTosStateResponse.outage = outage == 1;
 	                paymentTosStateResponse.sandbox = sandbox == 1;
 	                this.syncTimes.setSandbox(paymentTosStateResponse.sandbox);
 	                callback.onResult(paymentTosStateResponse);
 	            } else {
 	                PaymentError paymentNetworkError = new PaymentError();
 	                paymentNetworkError.code = accept;
 	                if (accept == 440) {
 	                    this.lifecycleManager.reinitialize(true);
 	                }
 	                callback.onError(paymentNetworkError);
 	            }
            }
           
           
        }
    }

    public final void onRecvPaymentCountrySpecificError(String id, int code, String text) {
        if (isCallbackAvailable(id)) {
            PaymentError paymentNetworkError = new PaymentError();
            paymentNetworkError.code = code;
            paymentNetworkError.text = text;
            PaymentNetwork.Callback callback = this.callbackRegistry.getCallback(id);
            Log.i("PAY: PaymentsMessageHandler onRecvPaymentCountrySpecificError: " + code + " " + text + " and found callback: " + callback);
            			
            // reinitialize runs before the callback, so the error handler sees payments already
            // reset. 440 also clears sync state, while 404 schedules a fresh sync.
            if (code == 440) {
                this.lifecycleManager.reinitialize(true);
                
            }
            if (code == 404) {
                this.lifecycleManager.reinitialize(false);
            }
            if(callback != null) {
            	paymentNetworkError.action = this.callbackRegistry.getAction(id);
                callback.onError(paymentNetworkError);
            }
        }
    }

    public final void onPaymentMethodOpError(String id, int code, int subtype, String reason) {
        PaymentNetwork.Callback callback = null;
        if (isCallbackAvailable(id)) {
            PaymentError paymentNetworkError = new PaymentError();
            paymentNetworkError.code = code;
            paymentNetworkError.text = reason;
            callback = this.callbackRegistry.getCallback(id);
            this.callbackRegistry.getAttributes(id);
            Log.i("PAY: PaymentsMessageHandler onPaymentMethodOpError: " + code + " " + subtype + " " + reason + " and found callback: " + callback);
            
            // Codes 440 and 404 reset payments before onError, as in the country-specific handler.
            if(code == 440) {
            	this.lifecycleManager.reinitialize(true);
            }
            if(code == 404) {
            	this.lifecycleManager.reinitialize(false);
            }
            if(callback != null) {
            	 callback.onError(paymentNetworkError);
            }
        }
    }

    public final void onRecvPaymentCashInOutResponse(String id, int op, String paymentId, String serverId, long timestamp, String receiptUrl) {
        TransactionListResult transactionListResult;
        PaymentNetwork.Callback callback = null;
        ArrayList arrayList2;
        if (isCallbackAvailable(id)) {
            PaymentTransaction paymentTransaction = null;
            // Op 14 completes the registry's current cash-in and op 15 its current cash-out. Any
            // other op, or no current transaction, only logs a warning.
            if (op == 14) {
                paymentTransaction = this.callbackRegistry.getCurrentCashIn();
            } else if (op == 15) {
                paymentTransaction = this.callbackRegistry.getCurrentCashOut();
            }
            
            if (paymentTransaction != null) {
                if (!TextUtils.isEmpty(paymentId)) {
                    paymentTransaction.setPaymentId(paymentId);
                }
               
                // The transaction's key is rebuilt from its id, the op and the server id, then
                // updated with the server timestamp. The payment id is overwritten only when
                // non-empty.
                final String key = PaymentTransaction.buildId(paymentTransaction.id, op, serverId);
                
                paymentTransaction.updateKey(key, timestamp);
                paymentTransaction.receiptUrl = receiptUrl;
                callback = this.callbackRegistry.getCallback(id);
                // The registry is updated before the callback fires, and the single transaction is
                // saved asynchronously through the repository executor after the callback.
                this.callbackRegistry.updateTransaction(paymentId, paymentTransaction, callback);
                arrayList2 = new ArrayList();
                arrayList2.add(paymentTransaction);
                transactionListResult = new TransactionListResult();
               
                transactionListResult.transactions = arrayList2;
                Log.i("PAY: PaymentsMessageHandler onRecvPaymentCashInOutResponse: got transactions: " + transactionListResult.transactions + " and found callback: " + callback);
                if(callback != null) {
                	callback.onResult(transactionListResult);
                }
                // getTransactionStore builds the payment services first if they don't exist yet.
                TransactionRepository checkNotNull = Preconditions.checkNotNull(this.paymentsManager.getTransactionStore());
                final Void[] voArr = new Void[0];
                checkNotNull.executor.execute(new SaveTransactionsTask(checkNotNull, arrayList2), voArr);
                return;
            }
            Log.w("PAY: PaymentsMessageHandler onRecvPaymentCashInOutResponse got id: " + id + " payment op: " + op + " but no ongoing cashin");
        }
    }

    public final void onPaymentMethodOpSuccess(String id, int op, List<PaymentMethod> list) {
        // methodListener stays null when no callback is registered for the id, and syncMethods
        // then receives null.
        MethodSuccessRunnable methodListener = null;
        
        if (isCallbackAvailable(id) && list != null) {
            final PaymentNetwork.Callback callback = this.callbackRegistry.getCallback(id);
            if(callback != null ) {
            	methodListener = new MethodSuccessRunnable(this,list, op,callback);
            }
            // Ops 2-5, 7 and 8 must return exactly one method that validates against the
            // attributes stored for this id. Otherwise, for example with two methods, nothing is
            // synced and a balance request is sent instead.
            if (op == 2 || op == 3 || op == 4 || op == 5 || op == 7 || op == 8) {
                if (list.size()==1 && PaymentMethodStore.validate(list,this.callbackRegistry.getAttributes(id))) {
                    // syncMethods gets the validated list and the runnable that will deliver it to
                    // the callback via transactionSync.
                    Preconditions.checkNotNull(this.paymentsManager.getTransactionStore()).syncMethods(list, methodListener);
                } else {
                    Log.w("PAY: PaymentsMessageHandler onPaymentMethodOpSuccess: got invalid methods: " + list + " for op: " + op);
                   
                    this.methodRepository.sendBalanceRequest(null);
                }
            } else if (PaymentOperations.isSyncOperation(op) || op == 9) {
                if (list.size() > 0) {
                    if (PaymentMethodStore.validate(list, null)) {
                        Preconditions.checkNotNull(this.paymentsManager.getTransactionStore()).syncMethods(list, methodListener);
                    } else {
                        Log.w("PAY: PaymentsMessageHandler onPaymentMethodOpSuccess: got invalid methods: " + list + " for op: " + op);
                        this.methodRepository.sendBalanceRequest(null);
                    }
                } else {
                    final TransactionRepository transactionRepo = Preconditions.checkNotNull(this.paymentsManager.getTransactionStore());
                    
                    final Void[] voArr = new Void[0];
                    transactionRepo.executor.execute(new SyncMethodsTask(transactionRepo), voArr);
                }
                // Only true sync operations stamp the last method sync time, even when validation
                // failed; op 9 never does.
                if (PaymentOperations.isSyncOperation(op)) {
                    
                	final PaymentPreferences pPref =  this.syncTimes;
                    final long updateMethodsLastSyncTimeMilli = pPref.clock.currentTimeMillis();
                    
                    // apply() writes the timestamp asynchronously; the value logged is the one
                    // stored.
                    pPref.getPrefs().edit().putLong("payments_methods_last_sync_time", updateMethodsLastSyncTimeMilli).apply();
                    
                    Log.i("PAY: PaymentSharedPrefs updateMethodsLastSyncTimeMilli to: " + updateMethodsLastSyncTimeMilli);
                   
                }
            }
        }
    }

    public final void onRecvPaymentTransactionsSuccess(String id, int op, List<PaymentTransaction> list, PageInfo pageInfo) {
        if (isCallbackAvailable(id)) {
            TransactionListResult transactionListResult = new TransactionListResult();
            transactionListResult.transactions = list;
            transactionListResult.pageInfo = pageInfo;
            StringBuilder appendTo = new StringBuilder("PAY: onRecvPaymentTransactionsSuccess: got transactions: ");
            Object size = list == null ? "null" : Integer.valueOf(list.size());
           
            Log.i(appendTo.append(size).append(" pageinfo: ").append(pageInfo).toString());
            // Op 12 stamps the all-transactions sync time before anything is saved. A non-empty
            // list is saved on the repository executor, while a null or empty list skips saving
            // but still reaches the callback.
            if (op == 12) {
               
            	final PaymentPreferences syncTimers = this.syncTimes;
                final long allTransactionsLastSyncTimeMilli = syncTimers.clock.currentTimeMillis();
               
                syncTimers.getPrefs().edit().putLong("payments_all_transactions_last_sync_time", allTransactionsLastSyncTimeMilli).apply();
                Log.i("PAY: PaymentSharedPrefs updateAllTransactionsLastSyncTimeMilli to: " + allTransactionsLastSyncTimeMilli);
               
            }
            if (list != null && list.size() > 0) {
               
            	final TransactionRepository checkNotNullTranscRepo = Preconditions.checkNotNull(this.paymentsManager.getTransactionStore());
                
                final Void[] voArr = new Void[0];
                checkNotNullTranscRepo.executor.execute(new SaveTransactionsTask(checkNotNullTranscRepo, list), voArr);
            }
            if (this.callbackRegistry.hasCallbacks()) {
                
            	final PaymentNetwork.Callback callback = this.callbackRegistry.getCallback(id);
                
                if(callback != null ) {
                	callback.onResult(transactionListResult);
                }
            }
        }
    }

    public final void onRecvPaymentMethodValidateBinResponse(String id, String validity, int code) {
        PaymentNetwork.Callback callback = null;
        if (isCallbackAvailable(id)) {
            // Every outcome, including code 0 (logged as success), is delivered through onError
            // with the validity string as its text. The callback tells success from failure by the
            // code.
            PaymentError paymentNetworkError = new PaymentError();
            paymentNetworkError.code = code;
            paymentNetworkError.text = validity;
            callback = this.callbackRegistry.getCallback(id);
            StringBuilder stringBuilder = new StringBuilder("PAY: PaymentsMessageHandler onRecvPaymentMethodValidateBinResponse got: ");
            String outcome = code == 0 ? "success" : "paymentNetworkError:" + code;
         
            Log.i(stringBuilder.append(outcome).append(": ").append(validity).append(" and found callback: ").append(callback).toString());
            if (callback != null) {
                callback.onError(paymentNetworkError);
            }
        }
    }

    public final void onRecvPaymentCountrySpecificOperation(String id, ArrayList<PaymentAttr> arrayList) {
        if (isCallbackAvailable(id)) {
            PaymentResponse paymentResponse = new PaymentResponse();
            // The result carries the registry's action for this id and the returned attributes
            // unchanged.
            paymentResponse.action = this.callbackRegistry.getAction(id);
            paymentResponse.attributes = arrayList;
            PaymentNetwork.Callback callback = this.callbackRegistry.getCallback(id);
            Log.i("PAY: PaymentsMessageHandler onRecvPaymentCountrySpecificOperation: success and found callback: " + callback);
           
            if(callback != null) {
            	
            	callback.onResult(paymentResponse);
            }
        }
    }

    public final void onRecvPaymentDeleteAccount(String id) {
        if (isCallbackAvailable(id)) {
            // As with create-account, the delete reply delivers a default PaymentResponse.
            PaymentResponse paymentResponse = new PaymentResponse();
            PaymentNetwork.Callback callback = this.callbackRegistry.getCallback(id);
            Log.i("PAY: PaymentsMessageHandler onRecvPaymentDeleteAccount: success and found callback: " + callback);
            
            if(callback != null) {
            	callback.onResult(paymentResponse);
            }
            
        }
    }

    public final void onRecvPaymentTransactionsError(String id, int code, int subtype, String reason) {
        PaymentNetwork.Callback callback = null;
        if (isCallbackAvailable(id)) {
            PaymentError paymentNetworkError = new PaymentError();
            paymentNetworkError.code = code;
            paymentNetworkError.text = reason;
            callback = this.callbackRegistry.getCallback(id);
            this.callbackRegistry.getAttributes(id);
            Log.i("PAY: PaymentsMessageHandler onRecvPaymentTransactionsError: " + code + " " + subtype + " " + reason + " and found callback: " + callback);
           
            // Same 440/404 handling as onPaymentMethodOpError, again done before onError.
            if (code == 440) {
                this.lifecycleManager.reinitialize(true);
               
            }
            if (code == 404) {
                this.lifecycleManager.reinitialize(false);
            }  
            if(callback != null) {
            	callback.onError(paymentNetworkError);
            }
        }
    }

    /**
     * Gate used by the onRecv and method-op handlers. checkNotEmpty is applied to the id first.
     * False, which drops the reply, is returned when the country isn't enabled or no callback at
     * all is registered. This particular id having a callback isn't checked, so callers still
     * null-check getCallback.
     */
    private boolean isCallbackAvailable(String keyId) {
    	
       Preconditions.checkNotEmpty(keyId);
        	
    	if (!this.paymentsManager.isCountryEnabled()) {
	    		Log.i("PAY: payments not enabled");
	    		return false;
    	}else {
    		if(!callbackRegistry.hasCallbacks()) {
    			Log.w("PAY: did not find any callbacks");
    			return false;
    		}else {
    			return true;
    		}
    	}
    }

    /**
     * Double-checked lazy singleton. Building it also obtains the PaymentsManager and
     * PaymentsLifecycleManager singletons, creating them if needed.
     */
    public static PaymentsMessageHandler getInstance() {
        if (instance == null) {
            synchronized (PaymentsMessageHandler.class) {
                if (instance == null) {
                    instance = new PaymentsMessageHandler(MessageWorker.getInstance(), MessageAcker.getInstance(), PaymentsManager.getInstance(), PaymentPreferences.getInstance(), PaymentsActionManager.getInstance(), PaymentNetwork.instance, PaymentTransactionStore.getInstance(), PaymentsLifecycleManager.getInstance(), PaymentsNotifier.getInstance(), TransactionNotifier.getInstance());
                }
            }
        }
        return instance;
    }
  }
