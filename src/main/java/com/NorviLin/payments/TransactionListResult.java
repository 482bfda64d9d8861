/*
 * One page of listed transactions, plus its PageInfo, on top of the common response flags.
 */
package com.NorviLin.payments;

import com.NorviLin.data.payments.PageInfo;
import com.NorviLin.data.payments.PaymentTransaction;

import java.util.List;

/** A page of transactions the server listed. */
public final class TransactionListResult extends PaymentResponse {
    public List<PaymentTransaction> transactions;
    public PageInfo pageInfo;
}
