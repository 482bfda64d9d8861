/*
 * Has a private constructor and only the static check. The check is true just for 6, 10 and 11;
 * for example, 5 gives false.
 */
package com.NorviLin.payments;

/**
 * Payment method operations by the op code of their answer. Ops 2-5, 7 and 8 answer with the one
 * method they changed and op 9 with a list of its own; ops 6, 10 and 11 sync the whole list.
 */
public final class PaymentOperations {
    private PaymentOperations() {
    }

    public static boolean isSyncOperation(int op) {
        return op == 6 || op == 10 || op == 11;
    }
}
