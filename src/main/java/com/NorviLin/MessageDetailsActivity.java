/*
 * Screen that shows one message's text and a list with one row per recipient, each giving that
 * recipient's receipt status and times. The message key is rebuilt from the intent extras that
 * createIntent writes, and the message is loaded through it. For groups and other non-user chats,
 * the receipts come from ReceiptStore. For a found message in a user chat, they are rebuilt from
 * the timestamps on the message's own row. The adapter copies the receipt map into two parallel
 * lists indexed by row position, and each row tap opens the chat with that recipient.
 */
package com.NorviLin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One sent message (extras "jid", "from_me", "id") and, per recipient, the furthest receipt it
 * got (read, played or delivered) with its time; a recipient's row opens the chat with them. A one-to-one message's
 * receipts are kept on its own row (its status and device times), not in the receipt store.
 */
public class MessageDetailsActivity extends DialogToastActivity {
    MessageDetailsHandler handler;

    public static Intent createIntent(Context context, MessageKey key) {
        // The extra names must match the keys onCreate reads back.
        return new Intent(context, MessageDetailsActivity.class).putExtra("jid", key.remoteJid.raw).putExtra("from_me", key.fromMe).putExtra("id", key.id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.message_details);
        Intent intent = getIntent();
        // A missing "from_me" extra is read as true.
        MessageKey key = new MessageKey(JidResolver.getInstance().resolve(intent.getStringExtra("jid")), intent.getBooleanExtra("from_me", true), intent.getStringExtra("id"));
        setContentView(R.layout.message_details);
        Message2 message = MessageStore.getInstance().getMessage(key);
        ((TextView) findViewById(R.id.message_text)).setText(message == null ? "" : message.getText());
        ReceiptStore.ReceiptState receipts = ReceiptStore.getInstance().getReceipts(key);
        // If the message is not found, the receipt store is used even for a user chat.
        if (message != null && JidUtils.isUserJid(key.remoteJid)) {
            receipts = partnerReceipts(key);
        }
        handler = new MessageDetailsHandler(receipts.entries);
        // Set from the jid alone, so it can be true even when the receipts came from the store.
        handler.oneToOne = JidUtils.isUserJid(key.remoteJid);
        ((ListView) findViewById(android.R.id.list)).setAdapter(handler);
    }

    /** The partner's receipts of a one-to-one message: the times its row keeps (delivered, read, played). */
    private static ReceiptStore.ReceiptState partnerReceipts(MessageKey key) {
        ReceiptStore.ReceiptState state = new ReceiptStore.ReceiptState();
        // Try-with-resources closes the cursor. Only rows of messages sent by this user match the
        // query.
        try (Cursor cursor = DatabaseLocks.getInstance().databaseHelper.getReadableDatabase().rawQuery(
                "SELECT receipt_device_timestamp, read_device_timestamp, played_device_timestamp FROM messages WHERE key_remote_jid=? AND key_from_me=1 AND key_id=?",
                new String[]{key.remoteJid.raw, key.id})) {
            if (cursor.moveToFirst()) {
                // Each type code pairs by index with a selected column: 5 with
                // receipt_device_timestamp, 13 with read_device_timestamp and 8 with
                // played_device_timestamp.
                int[] types = {5, 13, 8};
                for (int i = 0; i < types.length; i++) {
                    // A zero timestamp means no such receipt, so it is not recorded; an unread
                    // message gets no 13 entry.
                    if (cursor.getLong(i) > 0L) {
                        // All entries are filed under the partner's raw jid, so the list shows
                        // exactly one row.
                        state.updateReceipt(key.remoteJid.raw, types[i], cursor.getLong(i));
                    }
                }
            }
        }
        return state;
    }

    /** The recipients' rows. */
    final class MessageDetailsHandler extends BaseAdapter {
        final List<String> recipients = new ArrayList<>();
        final List<ReceiptStore.UserReceipt> receipts = new ArrayList<>();
        /** A one-to-one message: its partner's row shows each receipt with its time, the furthest first. */
        boolean oneToOne;

        /**
         * Rows follow the map's iteration order; index i of recipients and receipts always
         * describes the same recipient.
         */
        MessageDetailsHandler(Map<String, ReceiptStore.UserReceipt> entries) {
            for (Map.Entry<String, ReceiptStore.UserReceipt> entry : entries.entrySet()) {
                recipients.add(entry.getKey());
                receipts.add(entry.getValue());
            }
        }

        void onPositionClick(View view, int position) {
            startActivity(Conversation.createIntent(view.getContext(), recipients.get(position)));
        }

        @Override
        public int getCount() {
            return recipients.size();
        }

        @Override
        public Object getItem(int position) {
            return receipts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.message_details_row, parent, false);
            String rawJid = recipients.get(position);
            ((TextView) row.findViewById(R.id.contact_name)).setText(ContactNames.getInstance().getDisplayName(ContactStore.getInstance().getContact(rawJid), rawJid));
            ReceiptStore.UserReceipt receipt = receipts.get(position);
            int type = receipt.getType();
            // 13 is labelled read and 8 played; any other type is labelled delivered.
            int label = type == 13 ? R.string.receipt_read : type == 8 ? R.string.receipt_played : R.string.receipt_delivered;
            CharSequence time = DateUtils.formatDateTime(parent.getContext(), receipt.getTimestamp(type), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            String status = getString(label, time);
            // In a one-to-one chat, a delivered time is added under a read or played line. Read at
            // 10:05 after delivery at 10:01 shows the read line, then a delivered line at 10:01.
            if (oneToOne && type != 5 && receipt.getTimestamp(5) > 0L) {
                status += "\n" + getString(R.string.receipt_delivered, DateUtils.formatDateTime(parent.getContext(), receipt.getTimestamp(5), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            }
            ((TextView) row.findViewById(R.id.receipt_status)).setText(status);
            // A fresh listener with the current position is set on every bind, so a recycled row
            // opens the right chat.
            row.setOnClickListener(new PositionClickListener(this, row, position));
            return row;
        }
    }
}
