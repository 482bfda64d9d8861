/*
 * Gives the picker's callers one listener for emoji taps and backspace, and the weighted
 * recent-emoji record that the recent cache stores and matches by its code-point array.
 */
package com.NorviLin;

import com.NorviLin.picker.recent.EmojiWeightItem;

import java.io.Serializable;
import java.util.Arrays;

/** Types shared by the emoji picker's callers: its selection listener and the stored recent-emoji weight. */
public final class EmojiPicker {

    public interface EmojiListener {
        void onEmojiSelected(int[] codePoints);

        void onBackspace();
    }

    /** A recent emoji as serialized in the "emoji" file; code and modifier hold the older single-code form. */
    public static final class EmojiWeight implements EmojiWeightItem, Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The emoji's code points; matches and the cache's shape comparison both compare this
         * whole array.
         */
        public int[] emoji;
        public int code;
        public int modifier;
        public float weight;

        public EmojiWeight(int[] emoji, float weight) {
            this.emoji = emoji;
            this.weight = weight;
        }

        /**
         * Equal only for the same code points in the same order; two null arrays also match.
         */
        public boolean matches(int[] codePoints) {
            return Arrays.equals(emoji, codePoints);
        }

        @Override
        public float getWeight() {
            return weight;
        }

        @Override
        public void setWeight(float weight) {
            this.weight = weight;
        }

        @Override
        public boolean matchesShape(Object item) {
            // An item that isn't an int[] throws ClassCastException here.
            return matches((int[]) item);
        }

        @Override
        public Object getShape() {
            return emoji;
        }
    }
}
