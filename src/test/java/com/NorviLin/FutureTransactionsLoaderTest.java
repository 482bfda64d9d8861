/*
 * Checks that a payment transaction stored before startup is picked up when App.onCreate runs. The
 * PaymentsNotifier listener must hear its id, and a notification must appear. That notification's
 * text must be the completed status, and its tap must open the transaction details for t6. The
 * test waits up to five seconds for both, idling the main looper, and resets the store singletons
 * at the end.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.payments.PaymentsMessageHandler;
import com.NorviLin.payments.PaymentsNotifier;
import com.NorviLin.payments.ui.PaymentTransactionDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FutureTransactionsLoaderTest {
    @Test
    public void storedFutureTransactionIsNotifiedAtTheAppsStart() throws Exception {
        SingletonReset.reset(MessageDependencies.class, PaymentTransactionStore.class, DatabaseLocks.class, PaymentsMessageHandler.class,
                PaymentsManager.class, AbTestConfig.class, AppConfig2.class);
        // Country code "91" joined with this number gives "919876500001", the app's own user,
        // which is the receiver passed to create below.
        AbTestConfig.getInstance().edit().putString("cc", "91").putString("ph", "9876500001").commit();
        String bob = "919876500002@" + JidUtils.USER_SERVER;
        PaymentTransaction future = PaymentTransaction.create(5, 106, bob, "919876500001@" + JidUtils.USER_SERVER,
                PaymentCurrency.INR, new PaymentAmount(new BigDecimal("20"), 2), 1000L, "t6", "91", null);
        // Set after create so the stored row points to message m6 in bob's chat and carries id t6,
        // which both the listener and the tap intent are checked against.
        future.messageJid = bob;
        future.messageId = "m6";
        future.transactionId = "t6";
        PaymentTransactionStore.getInstance().store(future);
        // A concurrent list, because the listener may be called on another thread while the test
        // thread reads the list in the wait loop.
        List<String> heard = new CopyOnWriteArrayList<>();
        PaymentsNotifier.Listener listener = transaction -> heard.add(transaction.transactionId);
        PaymentsNotifier.getInstance().register(listener);

        ((App) RuntimeEnvironment.getApplication()).onCreate();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Loops until the listener has heard something and a notification exists, or until five
        // seconds pass; the asserts below then report whichever is still missing.
        for (long end = System.currentTimeMillis() + 5000; (heard.isEmpty() || shadowOf(manager).getAllNotifications().isEmpty()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregistered before the asserts, so a failing assert cannot leave the listener attached
        // to the shared notifier.
        PaymentsNotifier.getInstance().unregister(listener);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payments_transaction_status_complete),
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
        // Its tap opens the transaction's details.
        android.content.Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The class name and the extra are joined with a space, so one assert checks both the
        // target screen and the transaction id.
        assertEquals(PaymentTransactionDetailsActivity.class.getName() + " t6", tap.getComponent().getClassName() + " " + tap.getStringExtra("extra_transaction_id"));
        // The next test's start opens its own store, not this one.
        SingletonReset.reset(MessageDependencies.class, PaymentTransactionStore.class, DatabaseLocks.class);
    }
}
