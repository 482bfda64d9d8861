/*
 * Shows the bank account passed in the intent and a confirm button. On confirm it checks for a
 * country account helper; when there is none, it hands the same account to the retry screen under
 * the same extra key and closes itself. The account field is set in onCreate before the button is
 * wired, so the confirm path can read it.
 */
package com.NorviLin.payments.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.NorviLin.BaseActivity;
import com.NorviLin.R;
import com.NorviLin.payments.BankAccount;
import com.NorviLin.payments.PaymentsManager;
import com.lanvedor.util.Log;

/**
 * Asks to link the bank account in extra_bank_account for UPI payments. Linking is done by the
 * country payment provider; without one the linking fails and the retry screen is shown.
 */
public class IndiaUpiBankAccountLinkingConfirmationActivity extends BaseActivity {
    private BankAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.account = (BankAccount) getIntent().getSerializableExtra("extra_bank_account");
        // The screen cannot work without an account, so a missing or null extra logs and finishes
        // before any layout is set.
        if (this.account == null) {
            Log.w("PAY: IndiaUpiBankAccountLinkingConfirmationActivity no bank account");
            finish();
            return;
        }
        setContentView(R.layout.india_upi_bank_account_linking_confirmation);
        ((TextView) findViewById(R.id.bank_account_name)).setText(
                getString(R.string.upi_bank_account_name, this.account.bankName, this.account.accountSuffix));
        findViewById(R.id.confirm_linking).setOnClickListener(new BankLinkingConfirmationClickListener(this));
    }

    final void onConfirmClicked() {
        Log.i("PAY: IndiaUpiBankAccountLinkingConfirmationActivity link " + this.account.bankName);
        if (PaymentsManager.getInstance().getAccountHelper().getCountryAccountHelper() == null) {
            Intent intent = new Intent(this, IndiaUpiBankAccountLinkingRetryActivity.class);
            // The retry screen reads the account under this same key and finishes at once if it is
            // missing.
            intent.putExtra("extra_bank_account", this.account);
            startActivity(intent);
            finish();
        }
    }
}
