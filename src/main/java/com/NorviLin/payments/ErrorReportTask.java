/*
 * Hands a prepared PaymentError to a pending request's callback.onError. PendingRequestTask posts
 * this on uiExecutor when sending produced no request id.
 */
package com.NorviLin.payments;

final class ErrorReportTask implements Runnable {
    private final PaymentsActionManager.PendingRequestTask task;
    private final PaymentError result;

    ErrorReportTask(PaymentsActionManager.PendingRequestTask task, PaymentError paymentError) {
        this.task = task;
        this.result = paymentError;
    }

    @Override
    public final void run() {
        this.task.callback.onError(this.result);
    }
}
