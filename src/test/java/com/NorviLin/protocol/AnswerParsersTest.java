/*
 * Checks how protocol nodes in payment answers become payment methods, transactions, page info and
 * country-specific data. Each test builds ProtocolNode trees by hand and passes them to
 * PaymentResponseParser or the country parser, then asserts on the objects returned. The
 * assertions include which malformed entries are dropped without failing the rest of the answer.
 * One test round-trips a transaction through toNode and parseTransaction, and the last checks how
 * CertLevel maps between names and values.
 */
package com.NorviLin.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.NorviLin.SingletonReset;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.payments.BalancePaymentMethod;
import com.NorviLin.data.payments.PageInfo;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.payments.PaymentsCountryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnswerParsersTest {
    /**
     * One parser instance is shared by the tests in this class. parseAccount and parseBalance are
     * instance methods, while parseDetails, parseTransaction and toNode are static.
     */
    private final PaymentResponseParser parser = new PaymentResponseParser();

    /**
     * Builds a childless node from alternating name and value strings, so node("m", "a", "1")
     * gives one attribute a=1. An odd trailing string is dropped by the integer division.
     */
    private static ProtocolNode node(String tag, String... attributes) {
        Attribute[] list = new Attribute[attributes.length / 2];
        for (int i = 0; i < list.length; i++) {
            list[i] = new Attribute(attributes[2 * i], attributes[2 * i + 1]);
        }
        return new ProtocolNode(tag, list);
    }

    @Test
    public void readsMethodsTransactionsAndPageSkippingBrokenEntries() {
        // The third method has a type but no credentialId and must be skipped, leaving two
        // methods.
        ProtocolNode account = new ProtocolNode("account", new Attribute[]{new Attribute("country", "52")}, new ProtocolNode[]{
                node("method", "type", "1", "credentialId", "bank-1"),
                node("method", "type", "3", "credentialId", "wallet-1", "balance", "7.5"),
                node("method", "type", "2")});
        // t2 has amount x and no type, status or timestamp, so it must be dropped while t1 is
        // kept.
        ProtocolNode iq = new ProtocolNode("iq", null, new ProtocolNode[]{new ProtocolNode("transactions", new Attribute[]{
                new Attribute("afterCursor", "c2"), new Attribute("hasNextPage", "true")}, new ProtocolNode[]{
                node("transaction", "id", "t1", "type", "1", "status", "405", "ts", "1500", "sender", "a", "receiver", "b", "amount", "12.5", "country", "91"),
                node("transaction", "id", "t2", "amount", "x")})});

        List<PaymentMethod> methods = parser.parseAccount(account);
        List<PaymentTransaction> transactions = parser.parseBalance(iq);
        PageInfo page = PaymentResponseParser.parseDetails(iq);

        assertEquals(2, methods.size());
        assertEquals("bank-1", methods.get(0).getCredentialId());
        // The balance 7.5 comes back with two decimal places, as 7.50.
        assertEquals("7.50", ((BalancePaymentMethod) methods.get(1)).balance.toString());
        // A null account node yields an empty list rather than null.
        assertEquals(0, parser.parseAccount(null).size());
        assertEquals(1, transactions.size());
        PaymentTransaction t = transactions.get(0);
        // The ts value 1500 is stored as 1500000, so it is read as seconds and kept as
        // milliseconds. The amount 12.5 becomes 12.50, and country 91 gives INR as the currency.
        assertEquals("t1 405 1500000 a>b 12.50 INR", t.id + " " + t.status + " " + t.timestamp + " " + t.senderJid + ">" + t.receiverJid + " " + t.amount + " " + t.currency);
        assertEquals("c2 true", page.afterCursor + " " + page.hasNextPage);
        // parseDetails returns null when the iq has no transactions child.
        assertNull(PaymentResponseParser.parseDetails(new ProtocolNode("iq", null)));
    }

    @Test
    public void aSentPaymentsTransactionIsReadAsReceivedAndOneWithoutIdIsNotRead() {
        // createPayment leaves id unset, and a node built from it without an id must parse to
        // null.
        PaymentTransaction sent = PaymentTransaction.createPayment("a", "b", PaymentCurrency.INR, new PaymentAmount(new BigDecimal("12.5"), 2), "91");
        sent.timestamp = 1500000L;
        assertNull(PaymentResponseParser.parseTransaction(PaymentResponseParser.toNode(sent)));

        sent.id = "t1";
        PaymentTransaction t = PaymentResponseParser.parseTransaction(PaymentResponseParser.toNode(sent));
        // The type comes back as 2, while the timestamp, both parties, the amount and the currency
        // survive the round trip unchanged.
        assertEquals("t1 2 1500000 a>b 12.50 INR", t.id + " " + t.type + " " + t.timestamp + " " + t.senderJid + ">" + t.receiverJid + " " + t.amount + " " + t.currency);
    }

    @Test
    public void countryAnswersAreReadOnlyWherePaymentsRun() throws Exception {
        // With country code 1 there is no country parser, so getParserByCountry returns null.
        SingletonReset.reset(PaymentsCountryManager.class, AbTestConfig.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        assertNull(PaymentsCountryManager.getInstance().getParserByCountry());

        // Only PaymentsCountryManager is reset here, so the edit below changes the existing
        // AbTestConfig, and the recreated manager sees country 91.
        SingletonReset.reset(PaymentsCountryManager.class);
        AbTestConfig.getInstance().edit().putString("cc", "91").commit();
        ProtocolNode iq = new ProtocolNode("iq", null, new ProtocolNode[]{node("country", "vpa", "me@upi", "state", "linked")});
        // The country node's attributes come back as a name=value list in their original order.
        assertEquals("[vpa=me@upi, state=linked]", PaymentsCountryManager.getInstance().getParserByCountry().parse(iq).toString());
    }

    @Test
    public void certLevelsFromTheirNames() {
        // Unknown names parse to 0 and unknown values map to UNKNOWN, so neither direction throws
        // on bad input.
        assertEquals(3, CertLevel.parse("high"));
        assertEquals(0, CertLevel.parse("bogus"));
        assertEquals(CertLevel.LOW, CertLevel.fromValue(CertLevel.parse("low")));
        assertEquals(CertLevel.UNKNOWN, CertLevel.fromValue(9));
    }
}
