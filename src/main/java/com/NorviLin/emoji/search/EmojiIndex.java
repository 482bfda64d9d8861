/*
 * Creates one shared instance on first use. It answers word lookups by asking EmojiSearchManager
 * and copying the ResultSet into a new ArrayList.
 */
package com.NorviLin.emoji.search;

import com.NorviLin.emoji.EmojiSequence;
import com.NorviLin.query.ResultSet;

import java.util.ArrayList;
import java.util.List;

/** The emoji whose Unicode names hold a word starting with the given one. */
public class EmojiIndex {
    private static volatile EmojiIndex instance;

    public static EmojiIndex getInstance() {
        // Double-checked locking on the volatile field makes concurrent first calls share one
        // instance.
        if (instance == null) {
            synchronized (EmojiIndex.class) {
                if (instance == null) {
                    instance = new EmojiIndex();
                }
            }
        }
        return instance;
    }

    public List<EmojiSequence> lookup(String word) {
        ResultSet<EmojiSequence> found = EmojiSearchManager.getInstance().search(word);
        // Each call returns a fresh list, so callers such as EmojiLoader may change it with
        // retainAll.
        List<EmojiSequence> list = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            list.add(found.get(i));
        }
        return list;
    }
}
