/*
 * Splits text into units, each either one emoji recognized by EmojiDescriptor or one plain code
 * point, and counts, truncates or rewrites text by those units. Every scanning method sets
 * CodePointCursor.position to a unit start, asks EmojiDescriptor.getDescriptor for a descriptor,
 * treats -1 as no emoji there, and then advances by emojiCharLength, so the cursor and the index
 * stay in step. Variation selectors U+FE0E and U+FE0F are folded into the span of the emoji before
 * them and are not counted as code points. On pre-KitKat Sony devices the helpers convert between
 * full code points in one fixed range and a 16-bit form.
 */
package com.NorviLin.emoji;

import android.os.Build;

public final class EmojiUtils {
    /**
     * Evaluated once at class load; when false, every Sony branch below is skipped and code points
     * pass through unchanged.
     */
    public static final boolean isSonyPreKitKat = (Build.MANUFACTURER.startsWith("Sony") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);

    /**
     * Counts units between start and end, where each unit is one emoji span or one non-emoji code
     * point, and a variation selector after an emoji adds no unit because emojiCharLength absorbs
     * it. start equal to end returns 0, and bounds outside the text throw
     * IndexOutOfBoundsException.
     */
    public static int countEmojisInRange(CharSequence charSequence, int start, int end) {
        if (charSequence == null) {
            throw new NullPointerException("str == null");
        }
        int length = charSequence.length();
        if (start < 0 || end > length || start > end) {
            throw new IndexOutOfBoundsException();
        }
        CodePointCursor codePointCursor = new CodePointCursor(charSequence);
        int count = 0;
        while (start < end) {
            codePointCursor.position = start;
            start += codePointCursor.emojiCharLength(start, EmojiDescriptor.getDescriptor(codePointCursor));
            count++;
        }
        return count;
    }

    /**
     * Returns the text from start through the end of the maxCount-th unit, or null when the range
     * holds fewer than maxCount units; for example, maxCount 2 over abc from 0 to 3 returns ab if
     * none of those letters is an emoji. A maxCount of 1 or less returns the first unit, and an
     * empty range returns null.
     */
    public static CharSequence subSequenceByEmojiCount(CharSequence charSequence, int start, int end, int maxCount) {
        if (charSequence == null) {
            throw new NullPointerException("str == null");
        }
        int length = charSequence.length();
        if (start < 0 || end > length || start > end) {
            throw new IndexOutOfBoundsException();
        }
        CodePointCursor codePointCursor = new CodePointCursor(charSequence);
        int position = start;
        int count = 0;
        while (position < end) {
            codePointCursor.position = position;
            position += codePointCursor.emojiCharLength(position, EmojiDescriptor.getDescriptor(codePointCursor));
            count++;
            if (count >= maxCount) {
                return charSequence.subSequence(start, position);
            }
        }
        return null;
    }

    /**
     * Passing null throws NullPointerException from length() before the range check runs.
     */
    public static int countEmojis(CharSequence charSequence) {
        return countEmojisInRange(charSequence, 0, charSequence.length());
    }

    /**
     * Inside the Sony range on an affected device only the lower 16 bits are kept, giving one
     * char, so 128512 becomes 128512 & 65535 = 62976; otherwise the full code point becomes one or
     * two chars.
     */
    public static String codePointToString(int codePoint) {
        if (!isSonyPreKitKat || !isInSonyEmojiRange(codePoint)) {
            return new String(Character.toChars(codePoint));
        }
        return new String(Character.toChars(65535 & codePoint));
    }

    /**
     * Applies the same per-code-point rule as codePointToString to a whole array; the builder's
     * initial capacity is only a hint and grows for surrogate pairs.
     */
    public static String codePointsToStringFixed(int[] codePoints) {
        StringBuilder stringBuilder = new StringBuilder(codePoints.length);
        for (int codePoint : codePoints) {
            if (isSonyPreKitKat && isInSonyEmojiRange(codePoint)) {
                stringBuilder.append(Character.toChars(65535 & codePoint));
            } else {
                stringBuilder.append(Character.toChars(codePoint));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Both bounds are inclusive, and no code point below 65536 falls inside, so the test only
     * matters after 0x10000 has been added.
     */
    static boolean isInSonyEmojiRange(int codePoint) {
        return codePoint >= 126980 && codePoint <= 129535;
    }

    /**
     * Reverses codePointToString: each char is treated as a lower 16 bits with 65536 added back,
     * and it is replaced by that supplementary code point only if the result lies in the Sony
     * range, so char 62976 becomes 128512. Other chars, surrogate halves included, are copied
     * unchanged, and on other devices the input is returned as it is.
     */
    public static String fixSonyEmojiString(String str) {
        if (!isSonyPreKitKat) {
            return str;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            // these devices store supplementary emoji as their lower 16 bits
            int shifted = 0x10000 | charAt;
            if (isInSonyEmojiRange(shifted)) {
                stringBuilder.append(Character.toChars(shifted));
            } else {
                stringBuilder.append(charAt);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Emits one space per code point that an emoji's descriptor reports, not one per char, and
     * copies every other unit unchanged. An emoji whose descriptor reports two code points but
     * spans four chars plus a selector becomes two spaces, so the result can be shorter and
     * offsets do not carry over.
     */
    public static String replaceEmojisWithSpaces(CharSequence charSequence) {
        StringBuilder stringBuilder = new StringBuilder();
        CodePointCursor codePointCursor = new CodePointCursor(charSequence);
        int length = charSequence.length();
        int i = 0;
        while (i < length) {
            codePointCursor.position = i;
            int descriptor = EmojiDescriptor.getDescriptor(codePointCursor);
            int emojiCharLength = codePointCursor.emojiCharLength(i, descriptor);
            if (descriptor != -1) {
                for (int j = 0; j < EmojiDescriptor.getCodePointCount(descriptor); j++) {
                    stringBuilder.append(' ');
                }
            } else {
                stringBuilder.append(charSequence.subSequence(i, i + emojiCharLength));
            }
            i += emojiCharLength;
        }
        return stringBuilder.toString();
    }

    /**
     * Returns a copy in which each emoji is either kept or replaced by the single char U+25A1,
     * depending on the API level. Below API 16, or with alwaysReplace, every emoji is replaced.
     * Otherwise a single-code-point emoji is kept unless it is listed below and the device is
     * under API 19, and a multi-code-point emoji is kept only from API 23. Non-emoji units are
     * copied, and null returns null.
     */
    public static String replaceUnsupportedEmojis(CharSequence charSequence, boolean alwaysReplace) {
        if (charSequence == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        CodePointCursor codePointCursor = new CodePointCursor(charSequence);
        int length = charSequence.length();
        int i = 0;
        while (i < length) {
            codePointCursor.position = i;
            int descriptor = EmojiDescriptor.getDescriptor(codePointCursor);
            int emojiCharLength = codePointCursor.emojiCharLength(i, descriptor);
            if (descriptor != -1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || alwaysReplace) {
                    stringBuilder.append('\u25a1');
                } else if (EmojiDescriptor.getCodePointCount(descriptor) == 1) {
                    // Rewinds the cursor so the read starts at the emoji wherever getDescriptor
                    // left it; nextCodePoint also skips selectors and applies the Sony mapping.
                    codePointCursor.position = i;
                    int codePoint = codePointCursor.nextCodePoint();
                    // code points that cannot be shown before API 19
                    boolean needsKitKat;
                    // Matches exact values only; any code point not listed here is kept on every
                    // API level from 16.
                    switch (codePoint) {
                        case 9745:
                        case 9748:
                        case 9749:
                        case 9757:
                        case 57872:
                        case 57884:
                        case 57885:
                        case 57886:
                        case 57887:
                        case 57888:
                        case 57889:
                        case 57890:
                        case 57891:
                        case 57892:
                        case 57893:
                        case 58634:
                        case 58635:
                        case 58636:
                        case 58637:
                        case 58638:
                        case 58639:
                        case 58640:
                        case 58641:
                        case 58642:
                        case 58643:
                        case 58644:
                        case 60417:
                        case 60418:
                        case 60419:
                        case 60420:
                        case 60421:
                        case 60422:
                        case 60423:
                        case 60424:
                        case 60425:
                        case 60426:
                        case 60427:
                        case 60428:
                        case 60429:
                        case 60430:
                        case 60431:
                        case 60432:
                        case 60433:
                        case 60434:
                        case 60435:
                        case 60436:
                        case 60437:
                        case 60438:
                        case 60439:
                        case 127757:
                        case 127758:
                        case 127760:
                        case 127762:
                        case 127766:
                        case 127767:
                        case 127768:
                        case 127770:
                        case 127772:
                        case 127773:
                        case 127774:
                        case 127794:
                        case 127795:
                        case 127819:
                        case 127824:
                        case 127868:
                        case 127943:
                        case 127945:
                        case 127972:
                        case 128000:
                        case 128001:
                        case 128002:
                        case 128003:
                        case 128004:
                        case 128005:
                        case 128006:
                        case 128007:
                        case 128008:
                        case 128009:
                        case 128010:
                        case 128011:
                        case 128015:
                        case 128016:
                        case 128019:
                        case 128021:
                        case 128022:
                        case 128042:
                        case 128101:
                        case 128108:
                        case 128109:
                        case 128113:
                        case 128114:
                        case 128115:
                        case 128173:
                        case 128182:
                        case 128183:
                        case 128236:
                        case 128237:
                        case 128239:
                        case 128245:
                        case 128256:
                        case 128257:
                        case 128258:
                        case 128260:
                        case 128261:
                        case 128262:
                        case 128263:
                        case 128264:
                        case 128265:
                        case 128277:
                        case 128300:
                        case 128301:
                        case 128348:
                        case 128349:
                        case 128350:
                        case 128351:
                        case 128353:
                        case 128354:
                        case 128355:
                        case 128356:
                        case 128357:
                        case 128358:
                        case 128359:
                        case 128512:
                        case 128519:
                        case 128520:
                        case 128526:
                        case 128528:
                        case 128529:
                        case 128533:
                        case 128535:
                        case 128537:
                        case 128539:
                        case 128543:
                        case 128550:
                        case 128551:
                        case 128556:
                        case 128558:
                        case 128559:
                        case 128564:
                        case 128566:
                        case 128641:
                        case 128642:
                        case 128646:
                        case 128648:
                        case 128650:
                        case 128651:
                        case 128653:
                        case 128654:
                        case 128656:
                        case 128660:
                        case 128662:
                        case 128664:
                        case 128667:
                        case 128668:
                        case 128669:
                        case 128670:
                        case 128671:
                        case 128672:
                        case 128673:
                        case 128675:
                        case 128678:
                        case 128686:
                        case 128687:
                        case 128688:
                        case 128689:
                        case 128691:
                        case 128692:
                        case 128693:
                        case 128695:
                        case 128696:
                        case 128703:
                        case 128705:
                        case 128706:
                        case 128707:
                        case 128708:
                        case 128709:
                            needsKitKat = true;
                            break;
                        default:
                            needsKitKat = false;
                            break;
                    }
                    if (needsKitKat && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        stringBuilder.append('\u25a1');
                    } else {
                        // Only the code point itself is appended, so a variation selector that
                        // emojiCharLength counted in the span is dropped from the output.
                        stringBuilder.append(Character.toChars(codePoint));
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Multi-code-point emoji keep their original chars, selectors included.
                    stringBuilder.append(charSequence.subSequence(i, i + emojiCharLength));
                } else {
                    stringBuilder.append('\u25a1');
                }
            } else {
                stringBuilder.append(charSequence.subSequence(i, i + emojiCharLength));
            }
            i += emojiCharLength;
        }
        return stringBuilder.toString();
    }

    /**
     * Replaces by API level only, with alwaysReplace false.
     */
    public static String replaceUnsupportedEmojis(String str) {
        return replaceUnsupportedEmojis(str, false);
    }

    /**
     * Returns the number of units when every unit in the whole text is an emoji and there are at
     * most three; otherwise it returns 0. Empty text also returns 0, and a fourth emoji returns 0
     * as soon as it is counted, without scanning further.
     */
    public static int countEmojiRun(CharSequence charSequence) {
        CodePointCursor codePointCursor = new CodePointCursor(charSequence);
        int i = 0;
        int count = 0;
        while (i < charSequence.length()) {
            codePointCursor.position = i;
            int descriptor = EmojiDescriptor.getDescriptor(codePointCursor);
            if (descriptor == -1) {
                return 0;
            }
            i += codePointCursor.emojiCharLength(i, descriptor);
            count++;
            if (count > 3) {
                return 0;
            }
        }
        return count;
    }

    /**
     * Cursor over a CharSequence whose public position callers set to a unit start before each
     * descriptor lookup; nextCodePoint moves position forward, while emojiCharLength and
     * getEmojiString only read it.
     */
    public static final class CodePointCursor implements EmojiDescriptor.EmojiTextCursor {
        public int position;
        private final CharSequence text;

        public CodePointCursor(CharSequence text) {
            this.text = text;
        }

        @Override
        public final int nextCodePoint() {
            while (position < text.length()) {
                int codePoint = Character.codePointAt(text, position);
                position += Character.charCount(codePoint);
                // skip variation selectors U+FE0F and U+FE0E
                if (codePoint != 65039 && codePoint != 65038) {
                    if (EmojiUtils.isSonyPreKitKat) {
                        int shifted = 0x10000 | codePoint;
                        if (EmojiUtils.isInSonyEmojiRange(shifted)) {
                            return shifted;
                        }
                    }
                    return codePoint;
                }
            }
            return 0;
        }

        /**
         * Returns how many chars the unit at start occupies. For an emoji it walks the number of
         * code points the descriptor reports, repeating a slot for each variation selector it
         * meets, then takes one more selector if one follows directly. For example, a count of 1
         * over a two-char code point followed by U+FE0F gives 2 + 1 = 3. A descriptor of -1 gives
         * the chars of one code point. The text must hold that many code points past start, or
         * codePointAt throws.
         */
        public final int emojiCharLength(int start, int descriptor) {
            int length;
            if (descriptor != -1) {
                int count = EmojiDescriptor.getCodePointCount(descriptor);
                length = 0;
                for (int j = 0; j < count; j++) {
                    int codePoint = Character.codePointAt(text, start + length);
                    length += Character.charCount(codePoint);
                    if (codePoint == 65039 || codePoint == 65038) {
                        j--;
                    }
                }
                int end = start + length;
                if (end < text.length()) {
                    int codePoint = Character.codePointAt(text, end);
                    if (codePoint == 65039 || codePoint == 65038) {
                        length += Character.charCount(codePoint);
                    }
                }
            } else {
                length = Character.charCount(Character.codePointAt(text, start));
            }
            return length;
        }

        @Override
        public final String getEmojiString(int descriptor) {
            StringBuilder builder = new StringBuilder();
            if (descriptor != -1) {
                int count = EmojiDescriptor.getCodePointCount(descriptor);
                int offset = position;
                for (int j = 0; j < count; j++) {
                    int codePoint = Character.codePointAt(text, offset);
                    offset += Character.charCount(codePoint);
                    if (codePoint != 65039 && codePoint != 65038) {
                        builder.appendCodePoint(codePoint);
                    } else {
                        j--;
                    }
                }
                if (offset < text.length()) {
                    int codePoint = Character.codePointAt(text, offset);
                    if (codePoint != 65039 && codePoint != 65038) {
                        builder.appendCodePoint(codePoint);
                    }
                }
            }
            return builder.toString();
        }
    }
}
