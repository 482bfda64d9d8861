/*
 * Reads and writes the media host override in a private preferences file named media_host, opened
 * through the application context held by AppComponent. A null from getMediaHost means no override
 * has been set.
 */
package com.NorviLin.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;

/**
 * Where media goes: "host:port" of the media upload server in the "debug_media_host" preference
 * (tests point it at the loopback stand-in). Unset, uploads go to the chat server's media route
 * (RouteSelector).
 */
public final class Defaults {
    private static final String KEY = "debug_media_host";
    public static final Defaults instance = new Defaults();

    private Defaults() {
    }

    private static SharedPreferences prefs() {
        return AppComponent.instance.context.getSharedPreferences("media_host", Context.MODE_PRIVATE);
    }

    public final String getMediaHost() {
        return prefs().getString(KEY, null);
    }

    public final void setDebugMediaHost(String hostAndPort) {
        // apply() saves in the background, but reads in this process see the new value at once.
        prefs().edit().putString(KEY, hostAndPort).apply();
    }
}
