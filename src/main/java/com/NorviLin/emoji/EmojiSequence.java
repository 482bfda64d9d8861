/*
 * Wraps an array of code points as a value whose equality and hash depend on the array contents,
 * so equal sequences match in hashed collections; toString rebuilds the text.
 */
package com.NorviLin.emoji;

public final class EmojiSequence {
    public final int[] codePoints;

    /**
     * Keeps the caller's array without copying, so changing that array afterwards changes this
     * object's equality and hash.
     */
    public EmojiSequence(int[] codePoints) {
        this.codePoints = codePoints;
    }

    public static String codePointsToString(int[] codePoints) {
        StringBuilder builder = new StringBuilder();
        for (int codePoint : codePoints) {
            builder.appendCodePoint(codePoint);
        }
        return builder.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EmojiSequence emojiSequence = (EmojiSequence) obj;
        if (this.codePoints == emojiSequence.codePoints) {
            return true;
        }
        if (this.codePoints == null || emojiSequence.codePoints == null) {
            return false;
        }
        if (this.codePoints.length != emojiSequence.codePoints.length) {
            return false;
        }
        for (int i = 0; i < this.codePoints.length; i++) {
            if (this.codePoints[i] != emojiSequence.codePoints[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Same formula as Arrays.hashCode for a non-null array, starting at 1: {1, 2} gives
        // (1*31+1)*31+2 = 994, and a null array hashes to 1.
        int hash = 1;
        if (this.codePoints != null) {
            int[] values = this.codePoints;
            for (int value : values) {
                hash = (hash * 31) + value;
            }
        }
        return hash;
    }

    @Override
    public final String toString() {
        return codePointsToString(this.codePoints);
    }
}
