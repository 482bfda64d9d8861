/*
 * Shows at most one of two buttons for a pending request and wires each button to its action.
 * Decline on a received request goes through the TransactionActions singleton to the server.
 * Cancel on an own request goes straight to PaymentsActionManager with the request's message.
 * Either path calls the Listener only on success, so the caller can refresh. A failed decline is
 * only logged and the view stays as it was.
 */
package com.NorviLin.payments;

import android.view.View;

import com.NorviLin.R;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Log;

/** The decline / cancel buttons of a pending payment request (history row and details screen). */
public final class PaymentActionButtons {
    public interface Listener {
        void onActionCompleted();
    }

    /**
     * Volatile, so the double-checked getInstance never hands another thread a half-built object.
     */
    private static volatile PaymentActionButtons instance;
    private final PaymentsActionManager actions;

    private PaymentActionButtons(PaymentsActionManager actions) {
        this.actions = actions;
    }

    public static PaymentActionButtons getInstance() {
        if (instance == null) {
            synchronized (PaymentActionButtons.class) {
                if (instance == null) {
                    instance = new PaymentActionButtons(PaymentsActionManager.getInstance());
                }
            }
        }
        return instance;
    }

    /** The request message (requestMessage) is needed to cancel an own request; inDetails only tags the log. */
    public void bind(final View container, final Listener listener, final PaymentTransaction transaction, final Message2 requestMessage, boolean inDetails) {
        View decline = container.findViewById(R.id.payment_request_decline);
        View cancel = container.findViewById(R.id.payment_request_cancel);
        boolean incoming = transaction.isPendingRequest() && transaction.type == PaymentTransaction.TYPE_REQUEST_RECEIVED;
        // An own request whose message is null gets no cancel button, because cancelPaymentRequest
        // needs that message.
        boolean own = transaction.isPendingRequest() && transaction.type == PaymentTransaction.TYPE_REQUEST_SENT && requestMessage != null;
        decline.setVisibility(incoming ? View.VISIBLE : View.GONE);
        cancel.setVisibility(own ? View.VISIBLE : View.GONE);
        // The container hides itself when neither button applies. For example, a settled
        // transaction fails isPendingRequest, so both flags are false and everything is GONE.
        container.setVisibility(incoming || own ? View.VISIBLE : View.GONE);
        decline.setOnClickListener(v -> {
            Log.i("PAY: PaymentActionButtons decline " + transaction.id + " details: " + inDetails);
            TransactionActions.getInstance().declineRequest(transaction, new TransactionActions.Callback() {
                @Override
                public void onComplete() {
                    listener.onActionCompleted();
                }

                @Override
                public void onFailed() {
                    Log.w("PAY: PaymentActionButtons decline failed " + transaction.id);
                }
            });
        });
        cancel.setOnClickListener(v -> {
            Log.i("PAY: PaymentActionButtons cancel " + transaction.id + " details: " + inDetails);
            // A false return means nothing was cancelled, so the listener is not told.
            if (actions.cancelPaymentRequest(requestMessage)) {
                listener.onActionCompleted();
            }
        });
    }
}
