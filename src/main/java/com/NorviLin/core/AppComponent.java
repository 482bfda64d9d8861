/*
 * Static holder for the running Application, from which singletons across the app take their
 * context.
 */
package com.NorviLin.core;

import android.app.Application;
import android.content.Context;

/**
 * Holds the running Application. The Application sets instance when it is created; context,
 * application and appContext are the same object under the names callers use.
 */
public final class AppComponent {
    /**
     * null until the Application sets it; getInstance methods that read it before then throw
     * NullPointerException.
     */
    public static volatile AppComponent instance;

    public final Application application;
    public final Context context;
    public final Context appContext;

    public AppComponent(Application application) {
        this.application = application;
        this.context = application;
        this.appContext = application;
    }

    public Context getContext() {
        return context;
    }
}
