/*
 * Decides debug-only features from the app's debuggable flag. Every switch forwards to isDebug, so
 * they all turn on and off together.
 */
package com.NorviLin.debug;

import android.content.pm.ApplicationInfo;

import com.NorviLin.core.AppComponent;

/**
 * Debug switches, all on only in a debuggable build of the app (android:debuggable) and off
 * before the Application is set up.
 */
public final class DebugFlags {
    private DebugFlags() {
    }

    public static boolean isDebug() {
        AppComponent app = AppComponent.instance;
        // A missing app instance reads as false rather than failing; otherwise the FLAG_DEBUGGABLE
        // bit of the application info decides.
        return app != null && (app.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Debug-only behaviour: the debug menu items, cache clearing on every start and stop. */
    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean debugKeysEnabled() {
        return isEnabled();
    }

    /** Payments in Mexico are offered only to debug builds. */
    public static boolean isMexicoEnabled() {
        return isEnabled();
    }
}
