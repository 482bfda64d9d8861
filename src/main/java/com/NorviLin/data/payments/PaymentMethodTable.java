/*
 * Lists the columns read from the methods table: index 0 is type, 1 is credential id and 2 is
 * balance.
 */
package com.NorviLin.data.payments;

/** Columns of the "methods" table, in the order PaymentStore.readPaymentMethod reads them. */
public final class PaymentMethodTable {
    public static final String[] COLUMNS = {"type", "credential_id", "balance"};
}
