/*
 * Runs the final delete-account step. The number form leads to confirmDeleteAccount, which shows
 * either the mismatch dialog or the last warning, and only that warning's positive button calls
 * deleteAccount. The request carries the reason and comments that DeleteAccountFeedback hands on
 * as intent extras. The reply callback marks the session logged out and reports success or failure
 * as a message dialog.
 */
package com.NorviLin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.NorviLin.protocol.ResponseCallback;
import com.NorviLin.registration.PhoneNumbers;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The last step: the own number typed again must match the account's (else dialog 2), then
 * dialog 3 asks once more and the server is asked to remove the account (&lt;iq set
 * xmlns="w:account"&gt;&lt;remove reason [comments]/&gt;); once it has, the session ends.
 */
public class DeleteAccountConfirmation extends DialogToastActivity {
    private EditText countryCode;
    private EditText phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_delete_account);
        // The returned fields are taken as country code first and number second.
        EditText[] fields = PhoneNumbers.showNumberForm(this, R.string.delete_account_instructions, R.string.settings_delete_account,
                new DeleteAccountConfirmationClickListener(this));
        countryCode = fields[0];
        phoneNumber = fields[1];
    }

    void confirmDeleteAccount() {
        Me me = AppConfig2.getInstance().me;
        // Non-digits are stripped before comparing, so "+1" and "1" give the same country code.
        String cc = countryCode.getText().toString().replaceAll("\\D", "");
        String number = phoneNumber.getText().toString().replaceAll("\\D", "");
        // The typed number only has to end with the stored number's digits, so a typed leading
        // zero or prefix still matches. No account, a different country code or an empty number
        // field fails.
        if (me == null || !me.cc.equals(cc) || !number.endsWith(me.number.replaceAll("\\D", "")) || number.isEmpty()) {
            Log.i("delete-account-confirmation/mismatch");
            ActivityDialogs.showDialog(this, 2);
            return;
        }
        ActivityDialogs.showDialog(this, 3);
    }

    private void deleteAccount() {
        List<Attribute> attributes = new ArrayList<>();
        // The reason is -1 when the intent has no deleteReason extra.
        attributes.add(new Attribute("reason", String.valueOf(getIntent().getIntExtra("deleteReason", -1))));
        String comments = getIntent().getStringExtra("additionalComments");
        // Comments are sent only when the extra exists. The direct path from DeleteAccountFeedback
        // always sets it, so an empty text still goes out as an empty attribute.
        if (comments != null) {
            attributes.add(new Attribute("comments", comments));
        }
        MessageChannel channel = MessageChannel.getInstance();
        try {
            channel.sendIq(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "set"), new Attribute("xmlns", "w:account")},
                    new ProtocolNode[]{new ProtocolNode("remove", attributes.toArray(new Attribute[0]))}), new ResponseCallback() {
                @Override
                public void onSuccess(ProtocolNode node, String id) {
                    Log.i("delete-account-confirmation/removed");
                    // The session is marked logged out on the callback's own thread; only the
                    // message is moved to the UI thread.
                    ConnectionSession.getInstance().setLoggedOut(true);
                    runOnUiThread(() -> showMessage(R.string.delete_account_done));
                }

                @Override
                public void onError(int code) {
                    Log.w("delete-account-confirmation/error " + code);
                    runOnUiThread(() -> showMessage(R.string.delete_account_failed));
                }
            });
        } catch (MessageChannel.DuplicateIdException e) {
            // The id comes fresh from nextId; if the channel still reports it as a duplicate, the
            // failure is rethrown unchecked rather than swallowed.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 2 and 3 are the ones confirmDeleteAccount shows; any other id falls through to the
        // base class.
        if (id == 2) {
            return new AlertDialog.Builder(this).setMessage(R.string.delete_account_mismatch)
                    .setPositiveButton(R.string.ok, new DeleteAccountConfirmationPositiveListener(this)).create();
        }
        if (id == 3) {
            return new AlertDialog.Builder(this).setMessage(R.string.delete_account_warning)
                    .setPositiveButton(R.string.settings_delete_account, (dialog, which) -> deleteAccount())
                    .setNegativeButton(R.string.cancel, new DeleteAccountConfirmationNegativeListener(this)).create();
        }
        return super.onCreateDialog(id);
    }
}
