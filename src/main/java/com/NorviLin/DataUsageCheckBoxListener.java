/*
 * Delegates a click to the static SettingsDataUsage.onCheckBoxClick, passing the stored checkbox
 * rather than the clicked preference, and returns that method's result.
 */
package com.NorviLin;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class DataUsageCheckBoxListener
implements Preference.OnPreferenceClickListener {
    private final CheckBoxPreference checkBox;

    DataUsageCheckBoxListener(CheckBoxPreference checkBoxPreference) {
        this.checkBox = checkBoxPreference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SettingsDataUsage.onCheckBoxClick(this.checkBox);
    }
}
