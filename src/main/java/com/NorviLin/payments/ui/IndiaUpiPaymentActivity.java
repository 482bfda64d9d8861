/*
 * Drives one UPI payment through the PaymentStep values. onCreate resolves the payee, wires the
 * amount field and the pay and decline buttons, then picks the starting step from whether payments
 * are on, the payee's country is supported and any method is stored. Every edit re-runs
 * updatePayButton, which parses the text into amount and allows paying only in ENTER_AMOUNT. Pay
 * moves to CONFIRM and shows dialog 13, whose buttons lead to AUTHORIZE or back to entry. Dialog
 * buttons return through package-private callbacks via small listener classes, and declining sends
 * a network request whose callbacks hop back to the UI thread.
 */
package com.NorviLin.payments.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.NorviLin.ActivityDialogs;
import com.NorviLin.AppConfig;
import com.NorviLin.BaseActivity;
import com.NorviLin.R;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.PaymentError;
import com.NorviLin.payments.PaymentNetwork;
import com.NorviLin.payments.PaymentResponse;
import com.NorviLin.payments.PaymentsActionManager;
import com.NorviLin.payments.PaymentsManager;
import com.lanvedor.util.Log;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Sends money over UPI to the chat in extra_jid (in a group, to extra_receiver_jid), or pays the
 * incoming request extra_transaction_id, which can also be declined here. Without a linked bank
 * account it prompts to link one; the UPI PIN step needs the country payment provider, and without
 * one the payment stops there with a notice.
 * Dialogs: 10 payments off, 11 payee can't receive, 13 confirm, 15 decline failed.
 */
public class IndiaUpiPaymentActivity extends BaseActivity {
    /**
     * The step decides whether the pay button may be enabled and whether back asks before leaving;
     * it stays null when dialog 10 or 11 blocks the start.
     */
    public enum PaymentStep {
        LINK_ACCOUNT, ENTER_AMOUNT, CONFIRM, AUTHORIZE
    }

    private PaymentStep step;
    private String payeeJid;
    /**
     * Id of the incoming request being paid or declined; null for a plain send, which hides the
     * decline button.
     */
    private String requestId;
    private EditText amountView;
    private TextView errorView;
    private Button payButton;
    /**
     * Last valid parsed amount, or null. Dialog 13 formats it when built, which works because pay
     * is only enabled while it is set.
     */
    private BigDecimal amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jid = getIntent().getStringExtra("extra_jid");
        if (TextUtils.isEmpty(jid)) {
            Log.w("PAY: IndiaUpiPaymentActivity no jid");
            finish();
            return;
        }
        String receiver = getIntent().getStringExtra("extra_receiver_jid");
        // In a group the chat jid names the group, so the receiver extra wins as payee; in a
        // one-to-one chat the chat itself is paid.
        this.payeeJid = receiver != null ? receiver : jid;
        this.requestId = getIntent().getStringExtra("extra_transaction_id");
        setContentView(R.layout.india_upi_payment);
        ((TextView) findViewById(R.id.contact_name)).setText(
                getString(R.string.payments_send_payment_contact_description, JidUtils.getUser(JidResolver.getInstance().resolve(this.payeeJid))));
        this.amountView = (EditText) findViewById(R.id.send_amount);
        this.errorView = (TextView) findViewById(R.id.send_payment_error);
        this.payButton = (Button) findViewById(R.id.send_payment);
        this.payButton.setOnClickListener(v -> {
            // The step moves before the dialog shows, so any later updatePayButton keeps the
            // button disabled while confirming.
            this.step = PaymentStep.CONFIRM;
            ActivityDialogs.showDialog(this, 13);
        });
        View decline = findViewById(R.id.payment_request_decline);
        decline.setVisibility(this.requestId != null ? View.VISIBLE : View.GONE);
        decline.setOnClickListener(v -> new AlertDialog.Builder(this).setMessage(R.string.upi_decline_request_ask)
                .setPositiveButton(R.string.payment_request_decline, new IndiaUpiPaymentDeclineClickListener(this))
                .setNegativeButton(R.string.cancel, new IndiaUpiPaymentDismissClickListener(this))
                .show());
        // Re-validates on every edit, so the label, the enabled state and amount always follow the
        // current text.
        this.amountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePayButton();
            }
        });

        PaymentsManager paymentsManager = PaymentsManager.getInstance();
        // Checks run in order and the first failure wins: payments off shows dialog 10, an
        // unsupported payee country dialog 11, and no stored methods the linking prompt; only when
        // all pass does entry start.
        if (!paymentsManager.isPaymentsEnabled()) {
            ActivityDialogs.showDialog(this, 10);
        } else if (!paymentsManager.isCountrySupported(this.payeeJid)) {
            ActivityDialogs.showDialog(this, 11);
        } else if (paymentsManager.getMethodStore().getMethods().isEmpty()) {
            Log.i("PAY: IndiaUpiPaymentActivity no linked bank account");
            this.step = PaymentStep.LINK_ACCOUNT;
            // Not cancelable, so back or an outside tap cannot close it; one of its two buttons
            // must be chosen.
            new AlertDialog.Builder(this).setMessage(R.string.upi_link_bank_account_prompt)
                    .setCancelable(false)
                    .setPositiveButton(R.string.upi_link_bank_account, new IndiaUpiPaymentDialogPositiveListener(this))
                    .setNegativeButton(R.string.cancel, new IndiaUpiPaymentCancelClickListener(this))
                    .show();
        } else {
            this.step = PaymentStep.ENTER_AMOUNT;
        }
        // Sets the starting button state from the current text and the chosen step; with an empty
        // field the button is off and shows the plain pay label.
        updatePayButton();
    }

    /** A valid amount is above zero, has at most two decimals and stays within the UPI transaction limit. */
    private void updatePayButton() {
        // Reset first so any path that fails validation leaves amount null and no stale error on
        // screen.
        this.amount = null;
        this.errorView.setText(null);
        String text = this.amountView.getText().toString();
        String symbol = PaymentsManager.getInstance().getCountryConfig().getCurrency().getSymbol(Locale.getDefault());
        // Accepts a non-zero-led integer with up to two decimals or 0 with a dot: "12", "12.5",
        // "12." and "0.05" match; "0", "012", ".5" and "12.345" do not.
        if (text.matches("[1-9]\\d*([.]\\d{0,2})?|0[.]\\d{0,2}")) {
            // A trailing dot as in "12." becomes "12.0", so the value keeps scale 1 and the label
            // later shows "12.0".
            BigDecimal value = new BigDecimal(text.endsWith(".") ? text + "0" : text);
            BigDecimal limit = BigDecimal.valueOf(AppConfig.paymentsUpiTransactionLimit);
            // Only a value above the limit is rejected, so an amount exactly at the limit is
            // accepted.
            if (value.compareTo(limit) > 0) {
                this.errorView.setText(getString(R.string.payments_send_payment_max_amount, symbol + limit));
            } else if (value.signum() > 0) {
                this.amount = value;
            }
        }
        // Needs both a valid amount and ENTER_AMOUNT, so linking, confirming, authorizing or a
        // blocked start keep the button off.
        this.payButton.setEnabled(this.amount != null && this.step == PaymentStep.ENTER_AMOUNT);
        // toPlainString keeps the typed scale: "12.50" shows as 12.50 and "7" as 7, after the
        // currency symbol.
        this.payButton.setText(this.amount != null ? getString(R.string.upi_pay_amount, symbol + this.amount.toPlainString()) : getString(R.string.upi_pay));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case 10:
                return builder.setMessage(R.string.upi_payments_unavailable)
                        .setPositiveButton(R.string.ok, new IndiaUpiPaymentOkClickListener(this))
                        .setOnCancelListener(new IndiaUpiPaymentCancelDialog10Listener(this)).create();
            case 11:
                return builder.setMessage(R.string.contact_cant_receive_payments)
                        .setPositiveButton(R.string.ok, new IndiaUpiPaymentOkClickListener(this))
                        .setOnCancelListener(new IndiaUpiPaymentCancelDialog11Listener(this)).create();
            case 13:
                String symbol = PaymentsManager.getInstance().getCountryConfig().getCurrency().getSymbol(Locale.getDefault());
                return builder.setMessage(getString(R.string.upi_confirm_payment, symbol + this.amount.toPlainString(),
                                JidUtils.getUser(JidResolver.getInstance().resolve(this.payeeJid))))
                        .setPositiveButton(R.string.upi_continue, new IndiaUpiPaymentContinueClickListener(this))
                        .setNegativeButton(R.string.upi_edit_amount, new IndiaUpiPaymentEditClickListener(this))
                        .setOnCancelListener(new IndiaUpiPaymentCancelDialog13Listener(this)).create();
            case 15:
                return builder.setMessage(R.string.upi_decline_failed)
                        .setPositiveButton(R.string.retry, new IndiaUpiPaymentRetryClickListener(this))
                        .setNegativeButton(R.string.cancel, new IndiaUpiPaymentFinishClickListener(this))
                        .setOnCancelListener(new IndiaUpiPaymentCancelDialog15Listener(this)).create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks only when text has been typed during ENTER_AMOUNT; an empty field or any other step
        // leaves at once.
        if (this.step == PaymentStep.ENTER_AMOUNT && this.amountView.length() > 0) {
            new AlertDialog.Builder(this).setMessage(R.string.upi_cancel_payment_ask)
                    .setPositiveButton(R.string.upi_cancel_payment, new IndiaUpiPaymentCancelClickListener(this))
                    .setNegativeButton(R.string.upi_keep_editing, new IndiaUpiPaymentDialogDismissListener(this))
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /** Paying goes on with the UPI PIN, which the country payment provider collects. */
    final void onContinueClicked() {
        ActivityDialogs.removeDialog(this, 13);
        // AUTHORIZE keeps the pay button off while the PIN step is pending.
        this.step = PaymentStep.AUTHORIZE;
        if (PaymentsManager.getInstance().getAccountHelper().getCountryAccountHelper() == null) {
            Log.w("PAY: IndiaUpiPaymentActivity no payment provider for the UPI PIN");
            // Non-cancelable, so its OK button is the only way past the notice.
            new AlertDialog.Builder(this).setMessage(R.string.upi_pin_unavailable)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new IndiaUpiPaymentAcknowledgeClickListener(this))
                    .show();
        }
    }

    /**
     * Returns to entry with the typed amount kept; updatePayButton re-enables the button because
     * the step is ENTER_AMOUNT again.
     */
    final void onAcknowledgeClicked() {
        this.step = PaymentStep.ENTER_AMOUNT;
        updatePayButton();
    }

    /**
     * Same return as acknowledge, but it also drops dialog 13 and puts focus back in the amount
     * field.
     */
    final void onEditClicked() {
        ActivityDialogs.removeDialog(this, 13);
        this.step = PaymentStep.ENTER_AMOUNT;
        this.amountView.requestFocus();
        updatePayButton();
    }

    final void onOkClicked() {
        finish();
    }

    final void onCancelPaymentClicked() {
        Log.i("PAY: IndiaUpiPaymentActivity payment canceled");
        finish();
    }

    final void onFinishClicked() {
        // Dialog 15 is dropped before leaving.
        ActivityDialogs.removeDialog(this, 15);
        finish();
    }

    final void onRetryClicked() {
        // Removed before resending so a second failure shows the dialog fresh; the request id
        // stays the same.
        ActivityDialogs.removeDialog(this, 15);
        onDeclineClicked();
    }

    final void onDeclineClicked() {
        Log.i("PAY: IndiaUpiPaymentActivity decline " + this.requestId);
        // Callbacks may arrive off the UI thread, so finishing and showing dialog 15 go through
        // runOnUiThread; onError feeds onFailure so both error kinds end at the same dialog.
        PaymentsActionManager.getInstance().sendRequestDecline(this.requestId, new PaymentNetwork.Callback() {
            @Override
            public void onResponse(PaymentResponse response) {
                runOnUiThread(IndiaUpiPaymentActivity.this::finish);
            }

            @Override
            public void onError(PaymentError error) {
                onFailure(error);
            }

            @Override
            public void onFailure(PaymentError error) {
                Log.w("PAY: IndiaUpiPaymentActivity decline failed " + error);
                runOnUiThread(() -> ActivityDialogs.showDialog(IndiaUpiPaymentActivity.this, 15));
            }
        });
    }

    final void onDismissClicked(DialogInterface dialog) {
        dialog.dismiss();
    }

    final void onDialogDismissClicked(DialogInterface dialog) {
        onDismissClicked(dialog);
    }

    /** From the bank-linking prompt: set up the account through the launcher, which comes back here once linked. */
    final void onDialogPositiveClicked(DialogInterface dialog) {
        dialog.dismiss();
        // putExtras(getIntent()) copies every extra, so the jid, receiver and request id reach the
        // launcher and, through its own copy, this screen again.
        startActivity(new Intent(this, IndiaUpiPaymentLauncherActivity.class).putExtras(getIntent()));
        finish();
    }
}
