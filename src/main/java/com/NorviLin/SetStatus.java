/*
 * The screen shows the own current about text, read from the own contact entry, above a list of
 * preset texts. Picking a preset and confirming the edit dialog both go through setStatus, which
 * stores the text locally, sends it to the server and refreshes the shown text. The edit dialog is
 * prefilled with the current text and removed after either button, so it is built afresh each time
 * it opens.
 */
package com.NorviLin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.Attribute;
import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

/** Sets the own about text: from the presets, or typed in dialog 4 (opened by tapping the current text). */
public class SetStatus extends BaseActivity {
    static final int DIALOG_EDIT = 4;
    private final AppConfig2 account = AppConfig2.getInstance();
    private final ContactStore contactStore = ContactStore.getInstance();
    private TextView currentView;

    /** Carries the screen to the listeners of its views. */
    static final class StatusCallback {
        final SetStatus outer;

        StatusCallback(SetStatus outer) {
            this.outer = outer;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(locale.getString(R.string.about_title));
        setContentView(R.layout.set_status);
        currentView = (TextView) findViewById(R.id.status_text);
        currentView.setOnClickListener(new SetStatusClickListener(new StatusCallback(this)));
        ListView list = getContentListView();
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.about_presets)));
        list.setOnItemClickListener((parent, view, position, id) -> setStatus((String) parent.getItemAtPosition(position)));
        currentView.setText(getStatus());
    }

    String getStatus() {
        // Returns null when there is no own contact entry yet, which leaves both the label and the
        // edit field empty.
        ChatEntry2 self = contactStore.findContact(account.getMeJid());
        return self == null ? null : self.statusText;
    }

    /** Stores text (trimmed) as the own about and sends it to the server (&lt;iq set xmlns="status"&gt;&lt;status&gt;); empty text or no account leaves it as it was. */
    void setStatus(String text) {
        String status = text.trim();
        // A missing own jid also skips the update; the log line records only whether the text was
        // empty.
        if (status.isEmpty() || account.getMeJid() == null) {
            Log.w("setstatus/skip " + status.isEmpty());
            return;
        }
        // The local entry is updated before the node is sent, with the current time as its stamp.
        contactStore.update(account.getMeJid(), System.currentTimeMillis(), status);
        MessageChannel channel = MessageChannel.getInstance();
        // Each iq takes a fresh id from the channel, and the text goes as UTF-8 bytes inside a
        // status child.
        channel.sendNode(new ProtocolNode("iq", new Attribute[]{new Attribute("id", channel.nextId()), new Attribute("type", "set"), new Attribute("xmlns", "status")},
                new ProtocolNode[]{new ProtocolNode("status", null, status.getBytes(java.nio.charset.StandardCharsets.UTF_8))}));
        Log.i("setstatus/set");
        currentView.setText(status);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != DIALOG_EDIT) {
            return super.onCreateDialog(id);
        }
        EditText edit = new EditText(this);
        // A fixed id lets the platform save and restore the typed text along with the dialog.
        edit.setId(android.R.id.edit);
        edit.setHint(locale.getString(R.string.about_edit_hint));
        edit.setText(getStatus());
        return new AlertDialog.Builder(this).setView(edit)
                .setPositiveButton(locale.getString(R.string.ok), (dialog, which) -> {
                    setStatus(edit.getText().toString());
                    // Removing the dialog rather than only dismissing it drops the cached
                    // instance, so the next open rebuilds it with the then-current text.
                    ActivityDialogs.removeDialog(this, DIALOG_EDIT);
                })
                .setNegativeButton(locale.getString(R.string.cancel), (dialog, which) -> ActivityDialogs.removeDialog(this, DIALOG_EDIT))
                .create();
    }
}
