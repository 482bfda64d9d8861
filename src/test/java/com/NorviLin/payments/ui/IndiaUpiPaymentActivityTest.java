/*
 * Opens the UPI payment screen for an account with country code 91 and p2pPay on, after
 * PaymentMethodStore is reset. A prompt to link a bank account must be showing and the send button
 * disabled. Accepting the prompt must start IndiaUpiPaymentLauncherActivity and finish the screen.
 * tearDown turns p2pPay off because it is a static flag seen by other tests.
 */
package com.NorviLin.payments.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.NorviLin.AppConfig;
import com.NorviLin.R;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.data.payments.PaymentMethodStore;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.payments.PaymentPreferences;
import com.NorviLin.payments.PaymentsCountryManager;
import com.NorviLin.payments.PaymentsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IndiaUpiPaymentActivityTest {
    @After
    public void tearDown() {
        AppConfig.p2pPay = false;
    }

    @Test
    public void payingWithoutALinkedBankAccountPromptsToLinkOne() throws Exception {
        // AbTestConfig is reset too, so only the cc and ph written next are present when the
        // screen starts.
        SingletonReset.reset(PaymentsManager.class, PaymentMethodStore.class, PaymentTransactionStore.class, PaymentPreferences.class,
                PaymentsCountryManager.class, AbTestConfig.class);
        AbTestConfig.getInstance().edit().putString("cc", "91").putString("ph", "9876500001").commit();
        AppConfig.p2pPay = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndiaUpiPaymentActivity.class)
                .putExtra("extra_jid", "919876500002@s.whatsapp.net");
        // setup takes the activity through create, start and resume, so the prompt is expected to
        // be showing by the time it returns.
        IndiaUpiPaymentActivity screen = Robolectric.buildActivity(IndiaUpiPaymentActivity.class, intent).setup().get();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(screen.getString(R.string.upi_link_bank_account_prompt),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.findViewById(R.id.send_payment).isEnabled());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IndiaUpiPaymentLauncherActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
