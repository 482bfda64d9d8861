/*
 * A screen where the user enters a new country code and number. onCreate builds the form with
 * PhoneNumbers.showNumberForm and keeps its two fields; Done calls changeNumber. That method
 * strips non-digits and compares the result with the current jid; if it differs, it hands the old
 * jid, code and number to ChangeNumberManager. Both callbacks post their UI work through
 * runOnUiThread, so they may be called from any thread.
 */
package com.NorviLin.registration;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.NorviLin.AppConfig2;
import com.NorviLin.ChangeNumberManager;
import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.gb.atnfas.GB;

/**
 * The new number's entry (country code and number): the same number as the account's is refused;
 * else ChangeNumberManager moves the account, and once the server has, the app starts again with it.
 */
public class ChangeNumber extends DialogToastActivity {
    private EditText countryCode;
    private EditText phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.change_number_title);
        EditText[] fields = PhoneNumbers.showNumberForm(this, R.string.change_number_your_new_phone_number, R.string.done, v -> changeNumber());
        countryCode = fields[0];
        phoneNumber = fields[1];
    }

    private void changeNumber() {
        // Example: code "+1" and number "(555) 010-9999" become "1" and "5550109999".
        String cc = countryCode.getText().toString().replaceAll("\\D", "");
        String number = phoneNumber.getText().toString().replaceAll("\\D", "");
        String oldJid = AppConfig2.getInstance().getMeJid().raw;
        // Compares full jid text after stripping, so the same digits typed with spaces or a plus
        // sign are still caught.
        if (oldJid.equals(cc + number + "@" + com.NorviLin.jid.JidUtils.USER_SERVER)) {
            showMessage(R.string.change_number_same_number);
            return;
        }
        ChangeNumberManager.getInstance().changeNumber(oldJid, cc, number, new ResponseCallback() {
            @Override
            public void onSuccess(ProtocolNode node, String id) {
                // The success dialog cannot be cancelled, so OK, which restarts the app, is the
                // only way on.
                runOnUiThread(() -> new AlertDialog.Builder(ChangeNumber.this).setMessage(R.string.change_number_success).setCancelable(false)
                        .setPositiveButton(R.string.ok, (dialog, which) -> GB.Restart()).show());
            }

            @Override
            public void onError(int code) {
                // Any error code gets the same generic message, and the form stays open for
                // another try.
                runOnUiThread(() -> showMessage(R.string.change_number_generic_fail_message));
            }
        });
    }
}
