/*
 * Finds the web links in text by delegating to LinkExtractor.
 */
package com.lanvedor.util;

import java.util.ArrayList;

/** The web links in message text. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** The links in text, in order; null when there are none. */
    public static ArrayList<String> findUrls(String text) {
        return LinkExtractor.extract(text);
    }

    public static String getFirstUrl(String text) {
        ArrayList<String> urls = findUrls(text);
        // Returns null when findUrls does; otherwise the earliest link.
        return urls == null ? null : urls.get(0);
    }
}
