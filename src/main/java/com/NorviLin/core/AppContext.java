/*
 * Wraps the application context.
 */
package com.NorviLin.core;

import android.content.Context;

/**
 * The application context for classes built outside any activity.
 */
public final class AppContext {
    public final Context context;

    private AppContext(Context context) {
        this.context = context;
    }

    public static AppContext getInstance() {
        // Each call makes a new wrapper around AppComponent.instance.context, which must already
        // be set.
        return new AppContext(AppComponent.instance.context);
    }
}
