/*
 * Gives the Locale of the app's text, parsed again from StringResources.localeCode on each
 * getLocale call. The single instance is made lazily under a class lock and keeps the
 * StringResources instance that existed at that moment.
 */
package com.NorviLin.core.locale;

import java.util.Locale;

/** The locale the app's text is in, for locale-aware text handling such as search normalisation. */
public final class LocaleManager {
    private static volatile LocaleManager instance;
    private final StringResources strings;

    private LocaleManager(StringResources strings) {
        this.strings = strings;
    }

    public static LocaleManager getInstance() {
        if (instance == null) {
            synchronized (LocaleManager.class) {
                if (instance == null) {
                    instance = new LocaleManager(StringResources.getInstance());
                }
            }
        }
        return instance;
    }

    public Locale getLocale() {
        return StringResources.toLocale(strings.localeCode);
    }
}
