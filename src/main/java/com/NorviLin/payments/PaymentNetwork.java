/*
 * Keeps a map from request id to what was sent, so an answer arriving later can be matched with
 * its callback and context. Senders register through one of the add*Request methods. The answer
 * side reads back the callback, action or method under the same id. Every method that touches the
 * map or the fallback is synchronized on the single instance, or only runs under that lock, so the
 * sending and answering threads can share it.
 */
package com.NorviLin.payments;

import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.data.payments.PaymentTransaction;
import com.lanvedor.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The payment requests in flight, by the id they were sent with: the callback that waits for the
 * answer, and the action, method or transaction the request was about. Cleared when the
 * connection drops or payments restart.
 */
public final class PaymentNetwork {
    public static final PaymentNetwork instance = new PaymentNetwork();
    /**
     * Cash-in and cash-out transactions are told apart by comparing PaymentTransaction.type with
     * these values.
     */
    static final int TYPE_CASH_IN = 100;
    static final int TYPE_CASH_OUT = 200;
    /**
     * Entries are removed only by updateTransaction and clear. Adding a second request with the
     * same id replaces the first.
     */
    public final Map<String, Request> requests = new HashMap<>();
    /**
     * Null until register is called, so getCallback can return null before then.
     */
    private Callback fallback;

    public interface Callback {
        void onResponse(PaymentResponse response);

        void onError(PaymentError error);

        void onFailure(PaymentError error);

        default void onResult(PaymentResponse response) {
            onResponse(response);
        }
    }

    /**
     * Exactly one of action, method and transaction is set, depending on which add method created
     * the entry; the other two stay null.
     */
    static final class Request {
        final Callback callback;
        final String action;
        final PaymentMethod method;
        final PaymentTransaction transaction;

        Request(Callback callback, String action, PaymentMethod method, PaymentTransaction transaction) {
            this.callback = callback;
            this.action = action;
            this.method = method;
            this.transaction = transaction;
        }
    }

    public synchronized void addMethodRequest(String id, PaymentMethod method, Callback callback) {
        this.requests.put(id, new Request(callback, null, method, null));
    }

    public synchronized void addActionRequest(String id, String action, Callback callback) {
        this.requests.put(id, new Request(callback, action, null, null));
    }

    public synchronized void addTransactionRequest(String id, PaymentTransaction transaction, Callback callback) {
        this.requests.put(id, new Request(callback, null, null, transaction));
    }

    /** Answers to requests sent without a callback go to this one. */
    public synchronized void register(Callback callback) {
        this.fallback = callback;
    }

    public synchronized boolean hasCallbacks() {
        return !this.requests.isEmpty();
    }

    public synchronized Callback getCallback(String id) {
        Request request = this.requests.get(id);
        // Returns the fallback both when the id is unknown and when the entry was added with a
        // null callback.
        return request != null && request.callback != null ? request.callback : this.fallback;
    }

    public synchronized String getAction(String id) {
        Request request = this.requests.get(id);
        return request == null ? null : request.action;
    }

    /** The method that the request was about, which the answer must name. */
    public synchronized PaymentMethod getAttributes(String id) {
        Request request = this.requests.get(id);
        return request == null ? null : request.method;
    }

    public PaymentTransaction getOngoingCashIn() {
        return getCurrentCashIn();
    }

    public synchronized PaymentTransaction getCurrentCashIn() {
        return findTransaction(TYPE_CASH_IN);
    }

    public synchronized PaymentTransaction getCurrentCashOut() {
        return findTransaction(TYPE_CASH_OUT);
    }

    /**
     * Returns the first match in HashMap iteration order, which is unspecified. It only runs from
     * synchronized callers, so it takes no lock of its own.
     */
    private PaymentTransaction findTransaction(int type) {
        for (Request request : this.requests.values()) {
            if (request.transaction != null && request.transaction.type == type) {
                return request.transaction;
            }
        }
        return null;
    }

    /** The server answered the cash-in or cash-out: it is done and known by the server's id. */
    public synchronized void updateTransaction(String serverId, PaymentTransaction transaction, Callback callback) {
        // Matches by identity (==), not equals, so only the very object passed to
        // addTransactionRequest is removed, under whatever ids it was added.
        Iterator<Request> it = this.requests.values().iterator();
        while (it.hasNext()) {
            if (it.next().transaction == transaction) {
                it.remove();
            }
        }
        Log.i("PAY: PaymentNetwork updateTransaction " + serverId + " answered, callback: " + callback);
    }

    /**
     * Drops every entry but keeps the fallback, so getCallback still returns it for any id.
     */
    public synchronized void clear() {
        this.requests.clear();
    }
}
