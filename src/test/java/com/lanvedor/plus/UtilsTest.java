/*
 * Tests the Plus screen's preference list and its stored values. rows reads the flattened adapter
 * of the screen's ListView, and keys maps those rows to their keys. The first test checks which
 * rows are listed, how the updates group and the links are laid out, and the summaries filled in
 * on opening. The second test changes a checkbox through a list click and a list preference
 * through setValue, then reads both back through Utils' static getters.
 */
package com.lanvedor.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The screen's adapter returns Preference objects as its items, so the cast gives every
     * visible row, headers included.
     */
    private static List<Preference> rows(ListView list) {
        List<Preference> rows = new ArrayList<Preference>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((Preference) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static List<String> keys(List<Preference> rows) {
        List<String> keys = new ArrayList<String>();
        for (Preference p : rows) {
            keys.add(p.getKey());
        }
        return keys;
    }

    @Test
    public void screenListsItsPreferences() {
        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        List<Preference> rows = rows(utils.getListView());
        assertTrue(keys(rows).containsAll(Arrays.asList("chats_screen", "general_screen", "preferences_key", "load_pref_file",
                "upgrades_key", "check_upgrade", "utils_links")));
        // Two download links join the updates group; five more links follow the "Links" header.
        assertEquals(8, ((PreferenceGroup) utils.findPreference("upgrades_key")).getPreferenceCount());
        // The "Links" header is followed by five links, so it sits six rows from the end and the
        // last link, "Support", is the final row.
        assertEquals("Links", rows.get(rows.size() - 6).getTitle());
        assertEquals("Support", rows.get(rows.size() - 1).getTitle());
        // Rows get their summaries from the stored values when the screen opens.
        assertEquals("Disabled", utils.findPreference("chats_hide_fab1_check").getSummary());
        assertEquals("Stock", utils.findPreference("bubble_style_list").getSummary());
    }

    @Test
    public void changedPreferenceIsStoredAndReadByTheGetters() {
        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        ListView list = utils.getListView();
        // The row index comes from the key list, so the click hits auto_updates_check wherever
        // that row ends up in the list.
        int row = keys(rows(list)).indexOf("auto_updates_check");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The click toggles the checkbox and must store true, which the static getter reads back.
        assertTrue(Utils.getUtilsPrefBoolean(utils, "auto_updates_check"));

        ((ListPreference) utils.findPreference("bubble_style_list")).setValue("3");
        assertEquals("Style 3", utils.findPreference("bubble_style_list").getSummary());
        // The bubble getter returns a resource id for style 3, and getDrawable must resolve it.
        assertEquals(2130839599, Utils.getBodyBubbleArrayValue(utils));
        assertNotNull(utils.getResources().getDrawable(Utils.getBodyBubbleArrayValue(utils)));
    }
}
