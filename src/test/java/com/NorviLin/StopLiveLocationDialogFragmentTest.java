/*
 * Starts live-location sharing to one chat, shows StopLiveLocationDialogFragment for that chat and
 * a message id, and checks that pressing the positive button ends the sharing. The main looper is
 * idled after show so the dialog is created, and after the click so the stop is carried out.
 */
package com.NorviLin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.location.LiveLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StopLiveLocationDialogFragmentTest {
    @Test
    public void confirmStopsSharing() throws Exception {
        SingletonReset.reset(LiveLocationManager.class, AbTestConfig.class, AppConfig2.class);
        // A share goes out under the own account.
        AbTestConfig.getInstance().edit().putString("cc", "1").putString("ph", "5550100001").commit();
        Jid chat = JidResolver.getInstance().resolve("4915550001@" + JidUtils.USER_SERVER);
        // Sharing lasts 15 * 60 * 1000 = 900,000 ms, long enough that it cannot expire during the
        // test.
        LiveLocationManager.getInstance().startSharing(chat, 15 * 60 * 1000L);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        StopLiveLocationDialogFragment.newInstance(chat, "msg-1").show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms that sharing is active before the click, so the final assertion shows a change.
        assertTrue(LiveLocationManager.getInstance().isLiveSharing(chat));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(LiveLocationManager.getInstance().isLiveSharing(chat));
    }
}
