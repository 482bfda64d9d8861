/*
 * Drives the transaction history list through Robolectric. Transactions are put straight into the
 * store, the activity is built, and a helper waits for the adapter to reach an expected row count.
 * The helper then lays the RecyclerView out at a fixed size, so item views and their decorations
 * exist. Day headers are detected as decoration space above a row rather than as separate views,
 * and a search query is shown to cut both rows and sections. A second test checks that a sent row
 * shows the receiver's name as ContactNames resolves it.
 */
package com.NorviLin.payments.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.PaymentsCountryManager;
import com.NorviLin.payments.PaymentsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class PaymentTransactionHistoryActivityTest {
    /**
     * Stores a received INR payment from the same fixed peer to this device's number. The given id
     * also serves as the transaction id, and only the amount and timestamp vary between rows.
     */
    private static void store(String id, String amount, long timestamp) {
        String bob = "912222222222@" + JidUtils.USER_SERVER;
        PaymentTransaction txn = PaymentTransaction.create(PaymentTransaction.TYPE_RECEIVED, 106, bob, "919876500001@" + JidUtils.USER_SERVER,
                PaymentCurrency.INR, new PaymentAmount(new BigDecimal(amount), 2), timestamp, id, "91", null);
        txn.transactionId = id;
        PaymentTransactionStore.getInstance().store(txn);
    }

    /**
     * Waits up to five seconds for the adapter to hold exactly rows items, then measures and lays
     * out the list at 1080x1920. RecyclerView creates child views only on layout, and before that
     * findViewByPosition returns null.
     */
    private static void load(PaymentTransactionHistoryActivity screen, int rows) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.transaction_list);
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter().getItemCount() != rows && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Returns how far the row's decorated bounds reach above its top edge. A positive value means
     * a decoration reserved room there, which these tests read as a day header. The row must
     * already be laid out, or findViewByPosition returns null and this throws.
     */
    private static int headerSpace(RecyclerView list, int position) {
        Rect bounds = new Rect();
        list.getDecoratedBoundsWithMargins(list.getLayoutManager().findViewByPosition(position), bounds);
        return list.getLayoutManager().findViewByPosition(position).getTop() - bounds.top;
    }

    @Test
    public void daysGetHeadersAndSearchNarrowsRows() throws Exception {
        SingletonReset.reset(PaymentsManager.class, PaymentTransactionStore.class, PaymentsCountryManager.class, AbTestConfig.class, DatabaseLocks.class);
        AbTestConfig.getInstance().edit().putString("cc", "91").putString("ph", "9876500001").commit();
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        // Midday, so a minute later is the same day whenever the test runs.
        java.util.Calendar midday = java.util.Calendar.getInstance();
        midday.set(java.util.Calendar.HOUR_OF_DAY, 12);
        long now = midday.getTimeInMillis();
        // txn-1 and txn-2 fall a minute apart on the same day three days back, and txn-3 falls one
        // day back, giving three rows in two day groups.
        store("txn-1", "50", now - 3 * day);
        store("txn-2", "60", now - 3 * day + 60000);
        store("txn-3", "75", now - day);

        PaymentTransactionHistoryActivity screen = Robolectric.buildActivity(PaymentTransactionHistoryActivity.class).setup().get();
        load(screen, 3);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.transaction_list);
        // sections holds one entry per day group, so three rows over two days give two.
        assertEquals(2, screen.sections.size());
        int headers = 0;
        // Counts the rows that have header space. With two days, exactly one row per day should
        // have it.
        for (int position = 0; position < 3; position++) {
            headers += headerSpace(list, position) > 0 ? 1 : 0;
        }
        assertEquals(2, headers);

        // Opening search and setting the query filters the list. The amount written with the rupee
        // sign matches only the 75 payment, leaving one row in one section.
        screen.onSearchRequested();
        screen.searchBar.searchView.setQuery("₹75", false);
        load(screen, 1);
        assertEquals(1, screen.sections.size());
        // The one remaining row starts its own section, so it must still get header space.
        assertTrue(headerSpace(list, 0) > 0);
    }

    @Test
    public void sentPaymentRowNamesItsReceiver() throws Exception {
        SingletonReset.reset(PaymentsManager.class, PaymentTransactionStore.class, PaymentsCountryManager.class, AbTestConfig.class, DatabaseLocks.class);
        AbTestConfig.getInstance().edit().putString("cc", "91").putString("ph", "9876500001").commit();
        String bob = "912222222222@" + JidUtils.USER_SERVER;
        // Here this device is the sender and bob the receiver, the reverse of the store helper
        // above.
        PaymentTransaction sent = PaymentTransaction.create(PaymentTransaction.TYPE_SENT, 106, "919876500001@" + JidUtils.USER_SERVER, bob,
                PaymentCurrency.INR, new PaymentAmount(new BigDecimal("40"), 2), System.currentTimeMillis(), "txn-4", "91", null);
        sent.transactionId = "txn-4";
        PaymentTransactionStore.getInstance().store(sent);

        PaymentTransactionHistoryActivity screen = Robolectric.buildActivity(PaymentTransactionHistoryActivity.class).setup().get();
        load(screen, 1);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.transaction_list);
        // The expected name comes from the same ContactStore and ContactNames lookup, so the test
        // does not hard-code how this number is displayed.
        assertEquals(ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(bob)),
                ((TextView) list.getChildAt(0).findViewById(R.id.transaction_receiver)).getText().toString());
    }
}
