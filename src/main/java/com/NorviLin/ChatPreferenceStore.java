/*
 * Keeps per-chat notification and gallery settings in a private SharedPreferences file, with one
 * key per field named "jid/field", and caches one mutable ChatSettingsEntry per jid in memory.
 * getSettings reads all six keys the first time a jid is asked for and returns the same cached
 * object after that. Each setter changes that shared entry, then save writes all six fields back
 * together. Writes go through apply, so the cache holds the new value at once while the disk write
 * finishes later. PendingUpdate pairs a contact change with a chat entry so the two are applied in
 * one step.
 */
package com.NorviLin;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.lanvedor.util.Log;

import java.util.HashMap;

/**
 * Per-chat settings (custom notification light, popup and vibration, gallery media visibility),
 * kept in the private preferences "chat_settings" under "jid/field". "individual_chat_defaults"
 * holds the defaults for individual chats.
 */
public final class ChatPreferenceStore {
    /**
     * Set once under the class lock. It is volatile so the unlocked first check in getInstance
     * sees a fully built store.
     */
    private static volatile ChatPreferenceStore instance;
    private final SharedPreferences preferences;
    /**
     * Keyed by the raw jid string. Nothing in this class removes entries, so each jid's entry
     * stays in memory once read.
     */
    private final HashMap<String, ChatSettingsEntry> cache = new HashMap<>();

    private ChatPreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static ChatPreferenceStore getInstance() {
        if (instance == null) {
            synchronized (ChatPreferenceStore.class) {
                if (instance == null) {
                    // Reads the app context from AppComponent, so that component must exist before
                    // the first call.
                    instance = new ChatPreferenceStore(AppComponent.instance.context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }

    /** The chat's settings; a chat with none stored gets a fresh entry (custom notifications off, visibility 0 = default). */
    static ChatSettingsEntry getSettings(ChatPreferenceStore store, String jid) {
        // The whole read-and-insert runs under the cache lock, so two threads asking for the same
        // jid get one shared entry, not two.
        synchronized (store.cache) {
            ChatSettingsEntry entry = store.cache.get(jid);
            if (entry == null) {
                SharedPreferences p = store.preferences;
                entry = new ChatSettingsEntry(jid);
                // With nothing stored, disabled defaults to true, so the chat follows the app-wide
                // notification settings. The string fields default to null and visibility to 0.
                entry.disabled = p.getBoolean(jid + "/disabled", true);
                entry.messageLight = p.getString(jid + "/message_light", null);
                entry.messagePopup = p.getString(jid + "/message_popup", null);
                entry.messageVibrate = p.getString(jid + "/message_vibrate", null);
                entry.callVibrate = p.getString(jid + "/call_vibrate", null);
                entry.mediaVisibility = p.getInt(jid + "/media_visibility", 0);
                store.cache.put(jid, entry);
            }
            return entry;
        }
    }

    /**
     * Same result as getSettings, including the load on first use.
     */
    static ChatSettingsEntry getChatSettings(ChatPreferenceStore store, String jid) {
        return getSettings(store, jid);
    }

    /** Whether the contact's statuses are muted. */
    public boolean isMuted(com.NorviLin.jid.Jid jid) {
        return StatusMuteStore.getInstance().isMuted(jid);
    }

    /**
     * Writes every field, even unchanged ones; a null string removes its key, which reads back as
     * null. The cache is not touched here, so callers must pass the cached entry from getSettings
     * to keep memory and storage in step.
     */
    public void save(ChatSettingsEntry entry) {
        String jid = entry.jid;
        preferences.edit()
                .putBoolean(jid + "/disabled", entry.disabled)
                .putString(jid + "/message_light", entry.messageLight)
                .putString(jid + "/message_popup", entry.messagePopup)
                .putString(jid + "/message_vibrate", entry.messageVibrate)
                .putString(jid + "/call_vibrate", entry.callVibrate)
                .putInt(jid + "/media_visibility", entry.mediaVisibility)
                .apply();
        Log.i("chatsettings/save " + jid);
    }

    public void update(ChatSettingsEntry entry) {
        save(entry);
    }

    public void setMessageLight(String jid, String color) {
        // Each setter edits the cached entry in place before saving, so anyone holding that entry
        // sees the change at once.
        ChatSettingsEntry entry = getSettings(this, jid);
        entry.messageLight = color;
        save(entry);
    }

    public void setMessagePopup(String jid, String popup) {
        ChatSettingsEntry entry = getSettings(this, jid);
        entry.messagePopup = popup;
        save(entry);
    }

    public void setMessageVibrate(String jid, String vibrate) {
        ChatSettingsEntry entry = getSettings(this, jid);
        entry.messageVibrate = vibrate;
        save(entry);
    }

    public void setCallVibrate(String jid, String vibrate) {
        ChatSettingsEntry entry = getSettings(this, jid);
        entry.callVibrate = vibrate;
        save(entry);
    }

    /** true turns the chat's custom notifications off: the app-wide ones apply again. */
    public void setDisabled(String jid, boolean disabled) {
        ChatSettingsEntry entry = getSettings(this, jid);
        entry.disabled = disabled;
        save(entry);
    }

    /**
     * The same instance is handed to every caller for its jid, so a change made by one caller is
     * visible to all.
     */
    public static final class ChatSettingsEntry {
        public final String jid;
        public boolean disabled;
        public String messageLight;
        public String messagePopup;
        public String messageVibrate;
        public String callVibrate;
        /** 0 = the default for the kind of chat, 1 = hidden from the gallery, 2 = shown. */
        public int mediaVisibility;

        ChatSettingsEntry(String jid) {
            this.jid = jid;
        }
    }

    /** A contact change and its chat's settings, stored together once, whichever of its runnable or handler message comes first. */
    public static final class PendingUpdate {
        final ContactStore contactStore;
        final ChatEntry2 contact;
        final ChatPreferenceStore chatStore;
        final ChatSettingsEntry chat;
        boolean applied;

        public PendingUpdate(ContactStore contactStore, ChatEntry2 contact, ChatPreferenceStore chatStore, ChatSettingsEntry chat) {
            this.contactStore = contactStore;
            this.contact = contact;
            this.chatStore = chatStore;
            this.chat = chat;
        }

        /**
         * Synchronized on this update, so the runnable and the handler message cannot run it at
         * the same time. The work runs on the calling thread through ChatUpdateRunnable.run.
         */
        synchronized void apply() {
            new ChatUpdateRunnable(this).run();
        }
    }
}
