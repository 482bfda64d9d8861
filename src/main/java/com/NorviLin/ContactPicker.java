package com.NorviLin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.gb.atnfas.Dialer;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the contacts who use the app. Started for a result ("sch": a scheduled message's
 * recipient, answered with result code 324; "email_history" or any other caller, e.g. a status's
 * forward: RESULT_OK) it hands back the raw jid in "a_b"; otherwise it opens the chat with the contact. Its menu makes a new group, adds a new contact or opens the mod's dialer.
 */
public class ContactPicker extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final int MENU_NEW_CONTACT = 1;
    private static final int MENU_NEW_GROUP = 2;
    private static final int MENU_DIALER = 3;
    private final List<ChatEntry2> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        setContentView(list);
        ContactStore.getInstance().fillContacts(contacts);
        List<String> names = new ArrayList<>();
        ContactNames contactNames = ContactNames.getInstance();
        for (ChatEntry2 contact : contacts) {
            names.add(contactNames.getDisplayName(contact));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_NEW_GROUP, 0, R.string.new_group);
        menu.add(0, MENU_NEW_CONTACT, 0, R.string.menuitem_new_contact);
        menu.add(0, MENU_DIALER, 0, R.string.menuitem_dialer);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_NEW_CONTACT || item.getItemId() == MENU_NEW_GROUP) {
            startActivity(new Intent(this, item.getItemId() == MENU_NEW_GROUP ? NewGroup.class : AddContactActivity.class));
            return true;
        }
        if (item.getItemId() == MENU_DIALER) {
            startActivity(new Intent(this, Dialer.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatEntry2 contact = contacts.get(position);
        Intent intent = getIntent();
        if (intent.hasExtra("sch") || intent.getBooleanExtra("email_history", false) || getCallingActivity() != null) {
            setResult(intent.hasExtra("sch") ? 324 : RESULT_OK, new Intent().putExtra("a_b", contact.jid.raw));
        } else {
            startActivity(Conversation.createIntent(this, contact.jid));
        }
        finish();
    }
}
