/*
 * Screen for editing a stored message: the text arrives in the "text_message" extra and the row id
 * in "_id". The button writes the trimmed text through SQLiteAdapter, then calls
 * ScheduledMessageSender.scheduleAll.
 */
package com.gb.atnfas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditActivity extends Activity {
	private EditText msg_to_edit;
	private SQLiteAdapter databaseAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(GB.getID("editmessage","layout",this));

		databaseAdapter = new SQLiteAdapter(getApplicationContext());

		msg_to_edit = (EditText) findViewById(GB.getID("msg_to_edit","id",this));
		msg_to_edit.setText(getIntent().getStringExtra("text_message"));

		TextView tv = (TextView)findViewById(GB.getID("msg_to_edit_btn","id",this));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty text marks the field with an error and saves nothing. Whitespace-only text
				// passes this check and is stored as an empty string after trimming.
				if (msg_to_edit.getText().length() == 0) {
					msg_to_edit.setError("");
					return;
				}
				msg_to_edit.setError(null);
				databaseAdapter.open();
				databaseAdapter.updateMessage(msg_to_edit.getText().toString().trim(), getIntent().getExtras().getInt("_id"));
				databaseAdapter.close();
				ScheduledMessageSender.scheduleAll(getApplicationContext());
				msg_to_edit.setText("");
				finish();

			}
		});
	}

}
