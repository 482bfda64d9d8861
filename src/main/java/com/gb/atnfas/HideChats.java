/*
 * Lists every chat that is marked hidden, by display name. A tap opens that chat and a long press
 * hands the jid to GB.v. load() rebuilds both the names shown and the jids list, so the two stay
 * aligned by position.
 */
package com.gb.atnfas;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ChatEntry2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The hidden chats, reached through the pattern lock: a tap opens the chat, a long press shows it
 * in the chats list again.
 */
public class HideChats extends ListActivity implements AdapterView.OnItemLongClickListener {
    /**
     * Holds the jid at each list position, filled in step with the adapter's names, so that a
     * position taken from a click indexes both.
     */
    private final List<String> jids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GB.setStyle(this);
        super.onCreate(savedInstanceState);
        getListView().setOnItemLongClickListener(this);
        load();
    }

    private void load() {
        jids.clear();
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getSharedPreferences(GB.HIDDEN_CHATS, MODE_PRIVATE).getAll().entrySet()) {
            // Only an Integer 1 counts as hidden. Any other number, or a value of another type
            // (for example a Long 1 or a Boolean), is skipped.
            if (!Integer.valueOf(1).equals(entry.getValue())) continue;
            jids.add(entry.getKey());
            ChatEntry2 chat = GB.getContactForJid(entry.getKey());
            // Falls back to the raw jid when no contact entry is found, so the row is never blank.
            names.add(chat == null ? entry.getKey() : ContactNames.getInstance().getDisplayName(chat));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        startActivity(new Intent().setClassName(this, GB.openMessageTarget).putExtra("jid", jids.get(position)));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is reloaded afterwards, so the entry drops out once its stored value is no
        // longer Integer 1.
        GB.v(0, jids.get(position));
        Toast.makeText(this, GB.done, Toast.LENGTH_SHORT).show();
        load();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
