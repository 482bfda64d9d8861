/*
 * Counts emoji spans as the spanner reports each emoji, and tells it to stop at the first emoji at
 * or past maxIndex once enough spans are counted, keeping where it stopped.
 */
package com.NorviLin;

import com.NorviLin.emoji.EmojiSpanner;

/**
 * Emoji spans for the text up to maxIndex: the walk stops at the first emoji at or past it, once
 * at least minEmojis got their span.
 */
public final class EmojiLimit implements EmojiSpanner.SpanLimiter {
    private final int minEmojis;
    private final int maxIndex;
    private int count;
    private int stopIndex;

    public EmojiLimit(int minEmojis, int maxIndex) {
        this.minEmojis = minEmojis;
        this.maxIndex = maxIndex;
    }

    @Override
    public int getStopIndex() {
        return stopIndex;
    }

    @Override
    public boolean shouldContinue(boolean span, int index) {
        if (span) {
            count++;
        }
        // With minEmojis 2 and maxIndex 10, spans at 3 and 12 stop the walk at 12; stopIndex stays
        // 0 if the walk never stops.
        if (index >= maxIndex && count >= minEmojis) {
            stopIndex = index;
            return false;
        }
        return true;
    }
}
