/*
 * Uses one padded TextView as the whole screen and fills it through onMediaStateChanged. That
 * method always shows the unavailable message, and appends the shared-storage notice when
 * MediaStorage reports storage unavailable.
 */
package com.NorviLin.gdrive;

import android.os.Bundle;
import android.widget.TextView;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;
import com.NorviLin.core.MediaStorage;

/** Google Drive backup: this build has no Drive backup engine, so the screen says so and tells whether local storage is usable. */
public class SettingsGoogleDrive extends DialogToastActivity {
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gdrive_backup_title);
        status = new TextView(this);
        // 16 dp in pixels, e.g. 32 at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        status.setPadding(padding, padding, padding, padding);
        setContentView(status);
        onMediaStateChanged(this);
    }

    /**
     * Needs onCreate to have run first, since status is assigned there.
     */
    public static void onMediaStateChanged(SettingsGoogleDrive settings) {
        String text = settings.getString(R.string.gdrive_unavailable);
        if (MediaStorage.getInstance().isUnavailable()) {
            text += "\n\n" + settings.getString(R.string.need_sd_card_shared_storage);
        }
        settings.status.setText(text);
    }
}
