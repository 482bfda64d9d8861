package com.NorviLin;

import android.content.Context;
import android.content.Intent;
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
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.ReceiptStore;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Message2.MessageKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One sent message (extras "jid", "from_me", "id") and, per recipient, the furthest receipt it
 * got (read, played or delivered) with its time; a recipient's row opens the chat with them.
 */
public class MessageDetailsActivity extends DialogToastActivity {
    MessageDetailsHandler handler;

    public static Intent createIntent(Context context, MessageKey key) {
        return new Intent(context, MessageDetailsActivity.class).putExtra("jid", key.remoteJid.raw).putExtra("from_me", key.fromMe).putExtra("id", key.id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.message_details);
        Intent intent = getIntent();
        MessageKey key = new MessageKey(JidResolver.getInstance().resolve(intent.getStringExtra("jid")), intent.getBooleanExtra("from_me", true), intent.getStringExtra("id"));
        setContentView(R.layout.message_details);
        Message2 message = MessageStore.getInstance().getMessage(key);
        ((TextView) findViewById(R.id.message_text)).setText(message == null ? "" : message.getText());
        handler = new MessageDetailsHandler(ReceiptStore.getInstance().getReceipts(key).entries);
        ((ListView) findViewById(android.R.id.list)).setAdapter(handler);
    }

    /** The recipients' rows. */
    final class MessageDetailsHandler extends BaseAdapter {
        final List<String> recipients = new ArrayList<>();
        final List<ReceiptStore.UserReceipt> receipts = new ArrayList<>();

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
            int label = type == 13 ? R.string.receipt_read : type == 8 ? R.string.receipt_played : R.string.receipt_delivered;
            CharSequence time = DateUtils.formatDateTime(parent.getContext(), receipt.getTimestamp(type), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            ((TextView) row.findViewById(R.id.receipt_status)).setText(getString(label, time));
            row.setOnClickListener(new PositionClickListener(this, row, position));
            return row;
        }
    }
}
