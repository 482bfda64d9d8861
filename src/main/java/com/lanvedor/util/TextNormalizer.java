/*
 * Builds the form of a text that the full-text index stores, using locale word segmentation
 * followed by search normalisation.
 */
package com.lanvedor.util;

import com.NorviLin.core.locale.LocaleManager;

import java.text.BreakIterator;

public final class TextNormalizer {
    private TextNormalizer() {
    }

    /**
     * Text as the full-text index stores it: the words of the locale's word breaking in their
     * search form (StringCodec.normalize), one space apart, so that scripts written without
     * spaces are searchable word by word.
     */
    public static String normalize(String text, LocaleManager localeManager) {
        BreakIterator words = BreakIterator.getWordInstance(localeManager.getLocale());
        words.setText(text);
        StringBuilder builder = new StringBuilder(text.length() + 16);
        // Each pair of consecutive boundaries is one segment. Whitespace-only segments trim to
        // empty and are dropped, but punctuation is kept, so "Hello, World" becomes "hello ,
        // world".
        for (int start = words.first(), end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
            String word = text.substring(start, end).trim();
            if (!word.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(StringCodec.normalize(word));
            }
        }
        return builder.toString();
    }
}
