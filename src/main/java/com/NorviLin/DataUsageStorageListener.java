/*
 * Opens StorageUsageActivity from the data usage screen only when storage can be written;
 * otherwise it asks for storage permission instead.
 */
package com.NorviLin;

import android.content.Intent;
import android.preference.Preference;

final class DataUsageStorageListener
implements Preference.OnPreferenceClickListener {
    private final SettingsDataUsage dataUsageSettings;

    DataUsageStorageListener(SettingsDataUsage dataUsageSettings) {
        this.dataUsageSettings = dataUsageSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (!this.dataUsageSettings.storage.canWrite()) {
            // Passes two message resources about needing write access; StorageUsageActivity is not
            // started on this path.
            RequestPermissionActivity.requestStoragePermission(this.dataUsageSettings, R.string.permission_storage_need_write_access_on_storage_usage_request, R.string.permission_storage_need_write_access_on_storage_usage);
            return false;
        }
        this.dataUsageSettings.startActivity(new Intent(this.dataUsageSettings, StorageUsageActivity.class));
        // Both paths return false, so the click is never reported as handled.
        return false;
    }
}
