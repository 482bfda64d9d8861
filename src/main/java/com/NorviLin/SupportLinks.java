/*
 * Builds support page Uris from a base read fresh on each call, so a changed setting applies to
 * the next link without restarting. The single instance is created lazily through double-checked
 * locking.
 */
package com.NorviLin;

import android.net.Uri;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppComponent;

import java.util.Locale;

/** Addresses of the support pages: the base (setting "support_url", else R.string.support_url) plus topic and language. */
public final class SupportLinks {
    private static volatile SupportLinks instance;

    public static SupportLinks getInstance() {
        // The volatile field plus the second check inside the lock ensure only one instance is
        // ever assigned, even when several threads race.
        if (instance == null) {
            synchronized (SupportLinks.class) {
                if (instance == null) {
                    instance = new SupportLinks();
                }
            }
        }
        return instance;
    }

    /** The page for topic; entry, when given, names the entry within it. */
    public Uri getSupportUri(String topic, String entry) {
        String base = AbTestConfig.getInstance().preferences.getString("support_url",
                AppComponent.instance.context.getString(R.string.support_url));
        // topic becomes a path segment, then the query parameters follow. For example, base B,
        // topic "t" and entry "e" give B/t?entry=e&lg=en with an English default locale.
        Uri.Builder builder = Uri.parse(base).buildUpon().appendPath(topic);
        // A null entry leaves out the entry parameter; the lg parameter is always added.
        if (entry != null) {
            builder.appendQueryParameter("entry", entry);
        }
        return builder.appendQueryParameter("lg", Locale.getDefault().getLanguage()).build();
    }
}
