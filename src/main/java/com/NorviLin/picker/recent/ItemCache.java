/*
 * Loads entries lazily through the codec on first access, keeps them sorted by descending weight
 * and trimmed to maxSize, and saves a copy after each add. Both public methods are synchronized,
 * so loading, decay and saving all happen under the cache lock.
 */
package com.NorviLin.picker.recent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recently used items ordered by weight: each use decays every weight and adds one to the used item's,
 * so the last used item leads and often used ones stay near the front. At most maxSize entries are kept.
 */
public class ItemCache<T, E extends EmojiWeightItem> {
    /**
     * Item used three times in a row: weight 1, then 1.9, then 2.71; an item untouched for ten
     * uses keeps about 0.35 of its weight.
     */
    private static final float DECAY = 0.9f;

    private final RecentEmojiCodec codec;
    private final int maxSize;
    private List<EmojiWeightItem> entries;

    public ItemCache(RecentEmojiCodec codec, int maxSize) {
        this.codec = codec;
        this.maxSize = maxSize;
    }

    private List<EmojiWeightItem> entries() {
        if (entries == null) {
            // Copied into an ArrayList so sorting and removal work whatever list load returns,
            // then sorted and trimmed once in case the stored list is out of order or too long.
            entries = new ArrayList<EmojiWeightItem>(codec.load());
            sortAndTrim();
        }
        return entries;
    }

    private void sortAndTrim() {
        // Collections.sort is stable, so entries with equal weights keep their earlier order.
        Collections.sort(entries, (a, b) -> Float.compare(b.getWeight(), a.getWeight()));
        while (entries.size() > maxSize) {
            entries.remove(entries.size() - 1);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized List<T> getItems() {
        List<T> items = new ArrayList<T>();
        for (EmojiWeightItem entry : entries()) {
            items.add((T) entry.getShape());
        }
        return items;
    }

    /** Records one use of item and stores the new order. */
    public synchronized void add(T item) {
        EmojiWeightItem used = null;
        for (EmojiWeightItem entry : entries()) {
            entry.setWeight(entry.getWeight() * DECAY);
            // Every entry decays, the matched one included, before it gains one; only the first
            // matching entry is credited.
            if (used == null && entry.matchesShape(item)) {
                used = entry;
            }
        }
        if (used == null) {
            // The field is used directly because entries() in the loop above has already loaded
            // it.
            entries.add(codec.createEntry(item, 1f));
        } else {
            used.setWeight(used.getWeight() + 1f);
        }
        sortAndTrim();
        // A copy is saved, so the codec never holds the live list.
        codec.save(new ArrayList<EmojiWeightItem>(entries));
    }
}
