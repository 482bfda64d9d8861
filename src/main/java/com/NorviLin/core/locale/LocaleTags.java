/*
 * Turns a Locale into a short tag, which is the bare language or, for Chinese, the language plus a
 * script.
 */
package com.NorviLin.core.locale;

import java.util.Locale;

final class LocaleTags {
    private LocaleTags() {
    }

    /**
     * The language, except for Chinese, which is told apart by script ("zh-Hans", "zh-Hant"); a
     * Chinese locale without a script takes the one its region writes.
     */
    static String toTag(Locale locale) {
        String language = locale.getLanguage();
        if (!"zh".equals(language)) {
            return language;
        }
        String script = locale.getScript();
        if (script.isEmpty()) {
            String country = locale.getCountry();
            // When there is no script, the regions TW, HK and MO give Hant, and any other region,
            // or none, gives Hans. For example, zh_HK gives "zh-Hant" and zh_CN gives "zh-Hans".
            script = "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "Hant" : "Hans";
        }
        return language + "-" + script;
    }
}
