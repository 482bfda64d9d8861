/*
 * Shows a quick-reply screen for one chat and sends a single text reply to it. onCreate resolves
 * the chat from the extras, loads the message to quote, moves a status over to its poster's chat,
 * and wires the send button, the mode buttons and a GIF search popup. Sending builds a TextMessage
 * that quotes the loaded message, hands it to MessageStore and finishes. A blocked chat detours
 * through dialog 106, and backing out with typed text detours through dialog 17. onReplyOpened and
 * onReplyClosed are empty overridable hooks run at the start and end of the screen's life.
 */
package com.NorviLin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactBlocker;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageLoader;
import com.NorviLin.data.MessageStore;
import com.NorviLin.gif_search.GifSearch;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;
import com.NorviLin.protocol.media.TextMessage;
import com.lanvedor.util.Log;

/**
 * The quick reply popup for one chat (extra "jid"): the chat's newest message (or the one of extras
 * "key_id" and "key_from_me" in it; a status is answered in its poster's chat), an entry and send,
 * and a GIF search (position 1 of the mode buttons). A reply to a blocked chat first asks to
 * unblock (dialog 106); leaving with typed text asks first (dialog 17).
 */
public class MessageReplyActivity extends DialogToastActivity {
    final ContactBlocker blockList = ContactBlocker.getInstance();
    final EntryTouchHandler touchHandler = new EntryTouchHandler();
    /**
     * The jid replies go to, read from chat after the status redirect, so it can differ from the
     * "jid" extra.
     */
    Jid chatJid;
    ChatEntry2 chat;
    /**
     * Stays null when the chat has no messages or no stored message matches the key.
     */
    protected Message2 message;
    protected View rootView;
    protected View replyView;
    MentionableEntry mentionEntry;
    View entryView;
    PopupWindow popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rawJid = getIntent().getStringExtra("jid");
        // Without a jid there is no chat, so the screen closes before any layout or popup exists.
        if (rawJid == null) {
            Log.w("messagereply/no-jid");
            finish();
            return;
        }
        chat = ContactStore.getInstance().getContact(rawJid);
        String keyId = getIntent().getStringExtra("key_id");
        // The key is built from the extra's chat jid, and key_from_me is false when absent.
        message = keyId == null ? loadNewestMessage(rawJid) : MessageStore.getInstance().getMessageByKey(new MessageKey(chat.jid, getIntent().getBooleanExtra("key_from_me", false), keyId));
        if (message != null && JidUtils.isStatus(message.key.jid)) {
            // A status is answered in its poster's chat.
            chat = ContactStore.getInstance().getContact(message.remoteResource);
        }
        // Read only after the redirect, so a reply to a status goes to its poster rather than the
        // status chat.
        chatJid = chat.jid;
        setContentView(R.layout.message_reply);
        rootView = findViewById(R.id.root_view);
        replyView = findViewById(R.id.reply);
        ((TextView) findViewById(R.id.contact_name)).setText(ContactNames.getInstance().getDisplayName(chat, rawJid));
        ((TextView) findViewById(R.id.quoted_message)).setText(message == null ? "" : message.getText());
        mentionEntry = (MentionableEntry) findViewById(R.id.entry);
        entryView = mentionEntry;
        mentionEntry.setOnTouchListener(new MessageReplyTouchListener(this));
        findViewById(R.id.send).setOnClickListener(new MessageReplyClickListener(this));
        findViewById(R.id.reply_text_mode).setOnClickListener(new PositionClickListener2(this, 0));
        findViewById(R.id.reply_gif_mode).setOnClickListener(new PositionClickListener2(this, 1));
        // The GIF search view lives in this full-width popup with a fixed height from resources,
        // and it stays hidden until position 1 is picked.
        popup = new PopupWindow(new GifSearch(this, new GifSelectedListener(this)).getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.reply_gif_popup_height));
        // Runs only once every view is wired, and onDestroy pairs it with onReplyClosed.
        onReplyOpened();
    }

    private static Message2 loadNewestMessage(String rawJid) {
        // The batch is limited to one row, and moveToLast takes its last row. Column 0 holds the
        // id passed to loadById, and an empty cursor yields null. The try block closes the cursor
        // either way.
        MessageStore.CursorResult result = MessageStore.getInstance().loadMessageBatch(rawJid, 1L);
        try (Cursor cursor = result.cursor) {
            return cursor.moveToLast() ? MessageLoader.getInstance().loadById(cursor.getLong(0)) : null;
        }
    }

    protected void onReplyOpened() {
    }

    protected void onReplyClosed() {
    }

    /** The navigation bar's height under the popup. */
    protected int getBottomInset() {
        // getRootWindowInsets gives null while the view is detached, and the inset then counts as
        // 0.
        WindowInsets insets = rootView.getRootWindowInsets();
        return insets == null ? 0 : insets.getSystemWindowInsetBottom();
    }

    /** Send: the typed text goes to the chat as a reply to the newest message, unless it is blocked. */
    void onReplyClick() {
        // Text that is empty or only whitespace sends nothing, and the screen stays open.
        String text = mentionEntry.getStringText().trim();
        if (text.isEmpty()) {
            return;
        }
        // The typed text is left in the entry, so the send can run again after unblocking.
        if (blockList.isBlocked(chatJid)) {
            ActivityDialogs.showDialog(this, 106);
            return;
        }
        // The reply's key is marked from-me, with a fresh id from MessageChannel, and its time is
        // the current clock.
        TextMessage reply = new TextMessage(new MessageKey(chatJid, true, MessageChannel.getInstance().nextId()), System.currentTimeMillis());
        reply.setText(text);
        reply.setMentions(mentionEntry.getMentions());
        // The quote is set both as the object and by its row id. With no message loaded, the reply
        // quotes nothing.
        if (message != null) {
            reply.quoted = message;
            reply.quotedRowId = message.rowId;
        }
        Log.i("messagereply/send " + reply.key);
        MessageStore.getInstance().addMessage(reply);
        mentionEntry.setText("");
        finish();
    }

    /** Position 0 types text, 1 opens the GIF search over the entry. */
    void onPositionClick(int position) {
        // Any position other than 1 closes the popup and returns focus to the entry.
        if (position == 1) {
            popup.showAtLocation(rootView, android.view.Gravity.BOTTOM, 0, 0);
        } else {
            popup.dismiss();
            mentionEntry.requestFocus();
        }
    }

    void onUnblocked() {
        // Reruns the whole send, so empty text and a still-blocked chat are checked again.
        onReplyClick();
    }

    /** Dialog 17 confirmed: the typed reply is dropped. */
    void onActionConfirmed() {
        mentionEntry.setText("");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: first the popup, then the discard question if text was
        // typed, and otherwise the screen itself.
        if (popup.isShowing()) {
            popup.dismiss();
        } else if (mentionEntry.length() > 0) {
            ActivityDialogs.showDialog(this, 17);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 25 returning RESULT_OK closes this screen; other results leave it open.
        if (requestCode == 25 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Unblocking hands the chat to ReplyConfirmClickListener. Cancelling, or dismissing the
        // dialog, finishes the screen and drops the reply.
        if (id == 106) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.unblock_before_chat)
                    .setPositiveButton(R.string.unblock, new ReplyConfirmClickListener(this, chat))
                    .setNegativeButton(R.string.cancel, new FinishOnClickListener(this))
                    .create();
            dialog.setOnCancelListener(new FinishOnCancelListener(this));
            return dialog;
        }
        // Cancel here only dismisses the dialog and keeps the typed text.
        if (id == 17) {
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.reply_discard_ask)
                    .setPositiveButton(R.string.reply_discard, new ActionClickListener(this))
                    .setNegativeButton(R.string.cancel, new DismissDialogClickListener(this))
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        // popup is null when onCreate stopped early for a missing jid. onReplyClosed then stays
        // skipped, just as onReplyOpened never ran.
        if (popup != null) {
            popup.dismiss();
            onReplyClosed();
        }
        super.onDestroy();
    }

    /** A tap on the entry brings up the keyboard for it. */
    static final class EntryTouchHandler {
        void handleTouch(View view, MotionEvent event, boolean hideFirst) {
            // Only a finger lift acts; down and move events do nothing here.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (hideFirst) {
                // With hideFirst set, the keyboard is closed before being shown again for this
                // view.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // showSoftInput works on the focused view, so focus is requested first.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }
}
