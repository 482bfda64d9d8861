/*
 * Opens PaymentTransactionDetailsActivity under Robolectric for transactions stored directly in
 * PaymentTransactionStore and checks what it shows once its background load ends. Waiting means
 * polling the activity's loadTask field while idling the main looper, until the field turns null
 * or 5 s pass. The first test checks the amount and the received status text. The second keeps one
 * activity across two intents and checks that the view-in-chat menu item is present only for the
 * transaction linked to a stored message.
 */
package com.NorviLin.payments.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.PaymentsCountryManager;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.TextMessage;
import com.lanvedor.util.MessageKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class PaymentTransactionDetailsActivityTest {
    @Test
    public void storedTransactionShowsItsAmountAndStatus() throws Exception {
        SingletonReset.reset(PaymentsManager.class, PaymentTransactionStore.class, PaymentsCountryManager.class, AbTestConfig.class);
        // Country code 91 plus this number gives the own id 919876500001, used as the receiver of
        // the transactions.
        AbTestConfig.getInstance().edit().putString("cc", "91").putString("ph", "9876500001").commit();
        String bob = "912222222222@" + JidUtils.USER_SERVER;
        PaymentTransaction received = PaymentTransaction.create(PaymentTransaction.TYPE_RECEIVED, 106, bob, "919876500001@" + JidUtils.USER_SERVER,
                PaymentCurrency.INR, new PaymentAmount(new BigDecimal("50"), 2), 1000L, "txn-1", "91", null);
        // Links the transaction to message msg-1 in Bob's chat, the same key written into the
        // intent below.
        received.messageJid = bob;
        received.messageId = "msg-1";
        received.transactionId = "txn-1";
        PaymentTransactionStore.getInstance().store(received);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentTransactionDetailsActivity.class)
                .putExtra("extra_transaction_id", "txn-1");
        MessageKeys.writeToIntent(intent, new Message2.MessageKey(JidResolver.getInstance().resolve(bob), false, "msg-1"));
        PaymentTransactionDetailsActivity screen = Robolectric.buildActivity(PaymentTransactionDetailsActivity.class, intent).setup().get();
        // Idles without sleeping until the load task field clears or 5 s pass.
        for (long end = System.currentTimeMillis() + 5000; screen.loadTask != null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        String amount = ((TextView) screen.findViewById(R.id.display_payment_amount)).getText().toString();
        // Only checks that 50 appears in the shown amount, leaving its exact formatting unchecked.
        assertTrue(amount, amount.contains("50"));
        assertEquals(screen.getString(R.string.transaction_status_receiver_completed),
                ((TextView) screen.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void transactionWithoutNoteLosesTheViewInChatItem() throws Exception {
        SingletonReset.resetConnectedApp(PaymentsManager.class, PaymentTransactionStore.class, PaymentsCountryManager.class);
        AbTestConfig.getInstance().edit().putString("cc", "91").putString("ph", "9876500001").commit();
        String bob = "912222222222@" + JidUtils.USER_SERVER;
        // A stored message msg-1 in Bob's chat, so txn-1 has a message to point at.
        TextMessage note = new TextMessage(new Message2.MessageKey(JidResolver.getInstance().resolve(bob), false, "msg-1"), 1000L);
        note.setText("lunch");
        MessageStore.getInstance().addMessage(note);
        for (String id : new String[]{"txn-1", "txn-2"}) {
            PaymentTransaction received = PaymentTransaction.create(PaymentTransaction.TYPE_RECEIVED, 106, bob, "919876500001@" + JidUtils.USER_SERVER,
                    PaymentCurrency.INR, new PaymentAmount(new BigDecimal("50"), 2), 1000L, id, "91", null);
            received.transactionId = id;
            // Only txn-1 gets a linked message; txn-2 has neither chat nor message id.
            received.messageJid = id.equals("txn-1") ? bob : null;
            received.messageId = id.equals("txn-1") ? "msg-1" : null;
            PaymentTransactionStore.getInstance().store(received);
        }

        ActivityController<PaymentTransactionDetailsActivity> controller = Robolectric.buildActivity(PaymentTransactionDetailsActivity.class,
                detailsIntent("txn-1", "msg-1")).setup();
        // The same Menu object is read after both loads, so the second assert sees the state left
        // by the second intent.
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.action_bar)).getMenu();
        awaitLoad(controller.get());
        assertNotNull(menu.findItem(R.id.menuitem_view_in_chat));

        // newIntent hands the second transaction to the same activity, with a null message id.
        controller.newIntent(detailsIntent("txn-2", null));
        awaitLoad(controller.get());
        assertNull(menu.findItem(R.id.menuitem_view_in_chat));
    }

    /**
     * Builds an intent for a transaction id plus a message key in Bob's chat that is not from me,
     * with the given message id, which may be null.
     */
    private static Intent detailsIntent(String transactionId, String messageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentTransactionDetailsActivity.class).putExtra("extra_transaction_id", transactionId);
        MessageKeys.writeToIntent(intent, new Message2.MessageKey(JidResolver.getInstance().resolve("912222222222@" + JidUtils.USER_SERVER), false, messageId));
        return intent;
    }

    /**
     * Waits for loadTask to clear, up to 5 s, then idles once more so work that the finished load
     * posted to the main looper also runs.
     */
    private static void awaitLoad(PaymentTransactionDetailsActivity screen) {
        for (long end = System.currentTimeMillis() + 5000; screen.loadTask != null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
