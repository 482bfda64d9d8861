package com.NorviLin.data;

import com.NorviLin.core.AbTestConfig;
import com.NorviLin.jid.Jid;

import java.util.Collections;

/**
 * The user's block list (pref "block_list", raw jids): messages of blocked chats do not open
 * chats.
 */
public final class ContactBlocker {
    private static volatile ContactBlocker instance;
    private final AbTestConfig preferences;

    private ContactBlocker(AbTestConfig preferences) {
        this.preferences = preferences;
    }

    public static ContactBlocker getInstance() {
        if (instance == null) {
            synchronized (ContactBlocker.class) {
                if (instance == null) {
                    instance = new ContactBlocker(AbTestConfig.getInstance());
                }
            }
        }
        return instance;
    }

    final boolean isBlocked(Jid jid) {
        return this.preferences.preferences.getStringSet("block_list", Collections.<String>emptySet()).contains(jid.raw);
    }
}
