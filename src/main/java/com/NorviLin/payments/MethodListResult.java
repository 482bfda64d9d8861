/*
 * Adds a raw list of payment methods to the common response flags.
 */
package com.NorviLin.payments;

import java.util.List;

/** The payment methods a method operation answered with. */
public final class MethodListResult extends PaymentResponse {
    public List methods;
}
