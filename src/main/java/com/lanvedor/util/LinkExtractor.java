/*
 * Finds web addresses in text with the platform's WEB_URL pattern and returns them in the order
 * they occur.
 */
package com.lanvedor.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

public final class LinkExtractor {
    private LinkExtractor() {
    }

    /** The web links in text, in order; null when there are none. */
    public static ArrayList<String> extract(String text) {
        if (text == null) {
            return null;
        }
        // The list is created at the first match, so text with no links yields null rather than an
        // empty list.
        ArrayList<String> links = null;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            if (links == null) {
                links = new ArrayList<>();
            }
            links.add(matcher.group());
        }
        return links;
    }
}
