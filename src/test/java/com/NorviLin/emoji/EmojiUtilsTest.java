/*
 * Tests how EmojiUtils counts emoji in text and how a CodePointCursor reads one emoji starting
 * from a given position.
 */
package com.NorviLin.emoji;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiUtilsTest {
    @Test
    public void joinerSequenceIsOneEmojiAndTextBreaksTheRun() {
        // Four code points that form one emoji: countEmojiRun gives 1 for them alone and 0 once a
        // letter follows, while countEmojis gives 2 for the same text.
        String lifter = new String(new int[]{127947, 8205, 9792, 65039}, 0, 4);
        assertEquals(1, EmojiUtils.countEmojiRun(lifter));
        assertEquals(2, EmojiUtils.countEmojis(lifter + "a"));
        assertEquals(0, EmojiUtils.countEmojiRun(lifter + "a"));
    }

    @Test
    public void emojiStringIsReadFromTheCursorPosition() {
        String text = "a" + new String(Character.toChars(128512));
        EmojiUtils.CodePointCursor cursor = new EmojiUtils.CodePointCursor(text);
        cursor.position = 1;
        int descriptor = EmojiDescriptor.getDescriptor(cursor);
        // The position is set back to 1 after getDescriptor, so getEmojiString reads from the same
        // index, just past the leading letter.
        cursor.position = 1;
        assertEquals(text.substring(1), cursor.getEmojiString(descriptor));
    }
}
