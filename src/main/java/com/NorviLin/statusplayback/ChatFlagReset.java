/*
 * A Runnable that writes the given chat entry back through the fragment's contact store,
 * persisting whatever state the entry holds when it runs.
 */
package com.NorviLin.statusplayback;

import com.NorviLin.data.ChatEntry2;

/** Stores a contact whose needs-update flag the playback cleared. */
final class ChatFlagReset implements Runnable {
    private final StatusPlaybackFragment fragment;
    private final ChatEntry2 chat;

    ChatFlagReset(StatusPlaybackFragment fragment, ChatEntry2 chat) {
        this.fragment = fragment;
        this.chat = chat;
    }

    @Override
    public void run() {
        fragment.contactStore.update(chat);
    }
}
