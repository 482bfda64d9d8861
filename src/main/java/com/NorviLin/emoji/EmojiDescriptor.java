/*
 * When the class loads, a static block maps every sequence in EmojiData's eight category tables to
 * its descriptor and records the longest sequence length. getDescriptor reads ahead from a text
 * cursor and matches the longest known prefix. descriptorOf looks up a whole sequence, and the
 * last two methods read the packed fields.
 */
package com.NorviLin.emoji;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies one emoji sequence by an int: the code point count in the top byte, the sequence's
 * index over EmojiData's tables (the bundled asset index) in the lower 24 bits; -1 means no emoji.
 */
public final class EmojiDescriptor {
    private static final Map<EmojiSequence, Integer> INDEX = new HashMap<>();
    private static int maxLength;

    static {
        int[][][] tables = {EmojiData.peopleEmoji, EmojiData.natureEmoji, EmojiData.foodEmoji, EmojiData.activityEmoji,
                EmojiData.travelEmoji, EmojiData.objectsEmoji, EmojiData.symbolsEmoji, EmojiData.flagsEmoji};
        int index = 0;
        // The index counts every row of every table in order, duplicates included, so it is the
        // row's position in the tables laid end to end.
        for (int[][] table : tables) {
            for (int[] codePoints : table) {
                // A sequence listed in two categories keeps its first index.
                if (!INDEX.containsKey(new EmojiSequence(codePoints))) {
                    // Example: a sequence of 2 code points at position 5 packs to (2 << 24) | 5 =
                    // 33554437.
                    INDEX.put(new EmojiSequence(codePoints), (codePoints.length << 24) | index);
                }
                index++;
                maxLength = Math.max(maxLength, codePoints.length);
            }
        }
    }

    public interface EmojiTextCursor {
        /** Next code point, variation selectors skipped; 0 at the end of the text. */
        int nextCodePoint();

        String getEmojiString(int descriptor);
    }

    /** Longest known sequence at the cursor; the cursor is left past what was read. */
    public static int getDescriptor(EmojiTextCursor cursor) {
        // Reading stops at maxLength code points, since no longer sequence can match.
        int[] read = new int[maxLength];
        int count = 0;
        while (count < maxLength) {
            int codePoint = cursor.nextCodePoint();
            if (codePoint == 0) {
                break;
            }
            read[count++] = codePoint;
        }
        // The longest prefix is tried first, so a longer sequence wins over its own leading part.
        // No code points, or no match, give -1.
        for (int length = count; length > 0; length--) {
            int[] prefix = new int[length];
            System.arraycopy(read, 0, prefix, 0, length);
            // Each lookup builds a new EmojiSequence, so it finds an entry only through
            // EmojiSequence's own equality and hashing.
            Integer descriptor = INDEX.get(new EmojiSequence(prefix));
            if (descriptor != null) {
                return descriptor;
            }
        }
        return -1;
    }

    public static int descriptorOf(int[] codePoints) {
        Integer descriptor = INDEX.get(new EmojiSequence(codePoints));
        return descriptor != null ? descriptor : -1;
    }

    public static boolean isValidDescriptor(int descriptor) {
        // The -1 check is needed because -1 >>> 24 gives 255, which would otherwise pass as a
        // count.
        return descriptor != -1 && getCodePointCount(descriptor) > 0;
    }

    public static int getCodePointCount(int descriptor) {
        return descriptor >>> 24;
    }
}
