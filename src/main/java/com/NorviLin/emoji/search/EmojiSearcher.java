/*
 * Turns a typed query into the list of emoji sequences it names.
 */
package com.NorviLin.emoji.search;

import com.NorviLin.emoji.EmojiSequence;

import java.util.List;

/** Finds the emoji that a typed query names. */
public interface EmojiSearcher {
    List<EmojiSequence> find(String query);
}
