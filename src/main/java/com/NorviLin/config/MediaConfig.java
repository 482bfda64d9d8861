/*
 * Server-tunable media settings, each a key with a default, read from the AbTestConfig
 * preferences.
 */
package com.NorviLin.config;

import com.NorviLin.core.AbTestConfig;

/** Media settings the server may change, read from the server props. */
public final class MediaConfig {
    /** How many automatic downloads run at once (the executor keeps it within 1..10). */
    public static final Setting downloadThreadCount = new Setting("media_download_threads", 4);

    private MediaConfig() {
    }

    public static final class Setting {
        private final String key;
        private final int defaultValue;

        Setting(String key, int defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Reads the preference on every call, so a changed server value applies from the next
         * read. The default is used while the key is absent.
         */
        public Integer get() {
            return AbTestConfig.getInstance().prefs.getInt(key, defaultValue);
        }
    }
}
