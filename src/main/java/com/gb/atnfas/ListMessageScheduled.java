/*
 * Shows the scheduled messages from SQLiteAdapter in a two-line list. Tapping a row passes its
 * text and id to EditActivity, and the menu item opens AddMessage. The database stays open from
 * onCreate to onDestroy. Each onResume queries it again, so the list shows changes made on those
 * screens.
 */
package com.gb.atnfas;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.NorviLin.R;

/**
 * The scheduled messages: each row's text and recipient; a tap edits its text (EditActivity with
 * "text_message" and "_id"), the menu schedules a new one (AddMessage). The list is read again
 * whenever the screen comes back.
 */
public class ListMessageScheduled extends Activity {
    private SQLiteAdapter database;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_list_message_scheduled);
        // A single open connection serves every onResume query, and onDestroy closes it.
        database = new SQLiteAdapter(getApplicationContext()).open();
        list = new ListView(this);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // A CursorAdapter's item at a position is its cursor moved to that row, so the message
            // column is read straight from it.
            Cursor row = (Cursor) parent.getItemAtPosition(position);
            // The id a CursorAdapter reports is the row's "_id" column, narrowed here to int.
            startActivity(new Intent(this, EditActivity.class).putExtra("text_message", row.getString(row.getColumnIndexOrThrow("message"))).putExtra("_id", (int) id));
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh cursor and adapter are used on every resume. Line one shows the message and line
        // two the contact.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, database.getMessages(),
                new String[]{"message", "contact"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.settings_gb_schedule);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item leads here. The menu holds only the one added above.
        startActivity(new Intent(this, AddMessage.class));
        return true;
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
