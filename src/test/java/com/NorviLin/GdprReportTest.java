/*
 * Drives the account report flow end to end under Robolectric against a local ChatServer. The test
 * logs in, waits for the server's properties to turn AppConfig.gdprReport on, and walks from the
 * home screen through Settings and Account to the report screen. There it requests, downloads,
 * shares and deletes the report. row finds views by their visible text, and await polls the main
 * looper until a row appears, because server answers arrive asynchronously. The finally block
 * turns the flag off, disconnects and closes the server, so none of them carry into later tests.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;
import com.NorviLin.messaging.ChatHostConfig;
import com.NorviLin.messaging.MessagingClient;
import com.NorviLin.testserver.ChatServer;
import com.lanvedor.plus.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GdprReportTest {
    /** Home, Settings, Account, Request account info: requested, made by the server, downloaded, shared and deleted. */
    @Test
    public void accountReportIsRequestedDownloadedSharedAndDeleted() throws Exception {
        SingletonReset.resetConnectedApp(GdprReportManager.class);
        // Country code 1 plus this number gives the own account 15550100001, the same one the
        // server's status entry below is keyed by.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        AppComponent.instance.context.getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit().putBoolean("auto_updates_check", true).commit();
        ChatServer server = new ChatServer(0);
        // This server property is what flips AppConfig.gdprReport, which the login wait below
        // polls.
        server.props.put("gdpr_report", "1");
        server.statuses.put("15550100001@s.whatsapp.net", "Hiking");
        // The debug chat host points the client at the local server's port.
        ChatHostConfig.setDebugChatHost(ChatHostConfig.get(AppComponent.instance.context), "127.0.0.1:" + server.getPort());
        try {
            MessagingClient.getInstance().login();
            // Waits up to 10 s. If the flag never turns on, the loop ends anyway, and the test
            // fails later when a report row is missing.
            for (long deadline = System.currentTimeMillis() + 10000; !AppConfig.gdprReport && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(10);
            }
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            shadowOf(home).clickMenuItem(android.R.id.home);
            Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
            row(settings, R.string.settings_account).performClick();
            SettingsAccount account = Robolectric.buildActivity(SettingsAccount.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            // The click listener is called directly with a null preference, since the preference
            // screen is not clicked through.
            account.findPreference("gdpr_report").getOnPreferenceClickListener().onPreferenceClick(null);
            GdprReportActivity screen = Robolectric.buildActivity(GdprReportActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();

            row(screen, R.string.gdpr_report_request).performClick();
            View requested = await(screen, R.string.gdpr_report_requested);
            assertTrue(((TextView) requested).getText().toString().contains("Ready by "));
            // Only after the server has made the report can the download row appear.
            server.makeGdprReports();
            await(screen, R.string.gdpr_report_download).performClick();
            await(screen, R.string.gdpr_report_share).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the main-looper work that starts the share activity.
            shadowOf(Looper.getMainLooper()).idle();
            // The started activity is a chooser, and the real share intent is wrapped inside it
            // under EXTRA_INTENT.
            Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
            // The receiver reads the report through the app's provider, not a path into its private files.
            assertEquals("content", stream.getScheme());
            try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
                // The report is a three-line text of account, about status and blocked list, and
                // is compared byte for byte.
                assertEquals("account: 15550100001@s.whatsapp.net\nabout: Hiking\nblocked: []\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The file is captured before deletion so its absence can be checked afterwards.
            File report = GdprReportManager.getInstance().getReportFile();

            row(screen, R.string.gdpr_report_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The request row coming back shows that the delete has finished.
            await(screen, R.string.gdpr_report_request);
            assertFalse(report.exists());
        } finally {
            AppConfig.gdprReport = false;
            MessagingClient.getInstance().disconnect();
            server.close();
        }
    }

    /**
     * Returns the first matching view that is shown, skipping hidden views with the same text, or
     * null when none is shown.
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

    /** The shown row with textId, once the server's answer has come. */
    private static View await(Activity screen, int textId) throws InterruptedException {
        // Polls every 10 ms for up to 10 s, idling the main looper each time so posted UI updates
        // run. The assertion message is the row's text, naming what never appeared.
        for (long deadline = System.currentTimeMillis() + 10000; row(screen, textId) == null && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = row(screen, textId);
        assertTrue(screen.getString(textId), row != null);
        return row;
    }
}
