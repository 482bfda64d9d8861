/*
 * Orders a searcher's matches: recent emoji that were found come first, in recent order, then the
 * other matches. Excluded ones are then removed and the list is cut to limit.
 */
package com.NorviLin.emoji.search;

import com.NorviLin.emoji.EmojiSequence;

import java.util.ArrayList;
import java.util.List;

/** Emoji search for pickers: recently used emoji rank first, excluded ones are left out. */
public class EmojiSearchIndex {
    public boolean enabled = true;
    private final EmojiSearcher searcher;
    private int count;

    EmojiSearchIndex(EmojiSearcher searcher) {
        this.searcher = searcher;
    }

    public List<EmojiSequence> search(String query, int limit, List<EmojiSequence> recent, List<EmojiSequence> excluded) {
        List<EmojiSequence> results = new ArrayList<>();
        // Disabled or blank searches return an empty list and are not counted.
        if (!enabled || query.trim().isEmpty()) {
            return results;
        }
        count++;
        List<EmojiSequence> found = searcher.find(query);
        // Example: found [A, B, C], recent [C, X] and limit 2 give [C, A]; X is dropped because it
        // was not found.
        for (EmojiSequence emoji : recent) {
            if (found.contains(emoji) && !results.contains(emoji)) {
                results.add(emoji);
            }
        }
        for (EmojiSequence emoji : found) {
            if (!results.contains(emoji)) {
                results.add(emoji);
            }
        }
        results.removeAll(excluded);
        // The sublist is copied, so the result is not a view of the longer list.
        return results.size() > limit ? new ArrayList<>(results.subList(0, limit)) : results;
    }

    /** The number of searches made since the last reset. */
    public int getCount() {
        return count;
    }

    public void reset() {
        count = 0;
    }
}
