/*
 * Builds the first delete-account screen in code: a padded vertical layout holding the warning
 * text and a button that opens DeleteAccountFeedback, the next step.
 */
package com.NorviLin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Deleting the account: the warning of what is lost, then the feedback step. */
public class DeleteAccountActivity extends DialogToastActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_delete_account);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Turns 16 density-independent pixels into real pixels, e.g. 32 at density 2.0; the cast
        // drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView warning = new TextView(this);
        warning.setText(R.string.delete_account_warning);
        layout.addView(warning);
        Button next = new Button(this);
        next.setText(R.string.settings_delete_account);
        // Only opens the feedback step; this screen stays on the back stack beneath it.
        next.setOnClickListener(view -> startActivity(new Intent(this, DeleteAccountFeedback.class)));
        layout.addView(next);
        setContentView(layout);
    }
}
