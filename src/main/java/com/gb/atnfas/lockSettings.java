/*
 * Preference screen for the app passcode lock. It inflates the lock layout by resource name and
 * wires both of its entries to one click handler. It refreshes their titles and enabled state on
 * create and on every resume, so changes made in the passcode screen show on return. Each click
 * starts the passcode screen for a result, with a type code that says which action to run.
 */
package com.gb.atnfas;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.gb.atnfas.CodesOther.AppLockSingleton;
import com.gb.atnfas.CodesOther.PasscodeActivity;

public class lockSettings extends PreferenceActivity implements Preference.OnPreferenceClickListener{
	Preference changepass,onof;

	@SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	GB.setStyle(this);
    	super.onCreate(savedInstanceState);
    	// getIdentifier returns 0 for an unknown name, so the layout and the keys below must exist
    	// under these exact names.
    	addPreferencesFromResource (getResources().getIdentifier("lock", "xml", getPackageName()));
    	
    	changepass = findPreference ("ChangePass");
    	changepass.setOnPreferenceClickListener(this);
    	onof = findPreference ("OnOff");
    	onof.setOnPreferenceClickListener(this);


    	updateUI();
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
    
    public boolean onPreferenceClick (Preference preference) {
		if (preference.getKey().equals("OnOff")) {
		    GB.isrestart = true;
            PasscodeActivity.IsPassowrd = "ChangePass";
			int requestCode;
			// Type 1 when a passcode is already stored and 0 when none is; the same number is also
			// passed as the request code.
			if (AppLockSingleton.getInstance().getAppLock().isPasscodeSet()) {
				requestCode = 1;
			}else {
				requestCode = 0;
			}
			Intent intent = new Intent(this, PasscodeActivity.class);
			intent.putExtra("type", requestCode);
			this.startActivityForResult(intent, requestCode);
		}
		if (preference.getKey().equals("ChangePass")) {
            PasscodeActivity.IsPassowrd = "ChangePass";
			Intent intent = new Intent(this, PasscodeActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("message", GB.getString(this, getResources().getIdentifier("enter_old_passcode", "string", getPackageName())));
			this.startActivityForResult(intent, 2);
		}
		// Returning false leaves the click unconsumed, so the default preference handling still
		// runs.
		return false; 
    }
    
    private void updateUI() {
		if (AppLockSingleton.getInstance().getAppLock().isPasscodeSet()) {
            onof.setTitle(getResources().getIdentifier("disable_passcode", "string", getPackageName()));
			changepass.setEnabled(true);
		}else {
            onof.setTitle(getResources().getIdentifier("enable_passcode", "string", getPackageName()));
			changepass.setEnabled(false);
		}
	}
}
