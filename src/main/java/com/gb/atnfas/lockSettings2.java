/*
 * Preference screen for the chat passcode lock. It is built like the app lock screen but is backed
 * by a separate lock manager and passcode activity. It clears that activity's static unlocked flag
 * on create, and on back it restarts through GB if the flag was set in the meantime. The state it
 * shows depends on GB.getjL as well as on the stored passcode.
 */
package com.gb.atnfas;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.gb.atnfas.CodesOther.AppLockManager;
import com.gb.atnfas.CodesOther.PasscodeLockActivity;

public class lockSettings2 extends PreferenceActivity implements Preference.OnPreferenceClickListener{
	Preference changepass,onof;

	@SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	GB.setStyle(this);
    	super.onCreate(savedInstanceState);
    	addPreferencesFromResource (getResources().getIdentifier("lock_chat", "xml", getPackageName()));
    	
    	changepass = findPreference ("ChangePass");
    	changepass.setOnPreferenceClickListener(this);
    	onof = findPreference ("OnOff");
    	onof.setOnPreferenceClickListener(this);


    	updateUI();
		// Cleared after the screen is built, so only an unlock during this visit triggers the
		// restart on back.
		PasscodeLockActivity.unlocked = false;

	}
    
     
	@Override
	protected void onPause() {
		super.onPause();
	}
    
	@Override
	protected void onResume() {
		super.onResume();

		updateUI();


	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(PasscodeLockActivity.unlocked){
			GB.Restart();
		}
	}

	public boolean onPreferenceClick (Preference preference) {
		if (preference.getKey().equals("OnOff")) {
			PasscodeLockActivity.IsPassowrd = "ChangePass";
			int requestCode;
			// Type 1 when a passcode is stored and 0 when none is; ChangePass below always uses
			// type 2. Each type doubles as its request code.
			if (AppLockManager.getInstance().getAppLock().isPasscodeSet()) {
				requestCode = 1;
			}else {
				requestCode = 0;
			}
			Intent intent = new Intent(this, PasscodeLockActivity.class);
			intent.putExtra("type", requestCode);
			this.startActivityForResult(intent, requestCode);
		}
		if (preference.getKey().equals("ChangePass")) {
			PasscodeLockActivity.IsPassowrd = "ChangePass";
			Intent intent = new Intent(this, PasscodeLockActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("message", GB.getString(this, getResources().getIdentifier("enter_old_passcode", "string", getPackageName())));
			this.startActivityForResult(intent, 2);
		}
		return false;
	}

	/**
	 * Whatever isPasscodeSet returns, the final title and enabled state follow GB.getjL. True
	 * shows the disable title with ChangePass enabled; false shows the enable title with it
	 * disabled. For example, a stored passcode with the flag off still shows the enable title.
	 */
	private void updateUI() {
		if (AppLockManager.getInstance().getAppLock().isPasscodeSet()) {
			onof.setTitle(getResources().getIdentifier("disable_passcode2", "string", getPackageName()));
			changepass.setEnabled(true);

			if(!GB.getjL(this)){
				onof.setTitle(getResources().getIdentifier("enable_passcode2", "string", getPackageName()));
				changepass.setEnabled(false);
			}
		}else {
			onof.setTitle(getResources().getIdentifier("enable_passcode2", "string", getPackageName()));
			changepass.setEnabled(false);
			if(GB.getjL(this)){
				onof.setTitle(getResources().getIdentifier("disable_passcode2", "string", getPackageName()));
				changepass.setEnabled(true);
			}
		}
	}
}
