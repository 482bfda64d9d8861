/*
 * Unit tests for PaymentTransaction and its helper types. They cover how type and parties classify
 * a transaction as a request, outgoing or a transfer, which status updates it accepts, and how it
 * ties to chat messages. They also check how merge fills in unknown fields and that a transaction
 * survives a Parcel round trip. Shared requests use status 12, 50 INR and timestamp 1000, linked
 * to message req1 in GROUP.
 */
package com.NorviLin.data.payments;

import com.NorviLin.jid.JidUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PaymentTransactionTest {
    private static final String ME = "911111111111@" + JidUtils.USER_SERVER;
    private static final String BOB = "912222222222@" + JidUtils.USER_SERVER;
    private static final String GROUP = "911111111111-1500000000@g.us";

    private static PaymentAmount amount(String value) {
        return new PaymentAmount(new BigDecimal(value), 2);
    }

    /**
     * Shared fixture that the status and timestamp checks compare against: status 12, amount 50.00
     * with India's country data, timestamp 1000, linked to message req1 in GROUP.
     */
    private static PaymentTransaction request(int type, String sender, String receiver) {
        PaymentTransaction request = PaymentTransaction.create(type, 12, sender, receiver, PaymentCurrency.INR,
                amount("50"), 1000L, null, "91", PaymentTransaction.countryDataFor("91"));
        request.messageJid = GROUP;
        request.messageId = "req1";
        return request;
    }

    /**
     * The empty body makes an anonymous subclass, so a Message2 can be built from just a key, a
     * zero timestamp and a zero byte field.
     */
    private static Message2 message(String chat, String id) {
        return new Message2(new Message2.MessageKey(JidResolver.getInstance().resolve(chat), false, id), 0L, (byte) 0) {
        };
    }

    @Test
    public void requestAndTransferRules() {
        PaymentTransaction asked = request(PaymentTransaction.TYPE_REQUEST_SENT, ME, BOB);
        // A request sent by ME is a request, is outgoing, is still pending and hides the payment
        // method, but it does not fulfil a request itself.
        assertTrue(asked.isRequest() && asked.isOutgoing() && asked.isPendingRequest() && asked.shouldHidePaymentMethod());
        assertFalse(asked.fulfillsRequest());

        PaymentTransaction paid = PaymentTransaction.createPayment(BOB, ME, PaymentCurrency.INR, amount("50"), "91");
        paid.type = PaymentTransaction.TYPE_RECEIVED;
        assertFalse(paid.isRequest() || paid.isOutgoing());
        // createPayment starts with UNSET status and request details attached. Once it is retyped
        // as received, it fulfils a request and is a simple transfer that still needs syncing and
        // updating.
        assertTrue(paid.fulfillsRequest() && paid.isSimpleTransfer() && paid.isPendingSync() && paid.isPendingUpdate());
        assertEquals(PaymentStatus.UNSET, paid.status);
        assertNotNull(paid.requestDetails);
        // Bob asked of by me, Bob paying me: the same counterparty either way round.
        PaymentTransaction paidBack = PaymentTransaction.create(PaymentTransaction.TYPE_RECEIVED, 106, BOB, ME,
                PaymentCurrency.INR, amount("50"), 2000L, null, "91", null);
        // counterparty doesn't depend on direction: ME asking BOB and BOB paying ME give the same
        // party, while a request to the group gives a different one.
        assertEquals(asked.counterparty, paidBack.counterparty);
        // Status 106 on a received payment counts as both completed and final.
        assertTrue(paidBack.isCompleted() && paidBack.isFinal());
        assertFalse(asked.counterparty.equals(request(PaymentTransaction.TYPE_REQUEST_SENT, ME, GROUP).counterparty));
        // countryDataFor returns null for a code with no payment country, here 1.
        assertNull(PaymentTransaction.countryDataFor("1"));
    }

    @Test
    public void statusChangesAcceptOnlyNewerOrChangedStates() {
        PaymentTransaction asked = request(PaymentTransaction.TYPE_REQUEST_RECEIVED, BOB, ME);
        // shouldUpdate(status, timestamp, third) is checked against the fixture's status 12 at
        // 1000. An older timestamp is refused even with a new status. The same status and time are
        // refused, and UNSET is refused even when newer. The same status and time are accepted
        // once the third argument differs.
        assertFalse("older", asked.shouldUpdate(17, 999L, 0));
        assertFalse("unchanged", asked.shouldUpdate(12, 1000L, 0));
        assertFalse("unset", asked.shouldUpdate(PaymentStatus.UNSET, 2000L, 0));
        assertTrue("server code changed", asked.shouldUpdate(12, 1000L, 7));
        PaymentTransaction fulfilled = request(PaymentTransaction.TYPE_REQUEST_RECEIVED, BOB, ME);
        // fulfilled moves to status 17 at 2000 with metadata m, which makes it newer than asked,
        // so isUpdatedBy accepts it.
        fulfilled.update(17, 2000L, null, "m", null);
        assertTrue(asked.isUpdatedBy(fulfilled));

        // An open request counts as answered by any message in its own chat, whatever that
        // message's id. The same id in BOB's chat doesn't count.
        assertTrue("open request answered in its chat", asked.isRespondedBy(message(GROUP, "decline1")));
        assertFalse(asked.isRespondedBy(message(BOB, "decline1")));
        // Copying fulfilled's status, time and metadata makes the request final and completed. It
        // then stops being pending, takes no responses, and fulfilled no longer counts as newer.
        asked.update(fulfilled.status, fulfilled.timestamp, null, fulfilled.metadata, null);
        assertTrue(asked.isFinal() && asked.isCompleted());
        assertFalse(asked.isPendingRequest() || asked.isRespondedBy(message(GROUP, "decline1")));
        assertFalse(asked.isUpdatedBy(fulfilled));
    }

    @Test
    public void belongsOnlyToItsOwnMessage() {
        PaymentTransaction asked = request(PaymentTransaction.TYPE_REQUEST_RECEIVED, BOB, ME);
        // belongsTo needs both the chat and the message id to match, but once messageId is null
        // every message matches.
        assertTrue(asked.belongsTo(message(GROUP, "req1")));
        assertFalse(asked.belongsTo(message(GROUP, "other")));
        asked.messageId = null;
        assertTrue("not linked to a message yet", asked.belongsTo(message(BOB, "other")));
    }

    @Test
    public void mergeTakesWhatTheOtherKnows() {
        // Near-empty transaction: type 5, UNSET status, no parties, currency or amount, timestamp
        // -1, and only the eighth argument set.
        PaymentTransaction future = PaymentTransaction.create(5, PaymentStatus.UNSET, null, null, null, null, -1L,
                "pay1", null, null);
        future.transactionId = "tx1";
        future.memo = "rent";
        PaymentTransaction full = request(PaymentTransaction.TYPE_REQUEST_RECEIVED, BOB, ME);
        // merge takes type, status, amount, message link and counterparty from full. It keeps
        // transactionId and memo, which full lacks, and the result is no longer a placeholder.
        future.merge(full);
        assertEquals(PaymentTransaction.TYPE_REQUEST_RECEIVED, future.type);
        assertEquals(12, future.status);
        assertEquals(amount("50").value, future.amount.value);
        assertEquals("req1", future.messageId);
        assertEquals("tx1", future.transactionId);
        assertEquals("rent", future.memo);
        assertEquals(full.counterparty, future.counterparty);
        assertFalse(PaymentTransaction.isPlaceholder(future));
    }

    @Test
    public void parcelKeepsSourcesAndBalanceMethods() {
        // A cash-in with ME on both sides and timestamp -1, carrying Mexico's country data.
        PaymentTransaction cashIn = PaymentTransaction.create(100, 301, ME, ME, PaymentCurrency.MXN, amount("20"), -1L,
                null, "52", PaymentTransaction.countryDataFor("52"));
        ArrayList<PaymentTransaction.Source> sources = new ArrayList<>();
        // Each source is keyed by its third argument. getSource looks up that number and returns
        // null for 3, which was never added.
        sources.add(new PaymentTransaction.Source(new PaymentMethod(2, "card1", null), amount("20"), 1));
        sources.add(new PaymentTransaction.Source(new BalancePaymentMethod("bal1", null, amount("5.5")), amount("20"), 2));
        cashIn.setSources(sources);

        Parcel parcel = Parcel.obtain();
        // The Parcel round trip must keep the currency, both sources and the BalancePaymentMethod
        // subclass. The balance 5.5 comes back equal to 5.50, so BigDecimal's scale of 2 survives.
        parcel.writeParcelable(cashIn, 0);
        parcel.setDataPosition(0);
        PaymentTransaction copy = parcel.readParcelable(PaymentTransaction.class.getClassLoader());
        parcel.recycle();

        assertEquals(PaymentCurrency.MXN, copy.currency);
        assertEquals("card1", copy.getSource(1).method.getCredentialId());
        assertEquals(new BigDecimal("5.50"), ((BalancePaymentMethod) copy.getSource(2).method).balance.value);
        assertNull(copy.getSource(3));
        assertTrue(copy.isPendingSync());
    }

    @Test
    public void currencyReadsTypedAmounts() {
        // parseAmount for INR accepts up to two decimals. 12.505 has three and 12a isn't a number,
        // so both give null.
        assertEquals(new BigDecimal("12.5"), PaymentCurrency.INR.parseAmount(null, "12.5"));
        assertNull(PaymentCurrency.INR.parseAmount(null, "12.505"));
        assertNull(PaymentCurrency.INR.parseAmount(null, "12a"));
        // 91 maps to a country whose code maps back to INR. An unknown code gives
        // PaymentCountry.UNSET rather than null.
        assertEquals(PaymentCurrency.INR, PaymentCurrency.fromCountryCode(PaymentCountry.fromCountryCode("91").countryCode));
        assertEquals(PaymentCountry.UNSET, PaymentCountry.fromCountryCode("1"));
        assertTrue(PaymentCountry.MEXICO.supportsPaymentType(2) && !PaymentCountry.MEXICO.supportsPaymentType(3));
    }
}
