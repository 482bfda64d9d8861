/*
 * Filters the theme list as the search text changes, building a new adapter from the matching
 * entries of displayedThemes and setting it on the list. Only afterTextChanged does work.
 */
package com.lanvedor.plus;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/** Shows the themes, in the order on screen, whose name holds the text typed in the search box. */
final class SearchTextWatcher implements TextWatcher {
    final CustomizedListView activity;

    SearchTextWatcher(CustomizedListView activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Before the list is loaded there is nothing to filter.
        if (activity.displayedThemes == null || activity.themeList == null) {
            return;
        }
        // Trimming and Locale.ROOT lower-casing give the same result on every device; " Dark"
        // becomes "dark" and matches "Night DARK".
        String query = s.toString().trim().toLowerCase(Locale.ROOT);
        // Kept on the activity so the current filter is known after the list changes.
        activity.lastQuery = query;
        ArrayList<Object> found = new ArrayList<>();
        for (Object theme : activity.displayedThemes) {
            // An empty query is contained in every title, so clearing the box shows the whole list
            // again.
            if (((HashMap<String, String>) theme).get("title").toLowerCase(Locale.ROOT).contains(query)) {
                found.add(theme);
            }
        }
        // A new adapter is built on every change, and the matches keep the order of
        // displayedThemes.
        activity.searchAdapter = new ThemeListAdapter(activity, found);
        activity.themeList.setAdapter(activity.searchAdapter);
    }
}
