package com.NorviLin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.MediaStorage;
import com.NorviLin.preference.WaMultiSelectListPreference;

/**
 * Data and storage usage: which media kinds download by themselves on Wi-Fi, cellular and
 * roaming, low data use in calls, and network usage. Dialog 1 warns about video on roaming.
 */
public class SettingsDataUsage extends WaPreferenceActivity {
    final AbTestConfig abTestConfig = AbTestConfig.getInstance();
    final AutoDownloadSettings mediaDownloadManager = AutoDownloadSettings.getInstance();
    final MediaStorage storage = MediaStorage.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_data_usage);
        addPreferencesFromResource(R.xml.preferences_data_usage);
        bindMask("autodownload_wifi", mediaDownloadManager.wifiMask).setOnPreferenceChangeListener(new DataUsageWifiMaskListener(this));
        bindMask("autodownload_cellular", mediaDownloadManager.cellularMask).setOnPreferenceChangeListener(new DataUsageCellularMaskListener(this));
        bindMask("autodownload_roaming", mediaDownloadManager.roamingMask).setOnPreferenceChangeListener(new DataUsageRoamingMaskListener(this));
        CheckBoxPreference lowData = (CheckBoxPreference) findPreference("voip_low_data_usage");
        lowData.setChecked(abTestConfig.preferences.getBoolean("voip_low_data_usage", false));
        lowData.setOnPreferenceClickListener(new DataUsageCheckBoxListener(lowData));
        findPreference("network_usage").setOnPreferenceClickListener(new DataUsageNetworkListener(this));
        findPreference("storage_usage").setOnPreferenceClickListener(new DataUsageStorageListener(this));
    }

    private WaMultiSelectListPreference bindMask(String key, int mask) {
        WaMultiSelectListPreference preference = (WaMultiSelectListPreference) findPreference(key);
        CharSequence[] values = preference.getEntryValues();
        boolean[] checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checked[i] = (mask & Integer.parseInt(values[i].toString())) != 0;
        }
        preference.setChecked(checked);
        return preference;
    }

    /** The entry values are the kinds' bits. */
    static int toMask(CharSequence[] values) {
        int mask = 0;
        for (CharSequence value : values) {
            mask |= Integer.parseInt(value.toString());
        }
        return mask;
    }

    static boolean onCheckBoxClick(CheckBoxPreference checkBox) {
        AbTestConfig.getInstance().edit().putBoolean(checkBox.getKey(), checkBox.isChecked()).apply();
        return true;
    }

    /** Storage access granted (request 151 of DataUsageStorageListener): on to storage usage. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == 151 && resultCode == RESULT_OK) {
            startActivity(new android.content.Intent(this, StorageUsageActivity.class));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            return new AlertDialog.Builder(this).setMessage(R.string.settings_autodownload_roaming_warning)
                    .setPositiveButton(R.string.ok, null).create();
        }
        return super.onCreateDialog(id);
    }
}
