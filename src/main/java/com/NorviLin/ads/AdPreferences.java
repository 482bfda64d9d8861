/*
 * Lazily opens one private SharedPreferences file per process and reads and writes ad-related
 * counters and policy values in it. getPolicy builds an AdConfig from the stored keys and falls
 * back to a built-in default for each missing key, while the setters each write one counter. All
 * access goes through getPreferences, which opens the file on first use.
 */
package com.NorviLin.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;

/**
 * Provides access to shared preferences of client stored per-application.
 */
public class AdPreferences {

    /**
     * Created on the first getInstance call from AppComponent.instance, which must already be set
     * or getPreferences fails when it reads the context.
     */
    private static volatile AdPreferences instance;

    private final AppComponent appCore;

    private SharedPreferences preferences;

    private AdPreferences(AppComponent appCore) {
        this.appCore = appCore;
    }

    public static AdPreferences getInstance() {
        if (instance == null) {
            synchronized (AdPreferences.class) {
                instance = new AdPreferences(AppComponent.instance);
            }
        }
        return instance;
    }

    public final void setMediaSeenSinceLastAd(long mediaSeenSinceLastAd) {
        // apply updates the in-memory map at once and writes to disk asynchronously, so a later
        // read in this process already sees the new value.
        getPreferences().edit().putLong("media_seen_since_last_ad", mediaSeenSinceLastAd).apply();
    }

    public final void setStatusesSeenSinceLastAd(long statusesSeenSinceLastAd) {
        getPreferences().edit().putLong("statuses_seen_since_last_ad", statusesSeenSinceLastAd).apply();
    }

    /**
     * Get the ad policy settings stored in private SharedPreferences, or the
     * defaults where no value is stored.
     *
     * @return AdConfig the stored ad policy settings.
     */
    public final AdConfig getPolicy() {
        // time_gap and request_time_gap hold seconds (86400 is one day); StatusAdManager
        // multiplies them by 1000 to compare them with millisecond timestamps.
        return new AdConfig(getPreferences().getString("policy_name", "default"),
                getPreferences().getInt("min_media", 20),
                getPreferences().getInt("min_total", 4),
                getPreferences().getInt("time_gap", 86400),
                getPreferences().getInt("request_time_gap", 86400),
                getPreferences().getInt("view_slot", 3),
                getPreferences().getInt("view_media", 3),
                getPreferences().getInt("view_media_total", 4),
                getPreferences().getInt("view_slot_total", 4));
    }

    /**
     * Synchronized so that concurrent first callers open the preferences file only once and all
     * share the same instance.
     */
    public final synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = appCore.context.getSharedPreferences("com.NorviLin_ad_preferences", Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
