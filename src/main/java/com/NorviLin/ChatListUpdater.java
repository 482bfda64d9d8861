/*
 * One shared observer list that passes list-wide and per-chat change notices to every registered
 * listener, then refreshes the app widget with the application context after each notice.
 * invalidate, notifyChanged and removeChat add nothing of their own; they forward to refresh or
 * refreshChat.
 */
package com.NorviLin;

import com.NorviLin.jid.Jid;
import com.lanvedor.util.ObserverList;

/** Tells the chat list screens what to redraw: the whole list or one chat's row; the chats widget redraws on each. */
public final class ChatListUpdater extends ObserverList<ChatListUpdater.Listener> {
    public static final ChatListUpdater instance = new ChatListUpdater();

    private ChatListUpdater() {
    }

    public void refresh() {
        for (Listener listener : observers) {
            listener.onChatListChanged();
        }
        // The widget refresh runs even when no listener is registered.
        com.NorviLin.appwidget.WidgetProvider.refresh(com.NorviLin.core.AppComponent.instance.context);
    }

    public void invalidate() {
        refresh();
    }

    public void refreshChat(Jid jid) {
        for (Listener listener : observers) {
            listener.onChatChanged(jid);
        }
        com.NorviLin.appwidget.WidgetProvider.refresh(com.NorviLin.core.AppComponent.instance.context);
    }

    /** The chat's details changed, e.g. after a sync. */
    public void notifyChanged(Jid jid) {
        refreshChat(jid);
    }

    public void removeChat(Jid jid) {
        refreshChat(jid);
    }

    public interface Listener {
        void onChatListChanged();

        void onChatChanged(Jid jid);
    }
}
