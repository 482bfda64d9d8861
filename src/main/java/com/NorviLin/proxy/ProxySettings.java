/*
 * Reads the boolean proxy_enabled from the default shared preferences on every call, defaulting to
 * false; the single instance keeps no state.
 */
package com.NorviLin.proxy;

import android.preference.PreferenceManager;

import com.NorviLin.core.AppComponent;

/**
 * The user's "connect through resolved addresses" setting (default preference "proxy_enabled").
 */
public final class ProxySettings {
    public static final ProxySettings INSTANCE = new ProxySettings();

    public Boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(AppComponent.instance.context).getBoolean("proxy_enabled", false);
    }
}
