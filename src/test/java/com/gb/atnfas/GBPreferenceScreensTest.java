/*
 * Robolectric tests that walk the settings screens the way a user would. Each test starts at
 * Settings, clicks a row by its visible title, follows the Intent that click started to the next
 * PreferenceActivity, and then works on preferences there. click and pick each trigger one row and
 * return the Intent the shadow recorded as the next started activity; open builds whichever
 * activity class that Intent names, so the three calls chain into a path through the screens.
 * Singletons are reset before each test so switches stored by one test start from the same state
 * in the next.
 */
package com.gb.atnfas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.NorviLin.R;
import com.NorviLin.Settings;
import com.NorviLin.SingletonReset;
import com.gb.atnfas.CodesOther.PreferenceScreen.Chat.Pics;
import com.gb.atnfas.CodesOther.PreferenceScreen.Chats.chats_header;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.devmil.common.ui.color.ColorSelectorDialog;
import de.devmil.common.ui.color.ColorSelectorView;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GBPreferenceScreensTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with freshly reset singletons.
        SingletonReset.reset();
    }

    @Test
    public void chatsHeaderSettingIsReadBackByTheModGetter() {
        // setup() drives create, start and resume, so the Settings rows exist as laid-out views
        // that click can find by their text.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceActivity hub = open(click(settings, R.string.settings_gb_chats));
        PreferenceActivity header = open(pick(hub, "chats_header"));
        assertEquals(chats_header.class, header.getClass());

        // The key read here is the picker's key, yet the box ticked below is the _check key: the
        // test expects that ticking the checkbox turns getBool on the picker key from false to
        // true, and also leaves GB.isrestart set.
        assertFalse(GB.getBool(header, "chats_header_background_picker"));
        CheckBoxPreference background = (CheckBoxPreference) header.findPreference("chats_header_background_check");
        background.setChecked(true);
        assertTrue(GB.getBool(header, "chats_header_background_picker"));
        assertTrue(GB.isrestart);
    }

    @Test
    public void colourRowOpensItsPickerAndStoresThePick() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceActivity header = open(pick(open(click(settings, R.string.settings_gb_chats)), "chats_header"));
        ((CheckBoxPreference) header.findPreference("chats_header_background_check")).setChecked(true);
        // The picker row is reached through the list adapter rather than findPreference, because
        // its dialog only opens when the row's View is clicked; the adapter position whose item is
        // the picker preference is the one clicked.
        ListView list = header.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == header.findPreference("chats_header_background_picker")) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }

        // The click is expected to have shown a ColorSelectorDialog; its shadow's content view is
        // the ColorSelectorView, which is set to red before the positive button is pressed.
        ColorSelectorDialog dialog = (ColorSelectorDialog) ShadowDialog.getLatestDialog();
        ((ColorSelectorView) shadowOf(dialog).getView()).setColor(Color.RED);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the button click posted, so the colour is stored before
        // it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // Both the int under the picker key and the boolean under the same key are expected after
        // a pick.
        assertEquals(Color.RED, GB.getIntfromKey(header, "chats_header_background_picker"));
        assertTrue(GB.getBool(header, "chats_header_background_picker"));
    }

    @Test
    public void chatHubOpensThePicsScreen() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceActivity hub = open(click(settings, R.string.settings_gb_chat));
        // The Chat hub row keyed pics must lead to the Pics screen class itself, not just any
        // PreferenceActivity.
        assertEquals(Pics.class, open(pick(hub, "pics")).getClass());
    }

    /**
     * Collects every view in the Settings window showing the title and clicks the first; an
     * IndexOutOfBoundsException is thrown if no view carries that text. Returns the recorded next
     * started Intent, or null if the click started nothing.
     */
    private static Intent click(Settings settings, int titleId) {
        ArrayList<View> rows = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(rows, settings.getString(titleId), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Calls the row's click listener directly instead of clicking a view, so the row need not be
     * on screen in the list; a missing key or a row without a listener ends in a
     * NullPointerException.
     */
    private static Intent pick(PreferenceActivity screen, String key) {
        android.preference.Preference row = screen.findPreference(key);
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Loads the class the Intent's component names and builds it with that same Intent, so its
     * extras reach the new screen. A missing class is turned into an AssertionError, failing the
     * test instead of leaking a checked exception; a class that is not a PreferenceActivity fails
     * with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static PreferenceActivity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (PreferenceActivity) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
