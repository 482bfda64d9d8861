/*
 * Drives the Settings screen under Robolectric by clicking rows found by their title text and
 * checking which activity each click starts. Each captured intent is then used to build that
 * activity, to check what it shows. The help branch goes one step further, through the "about"
 * preference to About, whose first text ends with "\n1.0". The clicks share one Settings instance,
 * and each started intent is taken from the shadow in the order the clicks happen.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Runs before each test so that no singleton keeps state or an Application from an earlier
     * test.
     */
    @Before
    public void setUp() throws Exception {
        // With no classes given, this only points AppComponent at the current test's Application.
        SingletonReset.reset();
    }

    @Test
    public void accountAndHelpRowsOpenTheirScreens() {
        // setup() takes the activity through create, start and resume, so its rows exist and can
        // be found by text.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        // The account row's click must start SettingsAccount, and that screen must carry a
        // "delete_account" preference.
        Intent account = click(settings, R.string.settings_account);
        assertEquals(SettingsAccount.class.getName(), account.getComponent().getClassName());
        SettingsAccount accountScreen = Robolectric.buildActivity(SettingsAccount.class, account).setup().get();
        assertNotNull(accountScreen.findPreference("delete_account"));

        Intent help = click(settings, R.string.settings_help);
        assertEquals(SettingsHelp.class.getName(), help.getComponent().getClassName());
        SettingsHelp helpScreen = Robolectric.buildActivity(SettingsHelp.class, help).setup().get();
        // Calls the preference's click listener directly instead of clicking a view, passing null
        // as the preference; the activity it starts is still recorded by the shadow.
        helpScreen.findPreference("about").getOnPreferenceClickListener().onPreferenceClick(null);
        Intent about = shadowOf(helpScreen).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        View aboutText = Robolectric.buildActivity(About.class, about).setup().get().findViewById(android.R.id.content);
        // Reads the first child of the About content view as a TextView; a ClassCastException here
        // means the layout's first child changed.
        assertTrue(((android.widget.TextView) ((android.view.ViewGroup) aboutText).getChildAt(0)).getText().toString().endsWith("\n1.0"));

        // The profile row is clicked last; getNextStartedActivity consumes one intent per call, so
        // each assertion reads the intent of the click just made.
        assertEquals(SetStatus.class.getName(), click(settings, R.string.settings_profile_info).getComponent().getClassName());
    }

    /**
     * Finds every view under the window whose text matches the title string (case-insensitive
     * substring), clicks the first and returns the activity it started. If no view matches,
     * rows.get(0) throws; if the click starts nothing, the result is null.
     */
    private static Intent click(Settings settings, int titleId) {
        ArrayList<View> rows = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(rows, settings.getString(titleId), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }
}
