/*
 * Routes message and chat change notifications onto the main thread through three Handler objects
 * built on the main looper, each switching on msg.what. processingHandler reports message
 * additions, status changes, updates and clears and refreshes chats; retryHandler re-enters
 * dispatch and forwards acks; syncHandler works on raw jid strings and rebuilds chat entries after
 * a reset. dispatch either runs processMessage at once on the main thread or posts it through
 * retryHandler, so calls made through dispatch reach observers, the chat list manager and the
 * payments handler on the main thread.
 */
package com.NorviLin.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.NorviLin.AckHandler;
import com.NorviLin.ChatListManager;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.PaymentsHandler;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ThreadUtils2;

public class MessageDispatcher {
    private static volatile MessageDispatcher instance;
    private final ChatListManager store;
    private final MessageStoreObservers sender;
    private final AckHandler ackHandler;
    private final PaymentsHandler paymentsHandler;
    public final Handler processingHandler;
    public final Handler retryHandler;
    public final Handler syncHandler;
    /** The message store's names for the three handlers. */
    public final Handler messageHandler;
    public final Handler chatHandler;
    public final Handler handler;
    public final Handler postHandler;
    public final Handler deletionHandler;

    /**
     * Same double-checked singleton pattern as the other stores, built from their singleton
     * instances.
     */
    public static MessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (MessageDispatcher.class) {
                if (instance == null) {
                    instance = new MessageDispatcher(ChatRepository.getInstance(), JidResolver.getInstance(), ChatStore.getInstance(), ChatListManager.getInstance(), MessageStoreObservers.INSTANCE, AckHandler.INSTANCE, PaymentsHandler.INSTANCE);
                }
            }
        }
        return instance;
    }

    /**
     * chatRepository, jidResolver and chatStore are not kept in fields; only the handler
     * subclasses below capture and use them.
     */
    private MessageDispatcher(ChatRepository chatRepository, JidResolver jidResolver, ChatStore chatStore, ChatListManager chatListManager, MessageStoreObservers observers, AckHandler ackHandler, PaymentsHandler paymentsHandler) {
        this.store = chatListManager;
        sender = observers;
        this.ackHandler = ackHandler;
        this.paymentsHandler = paymentsHandler;
        this.processingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                com.NorviLin.protocol.Message2 message = (com.NorviLin.protocol.Message2) msg.obj;
                switch (msg.what) {
                    case 3:
                        observers.notifyMessageAdded(message);
                        return;
                    // Updates the chat entry first and then reports the status in arg1, the
                    // reverse of case 5, which reports first and then updates with sync disabled.
                    case 4: {
                        Jid chat = Preconditions.checkNotNull(message.key.chatJid);
                        chatListManager.updateChat(chat);
                        observers.notifyMessageStatusSet(message, msg.arg1);
                        return;
                    }
                    case 5: {
                        observers.notifyMessageStatusSet(message, msg.arg1);
                        Jid chat = Preconditions.checkNotNull(message.key.chatJid);
                        chatListManager.updateChatWithSync(chat, false);
                        return;
                    }
                    case 6:
                        chatListManager.refreshChatList();
                        return;
                    case 7:
                        observers.notifyCleared();
                        return;
                    case 11:
                        observers.notifyMessageUpdated(message);
                        return;
                    // Unknown codes are ignored, as in the other two handlers.
                    default:
                        return;
                }
            }
        };
        this.retryHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                com.NorviLin.protocol.Message2 message = (com.NorviLin.protocol.Message2) msg.obj;
                switch (msg.what) {
                    // arg1 carries the handler value; this already runs on the main looper, so
                    // dispatch processes the message at once instead of posting again.
                    case 2:
                        dispatch(message, msg.arg1);
                        return;
                    case 10:
                        observers.notifyMessageChanged(message);
                        return;
                    case 12: {
                        Jid chat = Preconditions.checkNotNull(message.key.chatJid);
                        ackHandler.onAckReceived(chat);
                        return;
                    }
                    case 13: {
                        Jid chat = Preconditions.checkNotNull(message.key.chatJid);
                        ackHandler.onAckCleared(chat);
                        return;
                    }
                    default:
                        return;
                }
            }
        };
        this.syncHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                // Unlike the other handlers, msg.obj here is a raw jid string, resolved before use
                // in cases 1 and 2.
                switch (msg.what) {
                    case 1: {
                        String oldRawJid = (String) msg.obj;
                        Jid jid = jidResolver.resolve(oldRawJid);
                        chatListManager.updateChatWithSync(jid, false);
                        return;
                    }
                    case 2: {
                        String oldRawJid = (String) msg.obj;
                        Jid jid = jidResolver.resolve(oldRawJid);
                        observers.notifyChatRemoved(jid);
                        chatListManager.updateChatWithSync(jid, false);
                        return;
                    }
                    // After the chat store reset, observers hear that the system jid was removed,
                    // then every known chat is reported removed and updated again with sync set to
                    // true.
                    case 8:
                        chatStore.reset();
                        observers.notifyChatRemoved(JidResolver.SYSTEM_JID);
                        for (Jid jid : chatRepository.getChatJids()) {
                            observers.notifyChatRemoved(jid);
                            chatListManager.updateChatWithSync(jid, true);
                        }
                        return;
                    // Same as case 8, except that chats failing JidUtils.isValid are removed from
                    // the repository, the manager's message store and its list updater instead of
                    // being updated.
                    case 9:
                        chatStore.reset();
                        observers.notifyChatRemoved(JidResolver.SYSTEM_JID);
                        for (Jid jid : chatRepository.getChatJids()) {
                            // Chats whose jid fails the check are dropped from every store
                            if (!JidUtils.isValid(jid)) {
                                chatRepository.removeChat(jid);
                                chatListManager.messageStore.deleteChat(jid);
                                chatListManager.listUpdater.invalidate();
                                chatListManager.listUpdater.removeChat(jid);
                                observers.notifyChatRemoved(jid);
                            } else {
                                observers.notifyChatRemoved(jid);
                                chatListManager.updateChatWithSync(jid, true);
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        // The alias fields share handler objects: messageHandler is processingHandler,
        // chatHandler, handler and postHandler are retryHandler, and deletionHandler is
        // syncHandler, so a what code means the same thing whichever alias sends it.
        this.messageHandler = this.processingHandler;
        this.chatHandler = this.handler = this.postHandler = this.retryHandler;
        this.deletionHandler = this.syncHandler;
    }

    /**
     * notifyChanged and notifyUpdated both just call dispatch, and the int reaches observers
     * unchanged.
     */
    public final void notifyChanged(com.NorviLin.protocol.Message2 message, int handler) {
        dispatch(message, handler);
    }

    public final void notifyUpdated(com.NorviLin.protocol.Message2 message, int handler) {
        dispatch(message, handler);
    }

    // Runs on the main thread, posting there when called from another thread
    public final void dispatch(com.NorviLin.protocol.Message2 message, int handler) {
        if (!ThreadUtils2.isMainThread()) {
            // The posted Runnable calls processMessage directly and does not go through
            // retryHandler's handleMessage switch.
            retryHandler.post(() -> processMessage(message, handler));
            return;
        }
        processMessage(message, handler);
    }

    /**
     * Notifies observers with the handler value, updates the message's chat without sync, and
     * passes any payment transaction to the payments handler; chatJid goes through
     * Preconditions.checkNotNull before the chat update.
     */
    final void processMessage(com.NorviLin.protocol.Message2 message, int handler) {
        sender.notifyMessageProcessed(message, handler);
        store.updateChatWithSync(Preconditions.checkNotNull(message.key.chatJid), false);
        if (message.paymentTransaction != null) {
            paymentsHandler.onPaymentMessage(message.paymentTransaction);
        }
    }
}
