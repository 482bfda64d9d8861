/*
 * Pins down the static classification rules in MessageColumns against hand-built messages. It
 * covers which type bytes count as media and what validate rejects. It also covers how the
 * chat-list, archive, last-message, sort-order, importance and read-marking rules treat each
 * message kind. Every test relies on setUp having reset AppConfig2 and AbTestConfig and written
 * the phone prefs, so the config identifies this device as ME. The last test checks that
 * MessageFactory hands out distinct 32-character uppercase hex ids for the chat it is given.
 */
package com.NorviLin.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.NorviLin.AppConfig2;
import com.NorviLin.SingletonReset;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.media.RawMessage;
import com.NorviLin.protocol.media.RevokedMessage;
import com.NorviLin.protocol.media.TextMessage;
import com.NorviLin.protocol.media.VideoMessage2;
import com.NorviLin.protocol.message.SystemMessage;

import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageColumnsTest {
    /**
     * This device's own jid, built from the cc 36 and ph 12345 written in setUp. The mention and
     * group-description checks compare against it.
     */
    private static final String ME = "3612345@" + JidUtils.USER_SERVER;
    private final Jid chat = JidResolver.getInstance().resolve("3698765@" + JidUtils.USER_SERVER);
    /**
     * The group jid shares the one-to-one chat's number part but lives on the group server, so the
     * two are distinct jids.
     */
    private final Jid group = JidResolver.getInstance().resolve("3698765-1500@" + JidUtils.GROUP_SERVER);
    private AppConfig2 config;

    @Before
    public void setUp() throws Exception {
        SingletonReset.reset(AppConfig2.class, AbTestConfig.class);
        // The prefs are written after the reset and before getInstance creates the new config, so
        // that config sees this number.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.NorviLin_preferences", Context.MODE_PRIVATE)
                .edit().putString("cc", "36").putString("ph", "12345").commit();
        config = AppConfig2.getInstance();
    }

    private Message2.MessageKey key(Jid jid, boolean fromMe, String id) {
        return new Message2.MessageKey(jid, fromMe, id);
    }

    @Test
    public void mediaTypesMatchTheMediaClassesAndValidateChecksIt() {
        // The bytes in the first loop must count as media and those in the second must not,
        // including 8, which the callLog message below uses.
        for (int t : new int[] {1, 2, 3, 9, 13, 20, 23}) {
            assertTrue("type " + t, MessageColumns.isMediaType((byte) t));
        }
        for (int t : new int[] {0, 4, 5, 8, 10, 11, 15, 16}) {
            assertFalse("type " + t, MessageColumns.isMediaType((byte) t));
        }
        // A VideoMessage2 passes validate. A RawMessage must be rejected with
        // IllegalArgumentException, because its type byte 1 is a media type but the object is not
        // a media class. A message with an empty id is rejected the same way.
        MessageColumns.validate(new VideoMessage2(key(chat, true, "V1"), 1L));
        try {
            MessageColumns.validate(new RawMessage(key(chat, false, "R1"), 1L, (byte) 1));
            fail("type 1 without media class");
        } catch (IllegalArgumentException expected) {
        }
        try {
            MessageColumns.validate(new TextMessage(key(chat, false, ""), 1L));
            fail("empty id");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void chatListRulesByKind() {
        Message2 text = new TextMessage(key(chat, false, "T1"), 1L);
        Message2 callLog = new RawMessage(key(chat, true, "C1"), 1L, (byte) 8);
        Message2 revoked = new RevokedMessage(key(chat, false, "D1"), 1L);
        SystemMessage event = new SystemMessage(key(group, true, "S1"), 1L, 46);
        SystemMessage created = new SystemMessage(key(group, true, "S2"), 1L, 9);

        // A RawMessage of type 8 is both hidden from the chat list and chatless, while a plain
        // text message is neither.
        assertTrue(MessageColumns.isHiddenFromChatList(callLog));
        assertFalse(MessageColumns.isHiddenFromChatList(text));
        assertTrue(MessageColumns.isChatlessMessage(callLog));
        assertTrue(MessageColumns.isChatlessMessage(revoked));
        // System messages differ by their third constructor argument: 46 counts as chatless, while
        // 9 does not.
        assertTrue(MessageColumns.isChatlessMessage(event));
        assertFalse(MessageColumns.isChatlessMessage(created));
        assertFalse(MessageColumns.isChatlessMessage(text));

        assertTrue(MessageColumns.unarchives(text));
        assertFalse(MessageColumns.unarchives(revoked));
        assertFalse(MessageColumns.unarchives(event));

        // The boolean argument flips the result for the 46 event but not for the 9 one.
        assertTrue(MessageColumns.updatesLastMessage(event, false));
        assertFalse(MessageColumns.updatesLastMessage(event, true));
        assertTrue(MessageColumns.updatesLastMessage(created, true));
        // With the same flag, updatesSortTimestamp is false for the event and true for a text
        // message.
        assertFalse(MessageColumns.updatesSortTimestamp(config, event, true));
        assertTrue(MessageColumns.updatesSortTimestamp(config, text, true));

        // The constructor sets status 6 and keeps its third argument as the media size. The event
        // counts as an unseen own message, yet isMyMessage is false for it even though its key is
        // fromMe, while a fromMe text message counts as mine.
        assertEquals(6, event.status);
        assertEquals(46, event.getMediaSize());
        assertTrue(MessageColumns.isUnseenOwnMessage(event));
        assertFalse(MessageColumns.isMyMessage(config, event));
        assertTrue(MessageColumns.isMyMessage(config, new TextMessage(key(chat, true, "T2"), 1L)));
        // showsGroupDescription turns false once remoteResource is ME. A fresh message is built so
        // that the first assertion's object is left unchanged.
        assertTrue(MessageColumns.showsGroupDescription(config, created));
        created = new SystemMessage(key(group, true, "S3"), 1L, 9);
        created.remoteResource = ME;
        assertFalse(MessageColumns.showsGroupDescription(config, created));
    }

    @Test
    public void importantMeansMentionOrReplyToMe() {
        // In a group, a message is important only when someone else sent it and it mentions ME or
        // quotes a fromMe message. The same mention on an own message does not count.
        Message2 plain = new TextMessage(key(group, false, "I1"), 1L);
        assertFalse(MessageColumns.isImportant(config, plain));

        Message2 mention = new TextMessage(key(group, false, "I2"), 1L);
        mention.mentionedJids = Collections.singletonList(ME);
        assertTrue(MessageColumns.isImportant(config, mention));

        Message2 reply = new TextMessage(key(group, false, "I3"), 1L);
        reply.quoted = new TextMessage(key(group, true, "I0"), 0L);
        assertTrue(MessageColumns.isImportant(config, reply));

        Message2 own = new TextMessage(key(group, true, "I4"), 1L);
        own.mentionedJids = Collections.singletonList(ME);
        assertFalse(MessageColumns.isImportant(config, own));

        // A fromMe message in the chat with this device's own jid is marked read, while a received
        // group message is not.
        assertTrue(MessageColumns.shouldMarkRead(config, new TextMessage(key(config.getMeJid(), true, "I5"), 1L)));
        assertFalse(MessageColumns.shouldMarkRead(config, plain));
    }

    @Test
    public void newKeysAreUniqueHexIdsForTheChat() {
        // Two calls for the same chat must give different ids, each made of 32 uppercase hex
        // characters, and the key must carry the chat and fromMe through.
        Message2.MessageKey first = MessageFactory.getInstance().create(chat, true);
        Message2.MessageKey second = MessageFactory.getInstance().create(chat, true);
        assertEquals(chat, first.remoteJid);
        assertTrue(first.fromMe);
        assertTrue(first.id, first.id.matches("[0-9A-F]{32}"));
        assertNotEquals(first.id, second.id);
    }
}
