/*
 * Walks from Home to Settings, Account, and the two-step verification screen against a local
 * ChatServer. On that screen it enables verification with a PIN and an email, changes the PIN, and
 * disables it. After each step it checks the record kept in server.twoFactor. A second test, with
 * no server, checks that a mismatched confirmation PIN is rejected. The helpers find the shown
 * view with a given string resource: click presses it and idles the looper, enter types into the
 * single edit field and presses Next, and await polls until a row shows, since server answers come
 * back asynchronously.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.testserver.ChatServer;
import com.NorviLin.twofactor.SettingsTwoFactorAuthActivity;
import com.NorviLin.twofactor.TwoFactorAuthManager;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorAuthTest {
    /**
     * The own jid formed from the cc and ph set below, and the key under which the server keeps
     * the PIN and email.
     */
    private static final String ME = "15550100001@s.whatsapp.net";

    /** Home, Settings, Account, Two-step verification: enabled with a PIN and an email, the PIN changed, then disabled, on the server. */
    @Test
    public void twoStepVerificationIsEnabledChangedAndDisabledOnTheServer() throws Exception {
        SingletonReset.resetConnectedApp(TwoFactorAuthManager.class);
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        // The server is closed in the finally block, after the client disconnects.
        ChatServer server = new ChatServer(0);
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        try {
            MessagingClient.getInstance().login();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The home button in the action bar opens Settings.
            shadowOf(home).clickMenuItem(android.R.id.home);
            Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
            click(settings, R.string.settings_account);
            SettingsAccount account = Robolectric.buildActivity(SettingsAccount.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            // Calls the preference's click listener directly, since preference rows are not
            // clicked here as views.
            account.findPreference("two_step_verification").getOnPreferenceClickListener().onPreferenceClick(null);
            SettingsTwoFactorAuthActivity screen = Robolectric.buildActivity(SettingsTwoFactorAuthActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
            // The enable row appears only once the screen has loaded the current state.
            await(screen, R.string.settings_two_factor_auth_enable);

            click(screen, R.string.settings_two_factor_auth_enable);
            // PIN, then its confirmation, then the email, then its confirmation; each enter call
            // is one step.
            enter(screen, "123456");
            enter(screen, "123456");
            enter(screen, "me@mail.example");
            enter(screen, "me@mail.example");
            await(screen, R.string.settings_two_factor_auth_change_code);
            // The server keeps {PIN, email} for the account.
            assertArrayEquals(new String[]{"123456", "me@mail.example"}, server.twoFactor.get(ME));

            click(screen, R.string.settings_two_factor_auth_change_code);
            enter(screen, "654321");
            enter(screen, "654321");
            await(screen, R.string.settings_two_factor_auth_change_code);
            // Changing the PIN keeps the email.
            assertArrayEquals(new String[]{"654321", "me@mail.example"}, server.twoFactor.get(ME));

            click(screen, R.string.settings_two_factor_auth_disable);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the confirmed disable, the screen shows the enable row again and the server
            // holds no record.
            await(screen, R.string.settings_two_factor_auth_enable);
            assertNull(server.twoFactor.get(ME));
        } finally {
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

    /** A confirmation PIN that differs from the first says so and asks for the PIN again. */
    @Test
    public void mismatchedConfirmationAsksForThePinAgain() throws Exception {
        // MessageChannel is reset because no server is used in this test.
        SingletonReset.reset(MessageChannel.class, TwoFactorAuthManager.class);
        SettingsTwoFactorAuthActivity screen = Robolectric.buildActivity(SettingsTwoFactorAuthActivity.class).setup().get();
        click(screen, R.string.settings_two_factor_auth_enable);
        enter(screen, "123456");
        enter(screen, "654321");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The mismatch error is shown in the latest dialog's message view.
        assertEquals(screen.getString(R.string.two_factor_auth_code_mismatch_error), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ArrayList<View> prompts = new ArrayList<>();
        // Exactly one view shows the six-digit PIN prompt, so the flow is back at the first PIN
        // step.
        screen.getWindow().getDecorView().findViewsWithText(prompts, screen.getString(R.string.two_factor_auth_code_info_with_placeholder, "6"), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, prompts.size());
    }

    private static void enter(Activity screen, String text) {
        ((EditText) screen.findViewById(android.R.id.edit)).setText(text);
        click(screen, R.string.next);
    }

    /**
     * Several screens may hold views with the same text, so only the first shown one counts.
     * Returns null if none is shown.
     */
    private static View row(Activity screen, int textId) {
        ArrayList<View> rows = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(rows, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        for (View row : rows) {
            if (row.isShown()) {
                return row;
            }
        }
        return null;
    }

    /**
     * Idles after the click so work posted by the click runs before the next step.
     */
    private static void click(Activity screen, int textId) {
        row(screen, textId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the row with textId shows (the server's answer has come). */
    private static void await(Activity screen, int textId) throws InterruptedException {
        // Polls every 10 ms for up to 10 s. If the row never shows, the check after the loop makes
        // the test fail.
        for (long deadline = System.currentTimeMillis() + 10000; row(screen, textId) == null && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(textId), ((android.widget.TextView) row(screen, textId)).getText().toString());
    }
}
