/*
 * ItemCache calls load once, createEntry for new items and save after each use.
 */
package com.NorviLin.picker.recent;

import java.util.List;

/** Builds, keys and stores the weighted entries of an {@link ItemCache}. */
public interface RecentEmojiCodec {
    EmojiWeightItem createEntry(Object item, float weight);

    Object findShape(String key);

    String getKey(Object item);

    void save(List entries);

    List load();
}
