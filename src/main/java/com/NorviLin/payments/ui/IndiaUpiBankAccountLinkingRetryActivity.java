/*
 * Reads the account from the intent, shows a failure message naming its bank and wires the retry
 * button with that account. Each retry counts an attempt for the log. When no country account
 * helper exists, the retry replaces the message with one saying no provider is available.
 */
package com.NorviLin.payments.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.NorviLin.BaseActivity;
import com.NorviLin.R;
import com.NorviLin.payments.BankAccount;
import com.NorviLin.payments.PaymentsManager;
import com.lanvedor.util.Log;

/**
 * Shown when linking a bank account failed: names the account and offers to link it again. The
 * link itself needs the country payment provider, so each try without one fails again.
 */
public class IndiaUpiBankAccountLinkingRetryActivity extends BaseActivity {
    private TextView errorView;
    /**
     * Counts retries for this instance only; it is not saved, so it starts at zero whenever the
     * activity is created and only feeds the log line.
     */
    private int attempts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BankAccount account = (BankAccount) getIntent().getSerializableExtra("extra_bank_account");
        // Unlike the confirm screen, a missing account finishes without logging.
        if (account == null) {
            finish();
            return;
        }
        setContentView(R.layout.india_upi_bank_account_linking_retry);
        this.errorView = (TextView) findViewById(R.id.linking_error);
        this.errorView.setText(getString(R.string.upi_bank_linking_failed, account.bankName));
        findViewById(R.id.retry_linking).setOnClickListener(new IndiaUpiBankLinkingRetryClickListener(this, account));
    }

    final void retryLinking(BankAccount account) {
        this.attempts++;
        Log.i("PAY: IndiaUpiBankAccountLinkingRetryActivity retry " + account.bankName + " attempt " + this.attempts);
        if (PaymentsManager.getInstance().getAccountHelper().getCountryAccountHelper() == null) {
            this.errorView.setText(getString(R.string.upi_bank_linking_no_provider, account.bankName));
        }
    }
}
