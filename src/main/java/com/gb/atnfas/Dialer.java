/*
 * Dial pad screen: digit buttons insert their tag text at the cursor of one text field, a delete
 * button removes the character before the cursor, and call and msg read that field, check it and
 * then either pass the number to GB.callNumber or open the Conversation screen. Each click handler
 * looks up the same text field again instead of keeping a reference. call and msg share their
 * checks: the text must not be blank and must be longer than nine characters. When GB.IsGB equals
 * "GB", the text must also start with + or 00, and that prefix is stripped before the digits are
 * used.
 */
package com.gb.atnfas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.NorviLin.Conversation;

public class Dialer extends Activity
{
	
	/**
	 * Hides the soft keyboard for the window that holds the given view; 0 means no special hide
	 * flags.
	 */
	public void hideKeyboard(View view)   
	{
		InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Dialer.this.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(GB.getlayout("dialer_main", this));

		((ImageButton) findViewById(GB.getID("call_btn", "id", this))).setColorFilter(Color.GREEN);

		ImageButton ib2 = (ImageButton) findViewById(GB.getID("msg_btn", "id", this));
		ib2.setColorFilter(Color.GREEN);

		EditText et = (EditText) findViewById(GB.getID("editText1", "id", this));
		et.setGravity(Gravity.CENTER);
		// Every focus change, whether gaining or losing focus, hides the keyboard, so the field is
		// fed by the pad buttons rather than by typing.
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean isFocused) {
				hideKeyboard(v);
			}
		});

		((ImageButton) findViewById(GB.getID("ImageButton3", "id", this))).setColorFilter(Color.WHITE);



	}
	public void inputNumber(View view){

		EditText et_number = (EditText) findViewById(GB.getID("editText1", "id", this));
		// The character comes from the clicked button's tag: a tag of "7" inserts 7 at the cursor
		// and leaves any text after the cursor in place.
		String num = view.getTag().toString();
		et_number.getText().insert(et_number.getSelectionStart(),num);
	}
	public void deleteNumber(View view){
		EditText et_number = (EditText) findViewById(GB.getID("editText1", "id", this));
		String number = et_number.getText().toString();
		if(number.length()!=0){
			// Deletes the character just before the selection end. With "12345" and the cursor
			// after 3, i is 3, range 2..3 removes '3', the text becomes "1245" and the cursor
			// moves to 2. With the cursor at 0, nothing is deleted.
			int i =et_number.getSelectionEnd();
			if(i>0){
				et_number.setText(et_number.getText().delete(i-1,i));
				et_number.setSelection(i-1);	
			}
		}


	}

	public void call(View view){
		EditText et_number = (EditText) findViewById(GB.getID("editText1", "id", this));
		String number = et_number.getText().toString();

		// getText().toString() cannot be null, so in practice this rejects blank or
		// whitespace-only text, which drops to the last branch and asks for a number.
		if(number != null && !number.trim().equals("")){
			// Spaces and the prefix count toward the length here, so anything under ten characters
			// is rejected before any cleanup.
			if(number.length() > 9){
				// When GB.IsGB is anything other than "GB", no call is made and only a toast is
				// shown.
				if(GB.IsGB.equals("GB")) {
					// Any hyphen rejects the number outright, while spaces are removed just below.
					if(number.contains("-")){
						if(GB.getLanguage()){
							GB.ShowToast("هذا الرقم غير صحيح!");
						}else{
							GB.ShowToast("This number is incorrect!!");
						}
						return;
					}
					if(number.contains(" ")){number=number.replace(" ","");}
					// Only a leading + or 00 counts as international format. "+966 5..." becomes
					// "9665..." once spaces and every + are removed, and "00966..." loses its
					// first two characters. Any other start is rejected with a hint.
					if(number.startsWith("+")){
						number = number.replace("+","");				
					}else if(number.startsWith("00")){
						number = number.substring(2);
					}else{
						if(GB.getLanguage()){
							GB.ShowToast("يرجى إضافة النداء الدولي قبل الرقم مثال : 00966 او 966+");
						}else{
							GB.ShowToast("please add number in International Format exe: 0034 - +34");
						}
						return;
					}
					// A status of 1 for the digits plus the "@s.whatsapp.net" suffix ends the
					// method silently, without a toast.
					if(1 == GB.getJidStatus(number+"@s.whatsapp.net")){
						return;
					}

					GB.callNumber(this, number);

				} else {
					GB.ShowToast("Called!!!");
				}
			}else{
				if(GB.getLanguage()){
					GB.ShowToast("هذا الرقم غير صحيح!");
				}else{
					GB.ShowToast("This number is incorrect!!");
				}
			}
		}else{
			if(GB.getLanguage()){
				Toast.makeText(this, "يرجى كتابة رقم ما", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "Please Enter Number", Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Runs the same checks as call, except that hyphens are not rejected. On success it opens
	 * Conversation with the cleaned digits plus the suffix as the "jid" extra.
	 */
	public void msg(View view){
		EditText et_number = (EditText) findViewById(GB.getID("editText1", "id", this));
		String number = et_number.getText().toString();
		if(number != null && !number.trim().equals("")){
			if(number.length() > 9){
				if(GB.IsGB.equals("GB")) {
					if(number.contains(" ")){number=number.replace(" ","");}
					if(number.startsWith("+")){
						number = number.replace("+","");				
					}else if(number.startsWith("00")){
						number = number.substring(2);
					}else{
						if(GB.getLanguage()){
							GB.ShowToast("يرجى إضافة النداء الدولي قبل الرقم مثال : 00966 او 966+");
						}else{
							GB.ShowToast("please add number in International Format exe: 0034 - +34");
						}
						return;
					}
					if(1 == GB.getJidStatus(number+"@s.whatsapp.net")){
						return;
					}
					Intent i = new Intent(Dialer.this, Conversation.class);
					i.putExtra("jid",number +"@s.whatsapp.net");
					startActivity(i);

				} else {
					GB.ShowToast("Opened Chat!!!");
				}
			}else{
				if(GB.getLanguage()){
					GB.ShowToast("هذا الرقم غير صحيح!");
				}else{
					GB.ShowToast("This number is incorrect!!");
				}
			}
		}else{
			if(GB.getLanguage()){
				Toast.makeText(this, "يرجى كتابة رقم ما", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "Please Enter Number", Toast.LENGTH_LONG).show();
				}
		}
	}


}
