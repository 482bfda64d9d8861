package com.lanvedor.util;

import java.util.Locale;

public final class LinkUtils {
    private LinkUtils() {
    }

    /** The first web link in text, or null. */
    public static String findUrl(String text) {
        return UrlUtils.getFirstUrl(text);
    }

    /** The link with an http scheme when it has none. */
    public static String normalizeUrl(String url) {
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://") ? url : "http://" + url;
    }
}
