package com.NorviLin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.NorviLin.core.MediaStorage;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatListEditor;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageStore;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Chat history: email a chat (picked with request 10), archive all chats (dialog 3), delete all
 * chats (dialog 4), clear all messages, with or without their media (dialog 5).
 */
public class SettingsChatHistory extends WaPreferenceActivity {
    Executor worker = AppInfo.getInstance();
    final MediaStorage storage = MediaStorage.getInstance();
    private final MessageStore messageStore = MessageStore.getInstance();
    private final ChatListEditor chatListEditor = ChatListEditor.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_chat_history);
        addPreferencesFromResource(R.xml.preferences_chat_history);
        findPreference("email_history").setOnPreferenceClickListener(new ChatHistoryEmailListener(this));
        findPreference("archive_all").setOnPreferenceClickListener(new ChatHistoryAction3Listener(this));
        findPreference("delete_all").setOnPreferenceClickListener(new ChatHistoryAction4Listener(this));
        findPreference("clear_all").setOnPreferenceClickListener(new ChatHistoryAction5Listener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 3:
                return new AlertDialog.Builder(this).setMessage(R.string.archive_all_chats_ask)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            for (Jid jid : chats()) {
                                chatListEditor.setArchived(jid, true);
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
            case 4:
                return new AlertDialog.Builder(this).setMessage(R.string.delete_all_chats_ask)
                        .setPositiveButton(R.string.delete_all, (dialog, which) -> {
                            for (Jid jid : chats()) {
                                chatListEditor.deleteChat(jid, true);
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
            case 5:
                return new AlertDialog.Builder(this).setMessage(R.string.clear_all_chats_ask)
                        .setPositiveButton(R.string.clear_all, new ChatHistoryConfirmListener(this, false))
                        .setNeutralButton(R.string.clear_all_with_media, new ChatHistoryConfirmListener(this, true))
                        .setNegativeButton(R.string.cancel, null).create();
            default:
                return super.onCreateDialog(id);
        }
    }

    private ArrayList<Jid> chats() {
        ArrayList<Jid> jids = new ArrayList<>();
        for (Map.Entry<Jid, ?> entry : ChatStore.getInstance().entries()) {
            jids.add(entry.getKey());
        }
        return jids;
    }

    /** Runs on the worker: every message goes, and with deleteMedia the media files too. */
    void clearChats(boolean deleteMedia) {
        Log.i("settings-chat-history/clear-all media=" + deleteMedia);
        messageStore.deleteAllMessages(deleteMedia);
        runOnUiThread(this::hideProgress);
    }

    void deleteEntry(ChatEntry2 entry) {
        chatListEditor.deleteChat(entry.jid, true);
    }

    void restoreEntry(ChatEntry2 entry) {
        chatListEditor.setArchived(entry.jid, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            emailHistory(JidResolver.getInstance().resolve(data.getStringExtra("a_b")));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Hands the chat's text, one line a message, to an email app. */
    private void emailHistory(Jid jid) {
        ChatEntry2 contact = chatListEditor.getChatEntry(jid);
        String name = contact != null && contact.displayName != null ? contact.displayName : jid.user;
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = DatabaseLocks.getInstance().databaseHelper.getReadableDatabase().rawQuery(
                "SELECT timestamp, key_from_me, data FROM messages WHERE key_remote_jid=? AND data IS NOT NULL ORDER BY _id", new String[]{jid.raw})) {
            while (cursor.moveToNext()) {
                text.append(DateFormat.format("yyyy-MM-dd HH:mm", cursor.getLong(0))).append(" - ")
                        .append(cursor.getInt(1) == 1 ? getString(R.string.you) : name).append(": ").append(cursor.getString(2)).append('\n');
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_conversation_subject) + " " + name)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(send, getString(R.string.email_conversation_subject)));
    }
}
