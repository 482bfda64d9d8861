/*
 * Handles the server reply to a TransactionDeclineRequest's network call. A successful response
 * queues a PaymentsMessageHandler.StatusUpdateTask on the request's AppInfo runner. That task
 * receives the request's dependencies, transaction, requestId, the value 18, and a completion
 * action that calls the request's callback.onComplete. An unsuccessful response, an error and a
 * failure all end in request.onRequestFailed.
 */
package com.NorviLin.payments;

import com.NorviLin.core.Clock;
import com.NorviLin.data.MessageDispatcher;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.ProtocolHelper;
import com.lanvedor.util.AppInfo;

final class StatusCallback implements PaymentNetwork.Callback {

    final PaymentsActionManager paymentsActionManager;
    final TransactionDeclineRequest request;

    StatusCallback(PaymentsActionManager paymentActions, TransactionDeclineRequest request) {
        this.paymentsActionManager = paymentActions;
        this.request = request;
    }

    @Override
    public final void onResponse(PaymentResponse response) {
        // Only the success flag is read; any other response content is ignored here.
        if (response.success) {
            TransactionDeclineRequest request = this.request;
            AppInfo asyncTaskRunner = request.actions.asyncTaskRunner;
            Clock clock = request.actions.clock;
            JidResolver jidResolver = request.actions.jidResolver;
            MessageDispatcher dispatcher = request.actions.dataStore;
            ProtocolHelper paymentProtocol = request.actions.paymentProtocol;
            PaymentsManager paymentsManager = request.actions.paymentsManager;
            MessageStore messageStore = request.actions.messageStore;
            PaymentsActionManager actionManager = request.actions.paymentsActionManager;
            PaymentTransaction transaction = request.transaction;
            String requestId = request.requestId;
            // The callback is read now, so the completion action uses the one the request held
            // when the response arrived.
            TransactionActions.Callback callback = request.callback;
            // The task is queued and this returns at once; onComplete runs only when the task
            // calls the completion action.
            asyncTaskRunner.executeTask(new PaymentsMessageHandler.StatusUpdateTask(clock, jidResolver, dispatcher, paymentProtocol, paymentsManager, messageStore, actionManager, transaction, requestId, 18, () -> callback.onComplete()), new Void[0]);
            return;
        }
        // A response without success is handled exactly like onError and onFailure.
        this.request.onRequestFailed();
    }

    @Override
    public final void onError(PaymentError error) {
        this.request.onRequestFailed();
    }

    @Override
    public final void onFailure(PaymentError error) {
        this.request.onRequestFailed();
    }
}
