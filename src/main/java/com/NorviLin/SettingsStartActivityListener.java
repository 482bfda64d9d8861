/*
 * Click listener that starts whatever activity class it was built with, using the Settings screen
 * as context; it is public, so it can be built outside this package.
 */
package com.NorviLin;

import android.content.Intent;
import android.view.View;

public final class SettingsStartActivityListener
implements View.OnClickListener {
    private final Settings settings;
    private final Class targetClass;

    public SettingsStartActivityListener(Settings settings, Class targetClass) {
        this.settings = settings;
        this.targetClass = targetClass;
    }

    @Override
    public final void onClick(View view) {
        this.settings.startActivity(new Intent(this.settings, this.targetClass));
    }
}
