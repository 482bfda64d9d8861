/*
 * Keeps an Android Context and reads the first locale of its resources' current configuration each
 * time getLocale is called.
 */
package com.NorviLin.emoji.search;

import android.content.Context;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.AppContext;

import java.util.Locale;

/**
 * The locale that searches are made in: the app's current configuration locale.
 */
public final class LocaleProvider {
    private final Context context;

    public LocaleProvider(AppContext appContext) {
        this.context = appContext.context;
    }

    public LocaleProvider(AppConfig systemServices) {
        // Ignores its argument and takes the context from AppComponent.instance, which must be set
        // before this runs.
        this.context = AppComponent.instance.context;
    }

    public Locale getLocale() {
        // Configuration.getLocales needs API level 24.
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
