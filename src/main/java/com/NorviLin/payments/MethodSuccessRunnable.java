/*
 * Deferred success step for a payment-method operation. run() wraps the captured method list in a
 * MethodListResult, logs the op code and callback, and then posts delivery of that result to the
 * handler's transactionSync worker.
 */
package com.NorviLin.payments;

import com.lanvedor.util.Log;

import java.util.List;

final class MethodSuccessRunnable implements Runnable {
    private final PaymentNetwork.Callback callback;
    private final PaymentsMessageHandler handler;
    private final int opCode;
    private final List methods;

    MethodSuccessRunnable(PaymentsMessageHandler handler, List list, int opCode, PaymentNetwork.Callback callback) {
        this.handler = handler;
        this.methods = list;
        this.opCode = opCode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PaymentsMessageHandler handler2 = this.handler;
        List methods = this.methods;
        int opCode = this.opCode;
        PaymentNetwork.Callback callback = this.callback;
        MethodListResult methodListResult = new MethodListResult();
        methodListResult.methods = methods;
      
        Log.i("PAY: PaymentsMessageHandler onPaymentMethodOpSuccess: success; got op: " + opCode + " methods: " + methodListResult.methods + " and found callback: " + callback);
      
        // onResult is handed to transactionSync.post instead of being called here. The callback is
        // captured at construction, and PaymentsMessageHandler only builds this runnable when it
        // found one.
        handler2.transactionSync.post(() -> {
        	
        	callback.onResult(methodListResult);
        	
        });
    }
}
