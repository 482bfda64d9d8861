/*
 * Splits the trimmed query on runs of whitespace and looks up each word through the shared
 * EmojiIndex. It then intersects the results, keeping the order of the first word's matches.
 */
package com.NorviLin.emoji.search;

import com.NorviLin.emoji.EmojiSequence;

import java.util.List;

/** Finds the emoji matching every word of a query ("red heart"), through the name index. */
public class EmojiLoader implements EmojiSearcher {
    private static volatile EmojiLoader instance;
    private final EmojiIndex index;

    EmojiLoader(EmojiIndex index) {
        this.index = index;
    }

    public static EmojiLoader getInstance() {
        if (instance == null) {
            synchronized (EmojiLoader.class) {
                if (instance == null) {
                    instance = new EmojiLoader(EmojiIndex.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public List<EmojiSequence> find(String query) {
        String[] words = query.trim().split("\\s+");
        // Example: "red heart" keeps only emoji found for both "red" and "heart". A single word
        // returns its own lookup unchanged.
        List<EmojiSequence> found = index.lookup(words[0]);
        for (int i = 1; i < words.length; i++) {
            found.retainAll(index.lookup(words[i]));
        }
        return found;
    }
}
