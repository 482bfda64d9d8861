/*
 * Singleton wrapper over the app's shared preferences, created on the first getInstance from
 * AppComponent.instance, so that must be set first. Typed getters read fixed keys with defaults.
 * Setters write through a fresh editor with apply, so changes are in memory at once and reach disk
 * later.
 */
package com.NorviLin.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared preferences (com.NorviLin_preferences). preferences, sharedPreferences and
 * prefs are the same object.
 */
public final class AbTestConfig
{
    private static volatile AbTestConfig instance;
    public final SharedPreferences preferences;
    public final SharedPreferences sharedPreferences;
    public final SharedPreferences prefs;
    
    private AbTestConfig(final SharedPreferences preferences) {
        this.preferences = preferences;
        this.sharedPreferences = preferences;
        this.prefs = preferences;
    }
    
    public static AbTestConfig getInstance() {
        if (AbTestConfig.instance == null) {
            synchronized (AbTestConfig.class) {
                if (AbTestConfig.instance == null) {
                    AbTestConfig.instance = new AbTestConfig(AppComponent.instance.context.getSharedPreferences("com.NorviLin_preferences", Context.MODE_PRIVATE));
                }
            }
        }
        return AbTestConfig.instance;
    }
    
    public final SharedPreferences.Editor edit() {
        // Each call returns a new editor; editor() makes the same call.
        return this.preferences.edit();
    }
    
    public final SharedPreferences.Editor editor() {
        return this.edit();
    }
    
    public final void putInt(final String key, final int value) {
        // Uses apply rather than commit, so there is no result and no waiting on disk.
        this.edit().putInt(key, value).apply();
    }

    public final void putLong(final String key, final long value) {
        this.edit().putLong(key, value).apply();
    }

    public final String getCountryCode() {
        // null until a country code has been stored; getPhoneNumber works the same way for ph.
        return this.preferences.getString("cc", null);
    }
    
    public final String getPhoneNumber() {
        return this.preferences.getString("ph", null);
    }
    
    public final boolean isReadReceiptsEnabled() {
        // Read receipts are on unless false has been stored.
        return this.preferences.getBoolean("read_receipts_enabled", true);
    }

    /** The status tab's banner was closed by the user. */
    public final boolean isBannerDismissed() {
        return this.preferences.getBoolean("status_banner_dismissed", false);
    }

    public final void setBannerDismissed() {
        // Only ever sets true; nothing here clears it.
        this.edit().putBoolean("status_banner_dismissed", true).apply();
    }
    
    /**
     * Records that field stats are collected on this install; set before each stats flush.
     */
    public final void setEnabled(final boolean enabled) {
        this.edit().putBoolean("fieldstats_enabled", enabled).apply();
    }
    
    /**
     * For log lines, e.g. 2018-05-01 12:00:00.000 +0000.
     */
    public static String formatTime(final long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII under any device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US).format(new Date(time));
    }
}
