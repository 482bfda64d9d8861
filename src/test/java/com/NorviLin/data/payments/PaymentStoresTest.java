/*
 * Robolectric tests for the payment stores reached through the PaymentsManager singleton. Each
 * test resets the singletons and sets a Mexican country configuration, so method syncs and
 * transaction saves start from empty stores. Method syncs run on the transaction store and report
 * back through a completion callback. Transaction saves run as tasks on that store's executor and
 * are awaited with a timeout. The tests then read the results back from the method store and the
 * transaction rows.
 */
package com.NorviLin.data.payments;

import com.NorviLin.jid.JidUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.NorviLin.SingletonReset;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.payments.PaymentPreferences;
import com.NorviLin.payments.PaymentsCountryManager;
import com.NorviLin.payments.PaymentsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PaymentStoresTest {
    private PaymentsManager payments;

    @Before
    public void setUp() throws Exception {
        // Clears every singleton the stores depend on, so methods, transactions, preferences and
        // A/B values from an earlier test can't leak into this one.
        SingletonReset.reset(PaymentsManager.class, PaymentMethodStore.class, PaymentTransactionStore.class, PaymentPreferences.class,
                PaymentsCountryManager.class, AbTestConfig.class, DatabaseLocks.class);
        // Mexico: a balance account pays first, a card (type 2) the rest; a bank account (type 1) never.
        AbTestConfig.getInstance().edit().putString("cc", "52").putString("ph", "5512345678").commit();
        payments = PaymentsManager.getInstance();
    }

    /**
     * Blocks until the sync callback fires and fails the test if that takes more than five
     * seconds, so the assertions never run before the sync has finished.
     */
    private void sync(PaymentMethod... methods) throws InterruptedException {
        CountDownLatch synced = new CountDownLatch(1);
        payments.getTransactionStore().syncMethods(Arrays.asList(methods), synced::countDown);
        assertTrue(synced.await(5, TimeUnit.SECONDS));
    }

    private static BalancePaymentMethod balance(String value) {
        // Every balance built here has the credential id bal-1 and an amount with two decimals, so
        // a later sync refers to the same entry as an earlier one.
        return new BalancePaymentMethod("bal-1", null, new PaymentAmount(new BigDecimal(value), 2));
    }

    @Test
    public void syncedMethodsPayByTheCountrysTypes() throws Exception {
        sync(new PaymentMethod(1, "bank-1", null), new PaymentMethod(2, "card-1", null), balance("30.00"));
        sync(balance("12.50"));
        PaymentMethodStore store = payments.getMethodStore();
        // The second sync sent only the balance, yet three methods remain and the primary shows
        // 12.50. A partial sync therefore updates the matching entry by credential and doesn't
        // replace the whole list.
        assertEquals(3, store.getMethods().size());
        assertEquals("12.50", ((BalancePaymentMethod) store.getPrimaryMethod()).balance.toString());
        // The card, not the bank account, is secondary, which matches the configured order:
        // balance first, then type 2.
        assertEquals("card-1", store.getSecondaryMethod().getCredentialId());

        // An answer about one method must name it, and every method a credential.
        PaymentMethod card = new PaymentMethod(2, "card-1", null);
        assertTrue(PaymentMethodStore.validate(Collections.singletonList(card), card));
        // card-2 fails because only card-1 is listed. The third call names no method at all, so it
        // fails on the empty credential id alone.
        assertFalse(PaymentMethodStore.validate(Collections.singletonList(card), new PaymentMethod(2, "card-2", null)));
        assertFalse(PaymentMethodStore.validate(Collections.singletonList(new PaymentMethod(2, "", null)), null));

        // A SyncMethodsTask built with no methods is run directly on the store's executor and
        // awaited through get. Afterwards the method store is empty and has no primary method.
        SyncMethodsTask noMethods = new SyncMethodsTask(payments.getTransactionStore());
        payments.getTransactionStore().executor.execute(noMethods);
        noMethods.get(5, TimeUnit.SECONDS);
        assertTrue(store.getMethods().isEmpty());
        assertNull(store.getPrimaryMethod());
    }

    @Test
    public void listedTransactionsUpdateStoredRowsByServerId() throws Exception {
        // Rows are written and read through this store, while listed transactions are saved
        // through the transaction store's executor. Both must see the same rows for the lookups at
        // the end to pass.
        PaymentTransactionStore rows = payments.getSettingsStore();
        PaymentTransaction sent = PaymentTransaction.createPayment("5511@" + JidUtils.USER_SERVER, "5522@" + JidUtils.USER_SERVER, PaymentCurrency.MXN,
                new PaymentAmount(new BigDecimal("20"), 2), "52");
        sent.messageJid = "5522@" + JidUtils.USER_SERVER;
        sent.messageFromMe = true;
        sent.messageId = "msg-1";
        sent.transactionId = "t1";
        sent.status = 12;
        rows.store(sent);

        // Listed transactions carry only a type, status, currency, timestamp and server id. t1
        // matches the stored row; t2 has no row yet.
        PaymentTransaction listed = PaymentTransaction.create(1, 106, null, null, PaymentCurrency.MXN, null, 2000L, null, "52", null);
        listed.transactionId = "t1";
        PaymentTransaction unknown = PaymentTransaction.create(100, 405, null, null, PaymentCurrency.MXN, null, 3000L, null, "52", null);
        unknown.transactionId = "t2";
        TransactionRepository repository = payments.getTransactionStore();
        SaveTransactionsTask save = new SaveTransactionsTask(repository, Arrays.asList(listed, unknown));
        repository.executor.execute(save);
        save.get(5, TimeUnit.SECONDS);

        // t1 takes status 106 from the listing but keeps its message id and its amount of 20.00,
        // so a save updates the matching row rather than overwriting it. t2 was unknown, so it is
        // added with status 405.
        PaymentTransaction stored = rows.getTransaction(null, "t1");
        assertEquals(106, stored.status);
        assertEquals("msg-1 20.00", stored.messageId + " " + stored.amount);
        assertEquals(405, rows.getTransaction(null, "t2").status);
    }
}
