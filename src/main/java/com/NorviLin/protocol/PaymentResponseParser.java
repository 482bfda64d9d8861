/*
 * Converts payment replies into payment model objects and back. parseAccount and parseBalance walk
 * child lists, and parseBalance hands each transaction node to parseTransaction. toNode writes a
 * transaction as the node parseTransaction reads, turning its direction around for the receiver.
 * Every amount goes through amount, which pairs the decimal with the country currency's fraction
 * scale. The parser keeps no fields, so one instance can serve every callback.
 */
package com.NorviLin.protocol;

import com.NorviLin.data.payments.BalancePaymentMethod;
import com.NorviLin.data.payments.PageInfo;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentAttr;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.data.payments.PaymentStatus;
import com.NorviLin.data.payments.PaymentTransaction;
import com.lanvedor.util.Log;
import com.lanvedor.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Reads the answers to payment requests. An &lt;account country&gt; lists &lt;method type
 * credentialId [balance]&gt;; a &lt;transactions afterCursor hasNextPage&gt; or &lt;balance&gt;
 * lists &lt;transaction id type status ts sender receiver amount country&gt;, ts in seconds and
 * amounts in the country's currency; a &lt;message&gt; may carry one such &lt;transaction&gt;. Entries
 * that can't be read are logged and left out.
 */
public final class PaymentResponseParser {

    /** The account's payment methods; none without an account. */
    public ArrayList<PaymentMethod> parseAccount(ProtocolNode account) {
        // The list is created first, so even a null account gives an empty list rather than null,
        // and callers can always iterate it.
        ArrayList<PaymentMethod> methods = new ArrayList<>();
        if (account == null) {
            return methods;
        }
        String country = account.getAttribute("country");
        for (ProtocolNode node : account.getChildren("method")) {
            String credentialId = node.getAttribute("credentialId");
            // A type that parseInt can't read falls back to 0, which the next check treats like a
            // missing credential.
            int type = NumberUtils.parseInt(node.getAttribute("type"), 0);
            if (credentialId == null || type == 0) {
                Log.w("PAY: parseAccount/skip " + node);
            } else if (type == PaymentMethod.TYPE_BALANCE) {
                // A balance method also carries its balance. amount gives null when that attribute
                // is missing or not a number, and the method is still added with that null.
                methods.add(new BalancePaymentMethod(credentialId, PaymentTransaction.countryDataFor(country), amount(node.getAttribute("balance"), country)));
            } else {
                methods.add(new PaymentMethod(type, credentialId, PaymentTransaction.countryDataFor(country)));
            }
        }
        return methods;
    }

    /** The transactions in the answer's child lists. */
    public ArrayList<PaymentTransaction> parseBalance(ProtocolNode iq) {
        ArrayList<PaymentTransaction> transactions = new ArrayList<>();
        // A reply with no children at all gives an empty list. A list child without transaction
        // children adds nothing.
        if (iq.children == null) {
            return transactions;
        }
        // Every child counts as a list whatever its tag, so transactions under either transactions
        // or balance are collected in document order.
        for (ProtocolNode list : iq.children) {
            for (ProtocolNode node : list.getChildren("transaction")) {
                PaymentTransaction transaction = parseTransaction(node);
                if (transaction != null) {
                    transactions.add(transaction);
                }
            }
        }
        return transactions;
    }

    /** One &lt;transaction&gt; of a list or of a &lt;message&gt;; null without a node, id or amount. */
    public static PaymentTransaction parseTransaction(ProtocolNode node) {
        if (node == null) {
            return null;
        }
        String id = node.getAttribute("id");
        String country = node.getAttribute("country");
        // An amount that is missing or that BigDecimal can't read counts like a missing id: the
        // whole entry is logged and skipped.
        PaymentAmount amount = amount(node.getAttribute("amount"), country);
        if (id == null || amount == null) {
            Log.w("PAY: parseTransaction/skip " + node);
            return null;
        }
        // ts is in seconds and is stored in milliseconds, so ts='1700' gives 1700000. An
        // unreadable ts gives 0, an unreadable type gives 0, and an unreadable status gives
        // PaymentStatus.UNSET.
        PaymentTransaction transaction = PaymentTransaction.create(NumberUtils.parseInt(node.getAttribute("type"), 0),
                NumberUtils.parseInt(node.getAttribute("status"), PaymentStatus.UNSET), node.getAttribute("sender"), node.getAttribute("receiver"),
                PaymentCurrency.fromCountryCode(country), amount, NumberUtils.parseLong(node.getAttribute("ts"), 0L) * 1000L, id, country,
                PaymentTransaction.countryDataFor(country));
        transaction.setPendingSync(false);
        return transaction;
    }

    /**
     * The &lt;transaction&gt; that parseTransaction reads, for the message's receiver: its type as
     * the receiver sees it (a sent payment or request is a received one); attributes without a
     * value are left out.
     */
    public static ProtocolNode toNode(PaymentTransaction transaction) {
        // Only sent payments and sent requests are turned around. Every other type, the received
        // ones included, is written unchanged.
        int type = transaction.type == PaymentTransaction.TYPE_SENT ? PaymentTransaction.TYPE_RECEIVED
                : transaction.type == PaymentTransaction.TYPE_REQUEST_SENT ? PaymentTransaction.TYPE_REQUEST_RECEIVED : transaction.type;
        // Names and values alternate in one flat array: even indexes hold names and odd indexes
        // hold values. toPlainString writes the amount without an exponent, and the timestamp goes
        // back to whole seconds, so 1700999 ms gives ts='1700'.
        String[] values = {"id", transaction.id, "type", String.valueOf(type), "status", String.valueOf(transaction.status),
                "sender", transaction.senderJid, "receiver", transaction.receiverJid,
                "amount", transaction.amount == null ? null : transaction.amount.value.toPlainString(), "country", transaction.countryCode,
                "ts", String.valueOf(transaction.timestamp / 1000L)};
        ArrayList<Attribute> attributes = new ArrayList<>();
        // The loop steps two at a time; a null value drops its name as well.
        for (int i = 0; i < values.length; i += 2) {
            if (values[i + 1] != null) {
                attributes.add(new Attribute(values[i], values[i + 1]));
            }
        }
        return new ProtocolNode("transaction", attributes.toArray(new Attribute[0]));
    }

    /** Where the transaction list goes on; null when the answer has no list. */
    public static PageInfo parseDetails(ProtocolNode iq) {
        ProtocolNode list = iq.getChild("transactions");
        // hasNextPage counts only when it is exactly the text true; any other value, or no value,
        // means no next page. afterCursor may be null.
        return list == null ? null : new PageInfo(list.getAttribute("afterCursor"), "true".equals(list.getAttribute("hasNextPage")));
    }

    /** A country operation's answer: the attributes of its &lt;country&gt; child. */
    public ArrayList<PaymentAttr> parse(ProtocolNode iq) {
        ArrayList<PaymentAttr> attrs = new ArrayList<>();
        ProtocolNode country = iq.getChild("country");
        // A reply without a country child, or with one that has no attributes, gives an empty
        // list. Otherwise every attribute is copied in order, whatever its name.
        if (country != null && country.attributes != null) {
            for (Attribute attribute : country.attributes) {
                attrs.add(new PaymentAttr(attribute.name, attribute.value));
            }
        }
        return attrs;
    }

    private static PaymentAmount amount(String value, String country) {
        try {
            // The currency's fractionScale goes to PaymentAmount along with the parsed decimal. A
            // null value gives null without parsing, and text such as 12,50 makes BigDecimal
            // throw, which also gives null.
            return value == null ? null : new PaymentAmount(new BigDecimal(value), PaymentCurrency.fromCountryCode(country).fractionScale);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
