/*
 * A lazily created singleton that deletes and revokes messages through the message store and the
 * message sender, and clears chats through ChatClearer. revokeMessages handles each message on its
 * own: it deletes the message locally, checks whether a revoke is possible, then builds a revoke
 * that reuses the message's key.
 */
package com.NorviLin;

import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.MessageSender;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.SyncMutation;
import com.NorviLin.protocol.media.RevokedMessage;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaUtils;

import java.util.Collection;
import java.util.Collections;

/** Deleting messages for me, revoking them for everyone, and clearing a chat. */
public final class ChatManager {
    private static volatile ChatManager instance;
    public final MessageStore messageDeleter;
    public final ChatClearer chatClearer;
    public final SyncMutation.Queue syncQueue = new SyncMutation.Queue();
    private final MessageSender messageSender;

    private ChatManager(MessageStore messageStore, MessageSender messageSender) {
        this.messageDeleter = messageStore;
        this.chatClearer = new ChatClearer(messageStore);
        this.messageSender = messageSender;
    }

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager(MessageStore.getInstance(), MessageSender.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Deletes the messages for everyone: each own message that reached the server gives way to a
     * revoked row under its key (edit version 7), which is sent to the chat; a status leaves no
     * row. A message that cannot be revoked is only deleted here.
     */
    public void revokeMessages(Collection<Message2> messages, boolean deleteMedia) {
        Log.i("chatmanager/revoke " + messages.size());
        for (Message2 message : messages) {
            boolean status = JidUtils.isStatus(message.key.jid);
            // The local delete always runs first, so even a message that cannot be revoked
            // disappears here; the third argument is always true and the fourth marks status
            // messages.
            this.messageDeleter.deleteMessage(message, deleteMedia, true, status);
            // Three cases stop after the local delete: a message from someone else, a message of
            // media type 15, or one that MediaUtils reports as unrevokable.
            if (!message.key.fromMe || message.mediaType == 15 || MediaUtils.hasUnrevokableMessage(Collections.singletonList(message))) {
                Log.w("chatmanager/revoke/deleted-only " + message.key);
                continue;
            }
            // The revoke reuses the original key and timestamp, so it points at the same message
            // the delete just removed.
            RevokedMessage revoke = new RevokedMessage(message.key, message.timestamp);
            revoke.remoteResource = message.remoteResource;
            revoke.editVersion = 7;
            // For a status, the revoke is sent with -1 as the second argument and is not stored;
            // in any other chat it is only added to the store.
            if (status) {
                this.messageSender.send(revoke, -1);
            } else {
                this.messageDeleter.addMessage(revoke);
            }
        }
    }

    /** Clears a chat's messages of the given media types. */
    public static final class ChatClearer {
        private final MessageStore messageStore;

        ChatClearer(MessageStore messageStore) {
            this.messageStore = messageStore;
        }

        public void clearChat(Jid jid, String types, boolean deleteStarred, boolean deleteFiles) {
            this.messageStore.deleteMessagesService(jid, types, deleteStarred, deleteFiles);
        }
    }
}
