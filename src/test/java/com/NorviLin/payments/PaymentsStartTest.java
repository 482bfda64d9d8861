/*
 * Exercises payment start-up and the payment screens for an account with country code 91 and
 * p2pPay on. setUp resets the payment singletons, stores the number, turns p2pPay on and clears
 * the shared PaymentNetwork requests. tearDown turns p2pPay off and unregisters
 * PaymentConnectivityManager from ChatConnectivity, so later tests do not receive its callbacks.
 * The tests check that a lost connection fails pending requests once the app has started, that
 * p2p_pay from the server turns payments on at login, and that declines reach a local ChatServer.
 * They also check that the phone id broadcast is answered.
 */
package com.NorviLin.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.NorviLin.App;
import com.NorviLin.AppConfig;
import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.data.payments.PaymentMethodStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.core.AppComponent;
import com.NorviLin.messaging.ChatConnectivity;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.jid.JidResolver;
import com.lanvedor.util.MessageKeys;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.ui.IndiaUpiPaymentActivity;
import com.NorviLin.payments.ui.PaymentTransactionDetailsActivity;
import com.NorviLin.protocol.Message2;
import com.NorviLin.testserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** An India account with the p2p_pay server prop. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsStartTest {
    @Before
    public void setUp() throws Exception {
        SingletonReset.resetConnectedApp(PaymentsManager.class, PaymentMethodStore.class, PaymentTransactionStore.class, PaymentPreferences.class,
                PaymentsCountryManager.class, PaymentConnectivityManager.class, PaymentsLifecycleManager.class, PaymentsActionManager.class);
        AbTestConfig.getInstance().edit().putString("cc", "91").putString("ph", "9876500001").commit();
        AppConfig.p2pPay = true;
        // requests belongs to the shared instance, so leftovers would change the error counts
        // asserted below.
        PaymentNetwork.instance.requests.clear();
    }

    @After
    public void tearDown() {
        AppConfig.p2pPay = false;
        ChatConnectivity.instance.unregister(PaymentConnectivityManager.getInstance());
    }

    @Test
    public void theStartInitialisesPaymentsSoALostConnectionFailsTheirRequests() {
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        List<PaymentError> errors = balanceRequest("r1");

        // Reporting the connection as lost should fail r1 once, through onFailure, with action
        // balance.
        ChatConnectivity.instance.notifyChanged(false);

        assertEquals(1, errors.size());
        assertEquals("balance", errors.get(0).action);
    }

    @Test
    public void p2pPayArrivingAtLoginStartsPaymentsInThisProcess() throws Exception {
        // p2pPay starts off here. Only the p2p_pay prop that the server sends at login can turn it
        // on.
        AppConfig.p2pPay = false;
        ChatServer server = new ChatServer(0);
        server.props.put("p2p_pay", "1");
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        List<PaymentError> errors;
        try {
            assertTrue(MessagingClient.getInstance().login());
            // Waits up to about five seconds, idling the main looper, for the server prop to flip
            // p2pPay.
            for (int i = 0; i < 500 && !AppConfig.p2pPay; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            errors = balanceRequest("r2");
        } finally {
            // The disconnect here comes before the size check, and it is what the test expects to
            // fail r2 through onFailure.
            MessagingClient.getInstance().disconnect();
            server.close();
        }
        assertEquals(1, errors.size());
    }

    @Test
    public void declinedRequestIsAnsweredByTheServer() throws Exception {
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        try {
            assertTrue(MessagingClient.getInstance().login());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndiaUpiPaymentActivity.class)
                    .putExtra("extra_jid", "919876500002@s.whatsapp.net").putExtra("extra_transaction_id", "t1");
            IndiaUpiPaymentActivity screen = Robolectric.buildActivity(IndiaUpiPaymentActivity.class, intent).setup().get();
            // Decline opens a confirmation dialog. Its positive button sends the decline, and the
            // screen is expected to finish once the server answers.
            screen.findViewById(R.id.payment_request_decline).performClick();
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Polls up to 500 rounds of 10 ms, idling the main looper so the answer posted back
            // can run.
            for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(screen.isFinishing());
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

    @Test
    public void declineOnTheDetailsScreenIsAnsweredAndMarksTheRequestRejected() throws Exception {
        SingletonReset.reset(TransactionActions.class, PaymentsMessageHandler.class, DatabaseLocks.class);
        String bob = "919876500002@" + JidUtils.USER_SERVER;
        // The stored request has amount 50 and transaction id t2. Its message jid and id are set
        // so that the details screen, opened by t2 and the message key req-2, finds it.
        PaymentTransaction request = PaymentTransaction.create(PaymentTransaction.TYPE_REQUEST_RECEIVED, 12, bob, "919876500001@" + JidUtils.USER_SERVER,
                PaymentCurrency.INR, new PaymentAmount(new BigDecimal("50"), 2), 1000L, "t2", "91", null);
        request.messageJid = bob;
        request.messageId = "req-2";
        request.transactionId = "t2";
        PaymentTransactionStore.getInstance().store(request);
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        try {
            assertTrue(MessagingClient.getInstance().login());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentTransactionDetailsActivity.class).putExtra("extra_transaction_id", "t2");
            MessageKeys.writeToIntent(intent, new Message2.MessageKey(JidResolver.getInstance().resolve(bob), false, "req-2"));
            PaymentTransactionDetailsActivity screen = Robolectric.buildActivity(PaymentTransactionDetailsActivity.class, intent).setup().get();
            // Idles until loadTask is cleared or 5 seconds pass, so the decline click acts on the
            // loaded transaction.
            for (long end = System.currentTimeMillis() + 5000; screen.loadTask != null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            screen.findViewById(R.id.payment_request_decline).performClick();

            // Waits until the stored transaction's status becomes 18 after the server's answer has
            // been handled.
            for (int i = 0; i < 500 && PaymentTransactionStore.getInstance().getTransaction("req-2", "t2").status != 18; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(18, PaymentTransactionStore.getInstance().getTransaction("req-2", "t2").status);
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

    @Test
    public void phoneIdBroadcastIsAnsweredByTheReceiverFoundThroughItsFilter() {
        Intent request = new Intent("com.facebook.GET_PHONE_ID");
        // The receiver is found through its manifest intent filter for this action, and the first
        // match must be PhoneIdRequestReceiver.
        assertEquals("com.NorviLin.phoneid.PhoneIdRequestReceiver",
                RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(request, 0).get(0).activityInfo.name);
        List<String> answers = new ArrayList<>();
        // In an ordered broadcast, the final receiver runs after PhoneIdRequestReceiver and reads
        // the phone_id that receiver put into the result extras. getResultExtras(true) creates
        // empty extras if none were set.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(request, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(getResultExtras(true).getString("phone_id"));
            }
        }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0) != null && !answers.get(0).isEmpty());
    }

    /** A balance request through the payment network; its failures are collected in the list returned. */
    private static List<PaymentError> balanceRequest(String id) {
        // The list is returned before any callback runs. It fills later, when the network fails
        // the request, which is why callers check it after the triggering event.
        List<PaymentError> errors = new ArrayList<>();
        PaymentNetwork.instance.addActionRequest(id, "balance", new PaymentNetwork.Callback() {
            @Override
            public void onResponse(PaymentResponse response) {
            }

            @Override
            public void onError(PaymentError error) {
            }

            @Override
            public void onFailure(PaymentError error) {
                errors.add(error);
            }
        });
        return errors;
    }
}
