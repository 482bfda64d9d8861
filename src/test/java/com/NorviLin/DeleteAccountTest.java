/*
 * Drives account deletion end to end against a local ChatServer. The app logs in, then goes from
 * Settings, Account through the warning, feedback and confirmation screens, each built from the
 * intent the previous screen started, and accepts the final dialog. The test passes when the
 * dialog shows the done text and a later login is refused. The finally block always disconnects
 * and closes the server, even when an assert fails.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.testserver.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    /** Settings, Account, Delete account: warning, feedback, the number typed again, and the server removes the account. */
    @Test
    public void accountIsDeletedOnTheServer() throws Exception {
        SingletonReset.resetConnectedApp();
        // The confirmation screen is later filled with "1" and "555 010 0001", which must match
        // this stored country code and number; the test expects the spaced form to be accepted.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        try {
            assertTrue(MessagingClient.getInstance().login());
            SettingsAccount account = Robolectric.buildActivity(SettingsAccount.class).setup().get();
            account.findPreference("delete_account").getOnPreferenceClickListener().onPreferenceClick(null);
            // Each screen is built from the intent its predecessor started; getNextStartedActivity
            // returns null when the click opened nothing, and the build then fails here.
            DeleteAccountActivity warning = Robolectric.buildActivity(DeleteAccountActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
            // Child indexes are positions inside the layout root returned by content, so
            // reordering a screen's layout changes which view gets clicked.
            content(warning).getChildAt(1).performClick();
            DeleteAccountFeedback feedback = Robolectric.buildActivity(DeleteAccountFeedback.class, shadowOf(warning).getNextStartedActivity()).setup().get();
            content(feedback).getChildAt(2).performClick();
            DeleteAccountConfirmation confirmation = Robolectric.buildActivity(DeleteAccountConfirmation.class, shadowOf(feedback).getNextStartedActivity()).setup().get();
            ((EditText) content(confirmation).getChildAt(1)).setText("1");
            ((EditText) content(confirmation).getChildAt(2)).setText("555 010 0001");
            content(confirmation).getChildAt(3).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            String done = confirmation.getString(R.string.delete_account_done);
            // Polls up to 500 times 10 ms apart, about five seconds, idling the main looper on
            // each pass so that posted work can update the dialog.
            for (int i = 0; i < 500 && !done.equals(messageText()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(done, messageText());
            MessagingClient.getInstance().disconnect();
            // After a disconnect, a second login must fail, which shows the server no longer holds
            // the account.
            assertFalse(MessagingClient.getInstance().login());
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

    /**
     * Returns the root each activity set as its layout: the first child of the
     * android.R.id.content frame.
     */
    private static ViewGroup content(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String messageText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null when no dialog has been shown yet or it has no message view, so the polling
        // loop's equals test stays false instead of throwing.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
