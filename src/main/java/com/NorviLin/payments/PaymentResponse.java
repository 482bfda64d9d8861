/*
 * Plain mutable base for the typed results. attributes stays null unless set, so readers check it
 * for null first.
 */
package com.NorviLin.payments;

import com.NorviLin.data.payments.PaymentAttr;

import java.util.ArrayList;

/** The server's answer to a payment request; success unless the answer says otherwise. */
public class PaymentResponse {
    public boolean success = true;
    public boolean outage;
    public boolean sandbox;
    public String action;
    public ArrayList<PaymentAttr> attributes;
}
