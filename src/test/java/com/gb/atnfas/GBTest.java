/*
 * Exercises GB's static helpers and the lock screens built on them. The tests cover values saved
 * from a preference screen and read back through GB, resource lookups by name, the hidden-chat
 * list, and the passcode pads for the app lock and the chat lock. setUp installs a fresh
 * AppComponent before each test.
 */
package com.gb.atnfas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;

import com.NorviLin.R;
import com.NorviLin.core.AppComponent;
import com.NorviLin.jid.JidUtils;
import com.gb.atnfas.CodesOther.AppLockManager;
import com.gb.atnfas.CodesOther.AppLockSingleton;
import com.gb.atnfas.CodesOther.PasscodeActivity;
import com.gb.atnfas.CodesOther.PasscodeLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GBTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppComponent.instance = new AppComponent(RuntimeEnvironment.getApplication());
    }

    /** A colour picked on a GB screen is what the hooks read: switch, colour, and the saved font. */
    @Test
    public void screenSettingsReachTheHooks() {
        PreferenceActivity screen = Robolectric.buildActivity(lockSettings.class).create().get();
        // Handed to GB before the picker exists, so the values the picker saves are the ones GB's
        // getters read below.
        GB.SetShared(screen.getPreferenceManager());
        ColorSelectorPreference picker = new ColorSelectorPreference(screen,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "view_messages_bg_picker").build());
        screen.getPreferenceManager().createPreferenceScreen(screen).addPreference(picker);
        // The picker is given only the picker key, yet "view_messages_bg_check" is expected true
        // afterwards; "view_messages_divider_check", never touched, must stay false.
        picker.checkBoxChecked();
        picker.colorChanged(0xff336699);
        GB.saveFont("Kufi.ttf");

        assertTrue(GB.getBool(screen, "view_messages_bg_check"));
        assertTrue(GB.getBool(screen, "view_messages_bg_picker"));
        assertEquals(0xff336699, GB.getIntfromKey(screen, "view_messages_bg_picker"));
        assertEquals("Kufi.ttf", GB.getShPString2(screen, "gb_font"));
        assertFalse(GB.getBool(screen, "view_messages_divider_check"));
    }

    @Test
    public void findsResourcesByName() {
        assertEquals(R.layout.lock, GB.getID("lock", "layout", context));
        assertEquals(R.id.passcode_1, GB.getid("passcode_1", context));
        // Unlike the other lookups, getstr takes no context.
        assertEquals(R.string.passcode_wrong, GB.getstr("passcode_wrong"));
        assertEquals(context.getString(R.string.passcode_wrong), GB.getString("passcode_wrong", context));
        // The test expects 0, not an exception, for a name with no resource.
        assertEquals(0, GB.getID("no_such_screen", "layout", context));
    }

    /** Chats confirmed for hiding (GB.v(1, id)) are listed by HideChats and refused by the dialer's check. */
    @Test
    public void hiddenChatIsListedUntilShownAgain() {
        String jid = "15550100007@" + JidUtils.USER_SERVER;
        GB.v(1, jid);
        assertEquals(1, GB.getJidStatus(jid));
        HideChats hidden = Robolectric.buildActivity(HideChats.class).create().get();
        // HideChats lists exactly the one chat marked above.
        assertEquals(1, hidden.getListAdapter().getCount());

        // A long click on row 0 returns the chat to status 0 and drops it from the list.
        hidden.onItemLongClick(hidden.getListView(), null, 0, 0);

        assertEquals(0, GB.getJidStatus(jid));
        assertEquals(0, hidden.getListAdapter().getCount());
    }

    /** The app lock's pad: a passcode typed twice is set, a wrong one then does not unlock. */
    @Test
    public void passcodeTypedTwiceLocksTheApp() {
        Intent set = new Intent(context, PasscodeActivity.class).putExtra("type", 0);
        PasscodeActivity pad = Robolectric.buildActivity(PasscodeActivity.class, set).create().get();
        // split("") yields the eight single digits, so the four-digit code is typed once and again
        // to confirm; the pad finishes after the second entry.
        for (String digit : "25802580".split("")) pad.findViewById(GB.getid("button" + digit, pad)).performClick();

        assertTrue(pad.isFinishing());
        assertTrue(AppLockSingleton.getInstance().getAppLock().checkPasscode("2580"));
        assertFalse(AppLockSingleton.getInstance().getAppLock().checkPasscode("1111"));
    }

    /** Turning the chat lock off asks for its passcode: a wrong one leaves the lock on. */
    @Test
    public void chatLockTurnsOffOnlyWithItsPasscode() {
        AppLockManager.getInstance().getAppLock().setPasscode("4321");
        // Turns the chat lock on, which getjL reports until the right code is typed.
        GB.setBoolL(context, true);
        lockSettings2 settings = Robolectric.buildActivity(lockSettings2.class).create().resume().get();
        settings.onPreferenceClick(settings.findPreference("OnOff"));
        // Clicking "OnOff" starts the keypad; its intent is taken from the shadow and launched as
        // a PasscodeLockActivity.
        Intent keypad = shadowOf(settings).getNextStartedActivity();
        PasscodeLockActivity pad = Robolectric.buildActivity(PasscodeLockActivity.class, keypad).setup().get();
        // The first passcode field is focused before any digit is typed.
        pad.findViewById(GB.getid("passcode_1", pad)).requestFocus();

        for (char digit : "1111".toCharArray()) pad.findViewById(GB.getid("button" + digit, pad)).performClick();
        assertTrue(GB.getjL(context));
        // A wrong code keeps the lock on and leaves the static unlocked flag false.
        assertFalse(PasscodeLockActivity.unlocked);

        for (char digit : "4321".toCharArray()) pad.findViewById(GB.getid("button" + digit, pad)).performClick();
        assertFalse(GB.getjL(context));
        // The matching code turns the lock off and closes the pad.
        assertTrue(pad.isFinishing());
    }
}
