/*
 * Opens the SettingsAccount screen from Settings when the view is clicked, using Settings as the
 * intent context.
 */
package com.NorviLin;

import android.content.Intent;
import android.view.View;

final class SettingsOpenAccountListener
implements View.OnClickListener {
    private final Settings settings;

    SettingsOpenAccountListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        this.settings.startActivity(new Intent(this.settings, SettingsAccount.class));
    }
}
