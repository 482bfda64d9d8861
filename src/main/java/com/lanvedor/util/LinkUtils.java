package com.lanvedor.util;

import java.util.ArrayList;
import java.util.Locale;

public final class LinkUtils {
    private LinkUtils() {
    }

    /** The first web link in text, or null. */
    public static String findUrl(String text) {
        ArrayList<String> links = LinkExtractor.extract(text);
        return links == null ? null : links.get(0);
    }

    /** The link with an http scheme when it has none. */
    public static String normalizeUrl(String url) {
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://") ? url : "http://" + url;
    }
}
