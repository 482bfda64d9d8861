/*
 * Checks the value behaviour of Message2.MessageKey and the message classes. It covers key
 * equality and hashing across the copy constructor, alias fields that must point at the same
 * object, and the sender fallback in one-to-one chats. It also covers the MessageStatus ordering
 * and copying a message onto a new key. Jids are resolved through JidResolver, and keys built from
 * separately resolved equal strings are expected to be equal.
 */
package com.NorviLin.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.lanvedor.MediaData;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageModelTest {
    private static Jid jid(String raw) {
        return JidResolver.getInstance().resolve(raw);
    }

    @Test
    public void keysAreEqualAndHashAlikeAcrossCopies() {
        Message2.MessageKey key = new Message2.MessageKey(jid("111@s.example"), true, "ABC");
        Message2.MessageKey copy = new Message2.MessageKey(key);
        // Keys are equal when the chat jid, fromMe and id all match. Changing any one of the three
        // must keep a key out of the set.
        assertEquals(key, copy);
        assertEquals(key.hashCode(), copy.hashCode());
        Set<Message2.MessageKey> keys = new HashSet<>();
        keys.add(key);
        assertTrue(keys.contains(copy));
        assertTrue(keys.contains(new Message2.MessageKey(jid("111@s.example"), true, "ABC")));
        assertFalse(keys.contains(new Message2.MessageKey(jid("111@s.example"), false, "ABC")));
        assertFalse(keys.contains(new Message2.MessageKey(jid("222@s.example"), true, "ABC")));
        assertFalse(keys.contains(new Message2.MessageKey(jid("111@s.example"), true, "ABD")));
        // The alias names are one value.
        assertSame(key.remoteJid, key.jid);
        assertSame(key.remoteJid, key.chatJid);
        // chatId is the chat jid as a raw string.
        assertEquals("111@s.example", key.chatId);
        TextMessage message = new TextMessage(key, 5L);
        // The message-level aliases are checked by identity or equality against the primary
        // fields, so reading any of them gives the same value.
        assertSame(message.key, message.messageKey);
        assertSame(key.jid, message.jid);
        assertEquals(message.mediaType, message.type);
        assertEquals(message.mediaType, message.messageType);
    }

    @Test
    public void aOneToOneMessageWithNoParticipantIsSentByItsChat() {
        TextMessage message = new TextMessage(new Message2.MessageKey(jid("111@s.example"), false, "P1"), 5L);
        // An empty remoteResource is treated like none, and getSenderRawJid then falls back to the
        // chat jid.
        message.remoteResource = "";
        assertEquals("111@s.example", message.getSenderRawJid());
    }

    @Test
    public void statusesOrderByDeliveryProgress() {
        // The codes are listed in ascending progress, and that order is not numeric: 13 ranks
        // below 8, and 8 ranks below 6.
        int[] progress = {0, 1, 3, 4, 5, 12, 13, 8, 6};
        for (int i = 1; i < progress.length; i++) {
            // Each adjacent pair must compare correctly in both directions, so the whole list is
            // strictly increasing.
            assertTrue(progress[i - 1] + " < " + progress[i], MessageStatus.compare(progress[i - 1], progress[i]) < 0);
            assertTrue(MessageStatus.compare(progress[i], progress[i - 1]) > 0);
        }
        // 8 and 9 compare as equal although they differ, and equal codes compare as 0.
        assertEquals(0, MessageStatus.compare(8, 9));
        assertEquals(0, MessageStatus.compare(4, 4));
    }

    @Test
    public void broadcastCopiesKeepContentUnderTheNewKey() {
        Message2.MessageKey key = new Message2.MessageKey(jid("123@broadcast"), true, "B1");
        Message2.MessageKey recipient = new Message2.MessageKey(jid("111@s.example"), true, "B1");
        VideoMessage2 image = new VideoMessage2(key, 7L);
        image.mediaData = new MediaData();
        image.caption = "hi";
        image.fileHash = "hash";
        image.setFlag(4);
        // create moves the content onto the recipient key, keeping the timestamp, caption, file
        // hash and flags. mediaData is shared as the same instance rather than copied.
        VideoMessage2 copy = (VideoMessage2) image.create(recipient);
        assertEquals(recipient, copy.key);
        assertEquals(7L, copy.timestamp);
        assertSame(image.mediaData, copy.mediaData);
        assertEquals("hi", copy.caption);
        assertEquals("hash", copy.fileHash);
        assertTrue(copy.hasFlag(4));

        TextMessage text = new TextMessage(key, 9L);
        text.setText("hello");
        text.url = "http://x.example";
        // The text copy keeps its text and url, and its key differs from the source key because
        // the chat jid is now the recipient.
        TextMessage textCopy = (TextMessage) text.create(recipient);
        assertEquals("hello", textCopy.getText());
        assertEquals("http://x.example", textCopy.url);
        assertNotEquals(text.key, textCopy.key);
    }
}
