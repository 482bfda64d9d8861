/*
 * Builds, once in a static block, the fixed list the picker offers: three outline shapes, then one
 * sticker per EMOJI row, giving 19 entries. Each entry makes a fresh DoodleShape on request and
 * supplies a tag, a title, a default flag and a dp size range. Both lists are exposed read-only.
 */
package com.NorviLin.doodle.shapepicker;

import android.content.Context;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.doodle.shape.DoodleShape;
import com.NorviLin.doodle.shape.EllipseShape;
import com.NorviLin.doodle.shape.SpeechBubbleOval;
import com.NorviLin.doodle.shape.SpeechBubbleRect;
import com.NorviLin.doodle.shape.StickerShape;
import com.NorviLin.emoji.EmojiSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The built-in outline shapes followed by the emoji stickers, in picker order. */
public final class ShapeCatalog {
    /**
     * Each row is one code-point sequence for an EmojiSequence.
     */
    private static final int[][] EMOJI = {{0x1F600}, {0x1F602}, {0x1F60D}, {0x1F618}, {0x1F60E}, {0x1F622},
            {0x1F621}, {0x1F44D}, {0x1F44F}, {0x1F64F}, {0x2764}, {0x1F525}, {0x1F389}, {0x1F381}, {0x2B50},
            {0x1F31E}};

    private static final List<EmojiShape> EMOJI_SHAPES = new ArrayList<>();
    private static final List<Shape> SHAPES = new ArrayList<>();

    static {
        SHAPES.add(new BuiltInShape("ellipse", R.string.doodle_shape_ellipse));
        SHAPES.add(new BuiltInShape("speech-bubble-oval", R.string.doodle_shape_speech_bubble_oval));
        SHAPES.add(new BuiltInShape("speech-bubble-rect", R.string.doodle_shape_speech_bubble_rect));
        for (int[] codePoints : EMOJI) {
            EMOJI_SHAPES.add(new EmojiShape(new EmojiSequence(codePoints)));
        }
        // Added after the built-ins so the emoji follow them in picker order. The same objects
        // appear in both lists.
        SHAPES.addAll(EMOJI_SHAPES);
    }

    private ShapeCatalog() {
    }

    public static List<Shape> getShapes() {
        // Returns a read-only view of the static list, which never changes after the static block.
        return Collections.unmodifiableList(SHAPES);
    }

    public static List<EmojiShape> getEmojiShapes() {
        return Collections.unmodifiableList(EMOJI_SHAPES);
    }

    /** Icon sizes are in dp: built-in shapes get the large cells, emoji the small ones. */
    private abstract static class CatalogShape implements Shape {
        @Override
        public final int getPixelSize(Context context, int value) {
            // Converts dp to pixels, rounded: 48 at density 2.75 is 132.
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }

    static final class BuiltInShape extends CatalogShape {
        private final String type;
        private final int titleRes;

        BuiltInShape(String type, int titleRes) {
            this.type = type;
            this.titleRes = titleRes;
        }

        @Override
        public DoodleShape createShape(Context context, StringResources resources, boolean flag) {
            switch (type) {
                case "speech-bubble-oval":
                    return new SpeechBubbleOval();
                case "speech-bubble-rect":
                    return new SpeechBubbleRect();
                default:
                    return new EllipseShape();
            }
        }

        @Override
        public int getMaxSize() {
            // Built-ins range from 48 to 96 dp, twice the emoji's 32 to 64.
            return 96;
        }

        @Override
        public int getMinSize() {
            return 48;
        }

        @Override
        public String getTag() {
            return type;
        }

        @Override
        public String getTitle(StringResources stringResources) {
            return stringResources.getString(titleRes);
        }

        @Override
        public boolean isDefault() {
            // Built-ins are the default entries; emoji return false.
            return true;
        }
    }

    public static final class EmojiShape extends CatalogShape {
        /**
         * Public so callers can read an emoji entry's sequence.
         */
        public final EmojiSequence emoji;

        EmojiShape(EmojiSequence emoji) {
            this.emoji = emoji;
        }

        @Override
        public DoodleShape createShape(Context context, StringResources resources, boolean flag) {
            // The sticker holds the emoji's string form. getTitle shows the same string, and
            // getTag prefixes it with "emoji:".
            return new StickerShape(emoji.toString());
        }

        @Override
        public int getMaxSize() {
            return 64;
        }

        @Override
        public int getMinSize() {
            return 32;
        }

        @Override
        public String getTag() {
            return "emoji:" + emoji;
        }

        @Override
        public String getTitle(StringResources stringResources) {
            return emoji.toString();
        }

        @Override
        public boolean isDefault() {
            return false;
        }
    }
}
