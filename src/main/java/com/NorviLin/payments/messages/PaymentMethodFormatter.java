/*
 * Turns a payment method into its display label: a fixed string for the balance type, otherwise an
 * account string filled with part of the credential id.
 */
package com.NorviLin.payments.messages;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.payments.PaymentsManager;

/** The name a payment method is shown under. */
public final class PaymentMethodFormatter {
    /** The balance by name; an account by the last four characters of its credential id. */
    public static String getDisplayName(PaymentsManager paymentsManager, StringResources strings, PaymentMethod method) {
        if (method.getType() == PaymentMethod.TYPE_BALANCE) {
            return strings.getString(R.string.payment_method_balance);
        }
        String id = method.getCredentialId() == null ? "" : method.getCredentialId();
        // An id of four characters or fewer goes in whole, so "1234567" gives "4567" and "123"
        // stays "123"; a null id became empty above.
        return strings.formatString(R.string.payment_method_account, new Object[]{id.length() > 4 ? id.substring(id.length() - 4) : id});
    }
}
