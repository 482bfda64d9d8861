/*
 * The private constructor builds two lists kept in step by index: each sequence from EmojiData's
 * category tables, and the ICU name of its first code point, lower-cased and with a leading space.
 * ready turns true once both are filled. Each search scans both lists in full, so sequences of
 * several code points are found only by the name of their first one.
 */
package com.NorviLin.emoji.search;

import android.icu.lang.UCharacter;

import com.NorviLin.emoji.EmojiData;
import com.NorviLin.emoji.EmojiSequence;
import com.NorviLin.query.ResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds emoji for typed words by their Unicode character names: "cat" finds the emoji whose name
 * has a word starting with "cat". Text that is itself an emoji finds that emoji.
 */
public final class EmojiSearchManager {
    private static volatile EmojiSearchManager instance;

    private final List<EmojiSequence> emojis = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    public volatile boolean ready;

    public static EmojiSearchManager getInstance() {
        if (instance == null) {
            synchronized (EmojiSearchManager.class) {
                if (instance == null) {
                    instance = new EmojiSearchManager();
                }
            }
        }
        return instance;
    }

    private EmojiSearchManager() {
        int[][][] categories = {EmojiData.peopleEmoji, EmojiData.natureEmoji, EmojiData.foodEmoji, EmojiData.activityEmoji,
                EmojiData.travelEmoji, EmojiData.objectsEmoji, EmojiData.symbolsEmoji, EmojiData.flagsEmoji};
        for (int[][] category : categories) {
            for (int[] codePoints : category) {
                String name = UCharacter.getName(codePoints[0]);
                emojis.add(new EmojiSequence(codePoints));
                // The leading space lets the " "-prefixed needle match only at the start of a
                // name's words. A code point with no name gets "", which no needle matches.
                names.add(name == null ? "" : " " + name.toLowerCase(Locale.ROOT));
            }
        }
        ready = true;
    }

    public ResultSet<EmojiSequence> search(String query) {
        String needle = " " + query.trim().toLowerCase(Locale.ROOT);
        // Comparing the typed code points with each sequence lets text that is itself a listed
        // emoji find that emoji.
        EmojiSequence typed = new EmojiSequence(query.trim().codePoints().toArray());
        List<EmojiSequence> found = new ArrayList<>();
        for (int i = 0; i < emojis.size(); i++) {
            // A blank query gives the needle " ", and the length check stops it from matching
            // every name. "Cat " gives " cat", which matches any name word starting with cat.
            if (emojis.get(i).equals(typed) || (needle.length() > 1 && names.get(i).contains(needle))) {
                found.add(emojis.get(i));
            }
        }
        return new ResultSet<>(found);
    }
}
