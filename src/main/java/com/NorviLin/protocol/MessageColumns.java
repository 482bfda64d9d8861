/*
 * Maps a message's type, class and sender onto the chat-list and storage decisions the stores
 * make: which rows carry media, start or unarchive a chat, move its preview or sort order, or
 * count as the user's own or as important, and which messages may be stored at all. Every check
 * reads only the message, the given config and, where asked, whether the chat exists.
 */
package com.NorviLin.protocol;

import com.NorviLin.AppConfig2;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.protocol.message.SystemMessage;
import com.lanvedor.util.Log;

/**
 * What a message's type means for the chat list and the messages row. Types: 0 text (and system
 * events, status 6), 1 image, 2 audio, 3 video, 4 contact, 5 location, 8 call log, 9 document, 10
 * missed call, 11 undecrypted placeholder, 13 GIF, 14 contacts, 15 revoked, 16 live location, 20
 * sticker, 23 product.
 */
public final class MessageColumns {
    private MessageColumns() {}

    /** The types stored with a media file, read back as MediaMessage. */
    public static boolean isMediaType(byte type) {
        // Example: type 13 (GIF) returns true, type 5 (location) false.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 9:
            case 13:
            case 20:
            case 23:
                return true;
            default:
                return false;
        }
    }

    /** Call-log rows live in the calls list, never in a chat's preview. */
    public static boolean isHiddenFromChatList(Message2 message) {
        return message.mediaType == 8;
    }

    /** Messages that do not start a chat on their own: hidden rows, revokes and system events other than a group's creation. */
    public static boolean isChatlessMessage(Message2 message) {
        // && binds tighter than ||, so the SystemMessage test applies only to system events; type
        // 8 and 15 rows are chatless whatever their class.
        return isHiddenFromChatList(message) || message.mediaType == 15
                || message instanceof SystemMessage && !isGroupCreation((SystemMessage) message);
    }

    /** In an existing chat, system events other than subject changes and creation leave the preview alone. */
    public static boolean updatesLastMessage(Message2 message, boolean chatExists) {
        // A new chat always takes the message as its preview, whatever its kind.
        if (!chatExists || !(message instanceof SystemMessage)) {
            return true;
        }
        SystemMessage event = (SystemMessage) message;
        // Example: action 1 or 9 returns true; any other action returns false.
        return event.action == 1 || isGroupCreation(event);
    }

    /** System events are stored as the user's own rows but still count as unseen. */
    public static boolean isUnseenOwnMessage(Message2 message) {
        // Example: a fromMe text returns false; only system events qualify.
        return message.key.fromMe && message instanceof SystemMessage;
    }

    /** Only real content brings a chat back out of the archive: no system events, revokes or hidden rows. */
    public static boolean unarchives(Message2 message) {
        return !(message instanceof SystemMessage) && message.mediaType != 15 && !isHiddenFromChatList(message);
    }

    /** The group's description is shown once the user joins or is added, when someone else created it. */
    public static boolean showsGroupDescription(AppConfig2 config, Message2 message) {
        // The creator is taken from the remoteResource of the creation event.
        return JidUtils.isGroup(message.key.jid) && message instanceof SystemMessage
                && isGroupCreation((SystemMessage) message) && !config.isOwnJid(message.remoteResource);
    }

    /** The chat moves up for new chats, for content, and for system events the user caused. */
    public static boolean updatesSortTimestamp(AppConfig2 config, Message2 message, boolean chatExists) {
        // Example: in an existing chat, a system event from another participant returns false,
        // while one whose remoteResource is the user returns true.
        return !chatExists || !(message instanceof SystemMessage) || config.isOwnJid(message.remoteResource);
    }

    /** Sent by the user (from this or another of their devices), not a system event. */
    public static boolean isMyMessage(AppConfig2 config, Message2 message) {
        // Example: a text with fromMe false but remoteResource set to the user's own jid still
        // counts; a system event never does.
        return (message.key.fromMe || config.isOwnJid(message.remoteResource)) && !(message instanceof SystemMessage);
    }

    /** Mentions the user or replies to one of the user's messages. */
    public static boolean isImportant(AppConfig2 config, Message2 message) {
        // The user's own messages are never important, even if they mention the user.
        if (message.key.fromMe) {
            return false;
        }
        Jid me = config.getMeJid();
        // Without an own jid, the mention check is skipped and only the quote decides.
        if (me != null && message.mentionedJids != null && message.mentionedJids.contains(me.raw)) {
            return true;
        }
        return message.quoted != null && message.quoted.key.fromMe;
    }

    /** Messages in the user's own chat are read as soon as they are added. */
    public static boolean shouldMarkRead(AppConfig2 config, Message2 message) {
        return config.isMe(message.key.jid);
    }

    public static long currentServerTime(Clock clock) {
        // Reads the given clock directly, with no offset applied.
        return clock.now();
    }

    /** Refuses a message that could not be stored: no key id or chat, or a class that does not match its type. */
    public static void validate(Message2 message) {
        // Example: an id of length 0 or a null chat jid throws; so does a type 1 message that is
        // not a MediaMessage, or a MediaMessage of type 0.
        if (message.key.id == null || message.key.id.length() == 0 || message.key.jid == null) {
            throw new IllegalArgumentException("invalid message key " + describe(message));
        }
        if (isMediaType(message.mediaType) != message instanceof MediaMessage) {
            throw new IllegalArgumentException("media type does not match class " + describe(message));
        }
    }

    public static void onMessageReplaced(Message2 message) {
        Log.i("msgstore/placeholder-replaced " + describe(message));
    }

    public static String describe(Message2 message) {
        return "key=" + message.key + " type=" + message.mediaType + " status=" + message.status + " row=" + message.rowId
                + " remote_resource=" + message.remoteResource + " class=" + message.getClass().getSimpleName();
    }

    /** Actions 9 and 11 create a group (they set both its subject and creation time). */
    private static boolean isGroupCreation(SystemMessage event) {
        return event.action == 9 || event.action == 11;
    }
}
