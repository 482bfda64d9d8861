/*
 * Exposes, as key and value entries, the per-contact settings that a custom chats list displays.
 */
package com.gb.atnfas;

import java.util.List;

/**
 * The per-contact settings that a custom chats list shows: privacy ("use_privacy_jid_<jid>"),
 * notification ("jid_use_custom_<jid>") entries, and those of the list's current kind.
 */
public interface MethodPrivacy {
    List<data> getPrivacyEntries();

    List<data> getNotifyEntries();

    List<data> getVisibleEntries();
}
