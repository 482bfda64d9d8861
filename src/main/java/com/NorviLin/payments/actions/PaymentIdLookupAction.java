/*
 * Sends a verify-handle request through the handler's PaymentsActionManager. It turns the
 * attributes of the answer into the four values of PaymentIdLookup.Callback. The optional
 * StatsLogger brackets the request: started before sending, and finished exactly once on every
 * outcome, with the error or null.
 */
package com.NorviLin.payments.actions;

import android.os.Bundle;

import com.NorviLin.data.payments.PaymentAttr;
import com.NorviLin.payments.AccountHelper;
import com.NorviLin.payments.PaymentError;
import com.NorviLin.payments.PaymentIdLookup;
import com.NorviLin.payments.PaymentNetwork;
import com.NorviLin.payments.PaymentRequestHandler;
import com.NorviLin.payments.PaymentResponse;
import com.lanvedor.util.Log;

/** Asks the server who owns a payment handle ("verify-handle" country operation). */
public final class PaymentIdLookupAction {
    private final PaymentRequestHandler requestHandler;
    private final AccountHelper.StatsLogger statsLogger;

    public PaymentIdLookupAction(PaymentRequestHandler requestHandler, AccountHelper.StatsLogger statsLogger) {
        this.requestHandler = requestHandler;
        this.statsLogger = statsLogger;
    }

    public void lookup(String handle, final PaymentIdLookup.Callback callback) {
        Log.i("PAY: PaymentIdLookupAction lookup");
        // The operation's parameters travel as a Bundle keyed action and handle.
        Bundle attrs = new Bundle();
        attrs.putString("action", "verify-handle");
        attrs.putString("handle", handle);
        if (statsLogger != null) {
            statsLogger.onRequestStarted();
        }
        requestHandler.actions.sendCountrySpecificOperation(attrs, false, new PaymentNetwork.Callback() {
            @Override
            public void onResponse(PaymentResponse response) {
                // Stats are closed before parsing, so an exception while parsing or in the
                // callback cannot skip them.
                finished(null);
                String name = null;
                String jid = null;
                boolean verified = false;
                boolean blocked = false;
                if (response.attributes != null) {
                    for (PaymentAttr attr : response.attributes) {
                        if ("valid".equals(attr.name)) {
                            // Only the exact strings 1 and true count, so TRUE or yes leave it
                            // false. If a name repeats, the later attribute overrides the earlier
                            // one.
                            verified = "1".equals(attr.value) || "true".equals(attr.value);
                        } else if ("name".equals(attr.name)) {
                            name = attr.value;
                        } else if ("jid".equals(attr.name)) {
                            jid = attr.value;
                        } else if ("blocked".equals(attr.name)) {
                            blocked = "1".equals(attr.value) || "true".equals(attr.value);
                        }
                    }
                }
                // A successful answer without attributes yields not verified, a null name and jid,
                // not blocked, and no error.
                callback.onResult(verified, name, jid, blocked, null);
            }

            @Override
            public void onError(PaymentError error) {
                finished(error);
                // Error and failure reach the caller in the same way, so only the error object
                // tells them apart.
                callback.onResult(false, null, null, false, error);
            }

            @Override
            public void onFailure(PaymentError error) {
                finished(error);
                callback.onResult(false, null, null, false, error);
            }
        });
    }

    private void finished(PaymentError error) {
        if (statsLogger != null) {
            statsLogger.onRequestFinished(12, error);
        }
    }
}
