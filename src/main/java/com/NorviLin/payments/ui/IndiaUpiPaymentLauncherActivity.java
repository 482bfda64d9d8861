/*
 * Routes a pay request. With payments off it shows dialog 21 at once; with a stored payment method
 * it forwards all extras to IndiaUpiPaymentActivity and finishes. Otherwise it shows a terms check
 * box with enable and not-now buttons. Enable stays off until the box is checked, and
 * onToggleClicked rebinds the box's listener each time so it carries the opposite value. Enabling
 * without a country account helper shows dialog 21, which ends the screen.
 */
package com.NorviLin.payments.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.NorviLin.ActivityDialogs;
import com.NorviLin.BaseActivity;
import com.NorviLin.R;
import com.NorviLin.payments.PaymentsManager;
import com.lanvedor.util.Log;

/**
 * Entry to paying a contact: with a linked account it opens the payment screen with the same
 * extras; otherwise it offers to set up UPI payments once the terms are accepted. Setting up needs
 * the country payment provider; without one (or with payments off) dialog 21 ends the screen.
 */
public class IndiaUpiPaymentLauncherActivity extends BaseActivity {
    private CheckBox termsToggle;
    private View enableButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentsManager paymentsManager = PaymentsManager.getInstance();
        if (!paymentsManager.isPaymentsEnabled()) {
            Log.w("PAY: IndiaUpiPaymentLauncherActivity payments not enabled");
            ActivityDialogs.showDialog(this, 21);
            // Returns before any layout is set, so the dialog shows over an empty activity and the
            // view fields stay null.
            return;
        }
        // Any stored method counts as linked; extras are copied whole so the jid and receiver
        // reach the payment screen.
        if (!paymentsManager.getMethodStore().getMethods().isEmpty()) {
            startActivity(new Intent(this, IndiaUpiPaymentActivity.class).putExtras(getIntent()));
            finish();
            return;
        }
        setContentView(R.layout.india_upi_payment_launcher);
        this.termsToggle = (CheckBox) findViewById(R.id.upi_terms_toggle);
        this.enableButton = findViewById(R.id.upi_enable);
        // Starts unchecked and disabled, which also installs the first toggle listener carrying
        // true.
        onToggleClicked(false);
        this.enableButton.setOnClickListener(new IndiaUpiPaymentLauncherEnableClickListener(this, true));
        findViewById(R.id.upi_not_now).setOnClickListener(new IndiaUpiPaymentLauncherEnableClickListener(this, false));
    }

    /** Sets whether the terms are accepted; the next click on the box flips it back. */
    final void onToggleClicked(boolean enabled) {
        // setChecked overrides the box's own toggle, so the shown state always equals the value
        // passed. From false, a click passes true and checks the box; the next click passes false
        // again.
        this.termsToggle.setChecked(enabled);
        this.enableButton.setEnabled(enabled);
        this.termsToggle.setOnClickListener(new IndiaUpiPaymentLauncherToggleClickListener(this, !enabled));
    }

    /**
     * One method serves both buttons through the flag: false comes from not now and finishes,
     * while true needs the country account helper.
     */
    final void onEnableClicked(boolean enabled) {
        Log.i("PAY: IndiaUpiPaymentLauncherActivity enable " + enabled);
        if (!enabled) {
            finish();
        } else if (PaymentsManager.getInstance().getAccountHelper().getCountryAccountHelper() == null) {
            ActivityDialogs.showDialog(this, 21);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 21) {
            // Not cancelable, so back cannot skip past it; its OK button is the way out.
            return new AlertDialog.Builder(this).setMessage(R.string.upi_setup_unavailable)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new IndiaUpiPaymentLauncherFinishDialogListener(this))
                    .create();
        }
        return super.onCreateDialog(id);
    }
}
