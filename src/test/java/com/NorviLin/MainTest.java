/*
 * Launches Main through the package's launcher intent and checks how it holds HomeActivity back
 * behind a passcode keypad. With an app-lock passcode set, Main starts PasscodeActivity, and it
 * starts HomeActivity and finishes only once the keypad returns RESULT_OK. A cancelled keypad
 * finishes Main with nothing started. With the chat lock switched on through GB.setBoolL, the
 * keypad is PasscodeLockActivity, and that keypad starts HomeActivity itself after the right
 * digits.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gb.atnfas.CodesOther.AppLockManager;
import com.gb.atnfas.CodesOther.AppLockSingleton;
import com.gb.atnfas.CodesOther.PasscodeActivity;
import com.gb.atnfas.CodesOther.PasscodeLockActivity;
import com.gb.atnfas.GB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void appLockAsksForThePasscodeBeforeHome() {
        AppLockSingleton.getInstance().getAppLock().setPasscode("1234");
        Main main = launch();
        Intent keypad = shadowOf(main).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), keypad.getComponent().getClassName());
        assertEquals(3, keypad.getIntExtra("type", -1));
        // No second intent is pending, so HomeActivity has not started before the passcode is
        // entered.
        assertNull(shadowOf(main).getNextStartedActivity());

        PasscodeActivity pad = Robolectric.buildActivity(PasscodeActivity.class, keypad).setup().get();
        for (char digit : "1234".toCharArray()) {
            // Each digit button is looked up by the resource name "button" plus the digit.
            pad.findViewById(GB.getid("button" + digit, pad)).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        // The keypad's result is handed to Main by hand, because Robolectric does not pass it
        // between the two activities.
        shadowOf(main).receiveResult(keypad, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingTheKeypadClosesTheAppWithoutHome() {
        AppLockSingleton.getInstance().getAppLock().setPasscode("1234");
        Main main = launch();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatLockOpensHomeThroughItsKeypad() {
        AppLockManager.getInstance().getAppLock().setPasscode("4321");
        GB.setBoolL(RuntimeEnvironment.getApplication(), true);
        Intent keypad = shadowOf(launch()).getNextStartedActivity();
        assertEquals(PasscodeLockActivity.class.getName(), keypad.getComponent().getClassName());
        assertEquals(3, keypad.getIntExtra("type", -1));

        PasscodeLockActivity pad = Robolectric.buildActivity(PasscodeLockActivity.class, keypad).setup().get();
        // Unlike the app-lock keypad, this keypad has focus put on its passcode_1 field before the
        // digits are clicked.
        pad.findViewById(GB.getid("passcode_1", pad)).requestFocus();
        for (char digit : "4321".toCharArray()) {
            pad.findViewById(GB.getid("button" + digit, pad)).performClick();
        }
        assertEquals(HomeActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
    }

    private static Main launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.NorviLin");
        // setup runs create, start and resume, so by the time Main is returned it has already
        // started any keypad.
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }
}
